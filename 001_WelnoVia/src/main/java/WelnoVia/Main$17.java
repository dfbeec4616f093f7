package WelnoVia;

import java.awt.GridLayout;

import javax.swing.JPanel;

class Main$17 extends JPanel {
	final Main outer;

	public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$17(Main outer, GridLayout layout) {
		super(layout);
		this.outer = outer;
	}
}
