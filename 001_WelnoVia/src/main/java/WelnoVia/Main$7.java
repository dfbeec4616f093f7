package WelnoVia;

import Utils.UIRequest;

import javax.swing.JList;

class Main$7 extends UIRequest {
	final Main outer;

	public void run() {
		int index = ((Integer)m_param[1]).intValue();
		((JList)m_param[0]).setSelectedIndex(index);
		((JList)m_param[0]).ensureIndexIsVisible(index);
		((JList)m_param[0]).repaint();

	}

	Main$7(Main outer, Object[] param) {
		super(param);
		this.outer = outer;
	}


}
