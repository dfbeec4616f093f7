/*
 * Read-only white text area filling a bordered panel; other panels write detail text into it
 * through the applet's shared reference.
 */
package BrilaDex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.TextArea;

public class DetailPanel extends BasePanel
{
	public TextArea m_TextArea;
	public DetailPanel()
	{
		m_TextArea = new TextArea(3, 1);
		m_TextArea.setEditable(false);
		m_TextArea.setBackground(Color.white);
        this.setLayout(new BorderLayout());
        add(m_TextArea, BorderLayout.CENTER);
	}
	
	public void paint(Graphics g)
	{
		DrawBorder(g);
	}
}
