/*
 * Modal AWT dialog that shows a message with one button per option and records which button label
 * was pressed.
 */
package WelnoVia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OptionDialog extends Dialog implements ActionListener {
	public OptionDialog(Frame frame) {
		super(frame);
		setModal(true);
		setLayout(new BorderLayout(10, 10));
		add(messageArea, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setSize(300, 200);
	}
			
	private Panel buttonPanel = new Panel();
	private TextArea messageArea = new TextArea();
		
	public String m_Select;
	/**
	 * Old buttons are removed first, so one dialog can be reused with different options. Because
	 * the dialog is modal, setVisible blocks until a button hides it, and m_Select can be read
	 * right after this method returns.
	 */
	public void ShowDialog(String title,String msg, String[] options) {
		setTitle(title);
		messageArea.setText(msg);
		buttonPanel.removeAll();
		for (int i = 0; i < options.length; i++) {
			Button button = new Button(options[i]);
			button.addActionListener(this);
			buttonPanel.add(button);
		}
		
		AppFileDialog.centerWindow(this);
		setVisible(true);
		
		
	}
	
	public void actionPerformed(ActionEvent e) {
		m_Select = ((Button)e.getSource()).getLabel();
		setVisible(false);
	}
	

}
