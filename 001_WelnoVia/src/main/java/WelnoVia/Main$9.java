package WelnoVia;

class Main$9 extends Main.ViewSelector {
    final Main outer;

    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$9(Main outer) {
		outer.super();
		this.outer = outer;
	}
}
