/*
 * Panel that paints only the bevelled border inherited from BasePanel.
 */
package BrilaDex;

import java.awt.Graphics;

public class AppPanel extends BasePanel
{
	public void paint(Graphics g)
	{
		DrawBorder(g);
	}
}
