package WelnoVia;

import javax.swing.JScrollPane;

class Main$10 extends JScrollPane {
    final Main outer;
    
    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }

	Main$10(Main outer, Main.PreviewPanel view) {
		super(view);
		this.outer = outer;
	}
}
