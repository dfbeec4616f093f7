/*
 * An icon of a fixed square size that paints nothing, or, when given a color, only a one-pixel
 * outline of that square.
 */
package Utils.Swings.JTableExt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

//------------------------------------
// BlankIcon
//------------------------------------
public class BlankIcon
	implements Icon
	{

	private Color color;
	private int size;

	//------------------------------------
	// BlankIcon
	//------------------------------------
	public BlankIcon()
		{
		// Default of 11 pixels with no color: paintIcon draws nothing, so the icon only reserves
		// space.
		this(null, 11);
		}

	//------------------------------------
	// BlankIcon
	//------------------------------------
	public BlankIcon(Color color, int size)
		{
		this.color = color;
		this.size = size;
		}

	//------------------------------------
	// paintIcon
	//------------------------------------
	public void paintIcon(Component c, Graphics g, int x, int y)
		{
		if (color != null)
			{
			g.setColor(color);
			// Width and height are size - 1 because drawRect covers width + 1 pixels, so for size
			// 11 the outline spans exactly 11 by 11.
			g.drawRect(x, y, size - 1, size - 1);
			}
		}

	//------------------------------------
	// getIconWidth
	//------------------------------------
	public int getIconWidth()
		{
		return size;
		}

	//------------------------------------
	// getIconHeight
	//------------------------------------
	public int getIconHeight()
		{
		return size;
		}
	}
