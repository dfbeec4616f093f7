package WelnoVia;

import Utils.AppJPanel;

import java.awt.BorderLayout;

class Main$11 extends AppJPanel {
    final Main outer;

    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$11(Main outer, BorderLayout layout) {
		super(layout);
		this.outer = outer;
	}
}
