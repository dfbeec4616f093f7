/*
 * Panel with a one-line subject field above a scrolling message area. It only builds the fields;
 * callers read m_Subject and m_Message.
 */
package WelnoVia;

import Utils.AppJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SendMail extends AppJPanel {
	public JTextField m_Subject = new JTextField();
	public JTextArea 	 m_Message = new JTextArea();

	
	/**
	 * The message area fills the centre, so it takes all space left below the subject row.
	 */
	public SendMail() {
		setPreferredSize(new Dimension(300,300));
		setLayout(new BorderLayout(4,4));
		JPanel jp = new JPanel(new BorderLayout(2,2));
		jp.add(new JLabel("Subject : "),BorderLayout.WEST);
		jp.add(m_Subject,BorderLayout.CENTER);
		jp.add(new JLabel("Message : "),BorderLayout.SOUTH);
		add(jp,BorderLayout.NORTH);
		add(new JScrollPane(m_Message),BorderLayout.CENTER);
		
	}
}
