package WelnoVia;

class Main$4 extends SendMail {
	final Main outer;

	public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$4(Main outer) {
		this.outer = outer;
	}
}
