package WelnoVia;

import Utils.UIRequest;

import javax.swing.JTextField;

class Main$6 extends UIRequest {
	final Main outer;

	public void run() {
		try {  
			Thread.currentThread().sleep(200);
			JTextField jtf = (JTextField)m_param[0];
			jtf.requestFocus();
			jtf.selectAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 

	}

	Main$6(Main outer, Object[] param) {
		super(param);
		this.outer = outer;
	}


}
