package WelnoVia;

class Main$5 extends Main.RotationType {
    final Main outer;

    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$5(Main outer) {
		outer.super();
		this.outer = outer;
	}
}
