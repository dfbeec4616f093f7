package WelnoVia;

class Main$14 extends Main.PreviewPanel {
    final Main outer;

    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$14(Main outer) {
		outer.super();
		this.outer = outer;
	}
}
