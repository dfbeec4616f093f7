/*
 * Common base for the viewer panels: each registers itself as its own mouse, component and
 * container listener, records its size on every resize, and holds the zoom level, toolbar layout
 * and detail text used by subclasses. Drawing helpers paint a bevelled border, the two zoom
 * buttons from the applet's shared images, a highlight box over the hovered button and a shadowed
 * tooltip beside the toolbar. Static geometry helpers compute aspect-preserving fits, centred
 * positions and containment, and GetImageSize blocks while an image loads.
 */
package BrilaDex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

public  abstract class BasePanel extends Panel implements  MouseListener, ComponentListener, MouseMotionListener, ContainerListener
{
	/**
	 * Multiplier CenterImage applies to the fitted image size; subclasses step it by m_ZoomInc
	 * between m_ZoomMin and m_ZoomMax.
	 */
	protected float m_ZoomLevel = 1;
	protected final float m_ZoomInc = 0.2f;
	protected float m_ZoomMax = 3.0f;
	protected float m_ZoomMin = 1f;
	public boolean m_Pause = false;

	protected Rectangle m_RecToolBar = new Rectangle();
	protected Dimension m_dimToolIcon = new Dimension(17, 17);
	/**
	 * Index of the hovered toolbar button, or -1 for none; buttons sit side by side, each
	 * m_dimToolIcon.width wide.
	 */
	protected int m_DrawToolRect = -1;
	/**
	 * Null until the first resize event; CenterImage returns false until then.
	 */
	protected Dimension m_thisSize;
	protected int m_ToolBarGap = 4;
	
	protected Point m_MousePos;
	
	public String []m_Detail;
	/**
	 * Splits on "|" with empty segments dropped, so "a||b" yields two entries and an empty detail
	 * yields an empty array.
	 */
	public void SetDetail(String detail)
	{
		detail += "|";
		StringTokenizer st = new StringTokenizer(detail, "|");
		int count = st.countTokens();
		m_Detail = new String[count];
		for(int i=0; i <count; i++)
		{
			m_Detail[i] = (String)st.nextElement();
		}
	}
	
	public BasePanel()
	{
		addMouseListener(this);
		addComponentListener(this);
		addMouseMotionListener(this);
		addContainerListener(this);
	}
	
	/**
	 * Draws the text twice, black one pixel right and down, then in the foreground colour, giving
	 * a drop shadow.
	 */
	protected void DrawToolBarToolTip(Graphics g, String s)
	{
		g.setFont(BrilaDexApplet.m_LabelFont);
		g.setColor(Color.black);
		g.drawString(s, m_RecToolBar.x + m_RecToolBar.width + 10, m_RecToolBar.y + m_dimToolIcon.height);
		g.setColor(BrilaDexApplet.Preferences.m_ForeColor);
		g.drawString(s, m_RecToolBar.x + m_RecToolBar.width + 9, m_RecToolBar.y + m_dimToolIcon.height - 1);
	}
	
	/**
	 * Outlines the button in slot m_DrawToolRect, so callers check it is not -1 first.
	 */
	protected void DrawToolRect(Graphics g)
	{
		g.drawRect(m_RecToolBar.x + m_dimToolIcon.width * m_DrawToolRect, m_RecToolBar.y, m_dimToolIcon.width, m_dimToolIcon.height);
	}
	
	/**
	 * Outer lines use the control and dark-shadow colours, inner lines the highlight and shadow
	 * colours, giving a raised edge.
	 */
	protected void DrawBorder(Graphics g)
	{
		Dimension dim = this.getSize();
		int w = dim.width;
		int h = dim.height;
		g.setColor(SystemColor.control);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, 0, 0, h);
		g.setColor(SystemColor.controlDkShadow);
		g.drawLine(0, h, w, h);
		g.drawLine(w, 0, w, h);
		g.setColor(SystemColor.controlHighlight);
		g.drawLine(1, 1, 1, h - 1);
		g.drawLine(1, 1, w - 1, 1);
		g.setColor(SystemColor.controlShadow);
		g.drawLine(w - 1, 1, w - 1, h - 1);
		g.drawLine(1, h - 1, w - 1, h - 1);
	}
	
	/**
	 * Shows only the first detail entry; with an empty array m_Detail[0] throws, and the exception
	 * is caught and printed.
	 */
	protected void SetDetailText()
	{
		try
		{
			if(m_Detail == null)
				return;
	        BrilaDexApplet.m_DetailPanel.m_TextArea.setText(m_Detail[0]);
	        BrilaDexApplet.m_DetailPanel.invalidate();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	protected boolean m_bPaintOnce = false;
	protected WorkThread m_WorkThread;
	protected boolean m_Init = true;
	/**
	 * Updates the detail text, marks a paint as due and requests a repaint; subclasses override
	 * it.
	 */
	public boolean doThreadWork()
	{
		SetDetailText();
		m_bPaintOnce = true;
		repaint();
		return true;
	}
	
   /**
    * Offset that centres an image in a view; it is negative when the image is larger, e.g. 300
    * wide in a 200 view gives -50.
    */
   protected Point GetCenter(int imgW, int imgH, int viewW, int viewH)
   {
         Point pt = new Point();
		   pt.x = (viewW - imgW) / 2;
		   pt.y = (viewH - imgH) / 2;
		   return pt;
   }	

	/**
	 * A null image gives a zero Dimension; otherwise blocks until every image in the tracker
	 * finishes loading.
	 */
	public static Dimension GetImageSize(Image img, Component comp)throws Exception
	{
		if(img == null)
			return new Dimension();
		MediaTracker tracker = new MediaTracker(comp);
		tracker.addImage(img, 0);
		tracker.waitForAll();
		int w = img.getWidth(comp), h = img.getHeight(comp);
		return new Dimension(w, h);
	}
	
	/**
	 * Zoom in sits in slot 0 and zoom out in slot 1, matching the slot index mouse handlers
	 * compute from the x position.
	 */
	protected void DrawToolBar(Graphics g)
	{
		g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_ZoomIn, m_RecToolBar.x, m_RecToolBar.y, this);
		g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_ZoomOut, m_RecToolBar.x + m_dimToolIcon.width * 1, m_RecToolBar.y, this);
	}
    protected Rectangle m_ImagePos = new Rectangle();
	/**
	 * Scales the given size by m_ZoomLevel and centres it in the panel into m_ImagePos, e.g.
	 * 200x100 at zoom 1.2 in a 400x300 panel gives 240x120 at (80,90).
	 */
	protected boolean CenterImage(int viewWidth, int viewHeight)
	{
		if(m_thisSize == null)
			return false;
		int w = (int)(viewWidth * m_ZoomLevel);
		int h = (int)(viewHeight * m_ZoomLevel);
		int x = (m_thisSize.width - w) / 2;
		int y = (m_thisSize.height - h) / 2;
		m_ImagePos.setBounds(x, y, w, h);
		return true;
	}

	public void componentHidden(ComponentEvent e) {}

   public void componentMoved(ComponentEvent e) {}
   /**
    * Keeps m_thisSize current; layout and drawing code in subclasses reads it.
    */
   public void componentResized(ComponentEvent e) {
	   m_thisSize = this.getSize();
   }
   public void componentShown(ComponentEvent e) {}
	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	public void mousePressed(MouseEvent e) { }

	public void mouseReleased(MouseEvent e) { }

	public void mouseDragged(MouseEvent e) { }
	public void mouseMoved(MouseEvent e) { }

	public void componentAdded(ContainerEvent e) { }

	public void componentRemoved(ContainerEvent e) { }

	public void paint(Graphics g)
	{
		super.paint(g);
		DrawBorder(g);
	}

	
	public void CleanUp( ){}

	   
   /**
    * Finds a size with about maxArray pixels and ratio width:height from w =
    * sqrt(maxArray*width/height) and h = maxArray/w, e.g. 200000 at 5:4 gives 500x400; a root
    * below 1 makes w zero and the division throws.
    */
   public static Dimension ScaleFitDim(int maxArray, int width, int height)
   {
   	double temp = (double)maxArray * width; 
   	temp /= height;
   	int scaleWidth = (int)Math.sqrt(temp);
   	int scaleHeight = maxArray/scaleWidth;
   	return new Dimension(scaleWidth, scaleHeight);
   }
   
   /**
    * Sizes already within the limit are returned unchanged.
    */
   public static Dimension GetScaleFitDim(int maxArray, int width, int height)
   {
   	Dimension scaleFitSize;
  		if(width * height > maxArray)
  			scaleFitSize = ScaleFitDim(maxArray, width, height);
  		else
  		{
  			scaleFitSize = new Dimension(width, height);
  		}
  	return scaleFitSize;
   }
  /**
   * Fits the image in fitWidth by fitHeight keeping its ratio and centres it; if the image scaled
   * to full height is narrower than fitWidth, height decides, else width. E.g. 400x200 in 100x100:
   * testX 200 is not below 100, so width rules, giving 100x50 at (0,25). A zero fit size gives a
   * 1x1 rectangle and any exception gives null.
   */
  protected Rectangle ScaleFit(Image img, int fitWidth, int fitHeight)
   {
   	if(fitHeight == 0 || fitWidth == 0)return new Rectangle(0, 0, 1, 1);
   	int x, y;
   	Rectangle scaleSize = null;
   	try
		{
   	double kw = 1, kh=1;
   	int w, h;
   	int imgw = img.getWidth(this), imgh = img.getHeight(this);
   	w = fitWidth;
   	h = fitHeight;
		double testY =  (double)imgh / imgw * w;
		double testX = (double)imgw / imgh * h;
		
		boolean bChooseX = testX < w;
		if(bChooseX)
		{
			kw = testX / imgw;
			kh = h / (double)imgh;
		}
		else
		{
			kw = w / (double)imgw;
			kh = testY / imgh;
		}
		
			w = (int)(kw * imgw);
			h = (int)(kh * imgh);
			x = (fitWidth - w) / 2;
			y = (fitHeight - h) / 2;
			scaleSize = new Rectangle(x, y, w, h);
		}
		catch(Exception e)
		{
		}
		return scaleSize;
   }	
   
   public static Point GetDimCenter(Dimension dim)
   {
   	return new Point(dim.width / 2, dim.height / 2);
   }

   /**
    * True when the union adds nothing to outerRect, meaning innerRect lies wholly inside it.
    */
   public static boolean isRectInside(Rectangle outerRect,Rectangle innerRect) {
       Rectangle rectUnion = outerRect.union(innerRect);
       return rectUnion.equals(outerRect);
   }
   
}
