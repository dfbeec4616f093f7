package WelnoVia;

import javax.swing.JLabel;

class Main$8 extends JLabel {
    final Main outer;

    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$8(Main outer, String text) {
		super(text);
		this.outer = outer;
	}
}
