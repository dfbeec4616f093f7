package WelnoVia;

class Main$16 extends Main.PreviewPanel {
	final Main outer;

	public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$16(Main outer) {
		outer.super();
		this.outer = outer;
	}
}
