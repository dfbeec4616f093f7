package WelnoVia;

import java.util.Hashtable;

class Main$2 extends UserInfo {
    final Main outer;

    public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
	public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
	Main$2(Main outer, Hashtable values) {
		super(values);
		this.outer = outer;
	}


}
