/*
 * Shows a list of images one at a time, advanced by a work thread that SetImage creates with 4000L
 * and this panel, plus a bottom toolbar for zoom in, zoom out, pause and a multi-view grid. update
 * draws either the current image and toolbar or, in multi-view, a grid of thumbnails into an
 * off-screen image and copies it to the screen. Mouse movement tracks the hovered button or
 * thumbnail and clicks act on it; picking a thumbnail makes it current and leaves multi-view.
 * layoutThumbnails runs before thumbRects is read, from both mouseClicked and getPreferredSize.
 */
package BrilaDex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class SlideShowPanel extends BasePanel implements AdjustmentListener
{
	private Vector images = null;
	
   public static final int m_ImagMaxArraySize = 130200;
	public SlideShowPanel()
	{
		m_ZoomMax = 4.0f;
	}

	/**
	 * A lone "^" stands for empty text; m_Detail needs an entry for every image index, or the
	 * lookup throws.
	 */
	protected void SetDetailText()
	{
		if(m_Detail == null)
			return;
		  String text = m_Detail[currentIndex];
		  if(text.equals("^"))
		  {
		    text = "";
		  }
		  BrilaDexApplet.m_DetailPanel.m_TextArea.setText(text);
	}

	/**
	 * Starts a new work thread on each call, with this panel as its callback target; the previous
	 * one is stopped.
	 */
	public void SetImage(Vector imgs)throws Exception
	{
		images = imgs;
		if(m_WorkThread != null)
			m_WorkThread.interrupt();

		m_WorkThread = new WorkThread(4000L, this);
		m_WorkThread.start();
	}
	private int currentIndex = 0;
	private int direction = 1;
	/**
	 * Skipped while the panel has zero height; otherwise steps currentIndex and wraps, e.g. with 5
	 * images forward from 4 goes to 0 and backward from 0 goes to 4.
	 */
	public void SetNextImage()
	{
	    if(getSize().height == 0)return;
		if(direction == 1)
		{
			if(currentIndex < images.size()-1)
			{
				currentIndex++;
			}else
			{
				currentIndex=0;
			}
		}
		else
		{
			if(currentIndex > 0)
			{
				currentIndex--;
			}else
			{
				currentIndex=images.size()-1;
			}
		}
	    SetImagePanel(currentIndex);
	}
    
    public void SetImagePanel(int index)
    {
		repaint();
    }

	/**
	 * Advances first so the detail text matches the new image.
	 */
	public boolean doThreadWork()
	{
		SetNextImage();
		SetDetailText();
		return false;
	}

    /**
     * Needs SetImage to have run first, or m_WorkThread is null.
     */
    public void CleanUp()
    {
    	inMView = false;
    	this.m_WorkThread.interrupt();
    }

	/**
	 * Indexed by m_DrawToolRect, so the order must match the button slots drawn in DrawToolBar.
	 */
	String []m_ToolBarToolTip={"Zoom in", "Zoom out", "Pause", "Muti-view"};
	
	protected void DrawToolBar(Graphics g)
	{
		super.DrawToolBar(g);
		if(!this.m_Pause)
			g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_Pause, m_RecToolBar.x + m_dimToolIcon.width * 2, m_RecToolBar.y, this);
		else
			g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_Play, m_RecToolBar.x + m_dimToolIcon.width * 2, m_RecToolBar.y, this);
			
		g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_MView, m_RecToolBar.x + m_dimToolIcon.width * 3, m_RecToolBar.y, this);
		g.setColor(BrilaDexApplet.Preferences.m_ForeColor);
		
		if(m_DrawToolRect > -1)
		{
			DrawToolRect(g);
//Draw tooltip
			String s = m_ToolBarToolTip[m_DrawToolRect];
			if(this.m_Pause && m_DrawToolRect == 2)
			{
				s = "Play";
			}
			DrawToolBarToolTip(g, s);
		}
	}

   /**
    * Fits the image to the panel, then CenterImage applies the zoom and centres that fitted size.
    */
   private void drawCurrentImage(Graphics gr)
   {
      Image img = (Image)images.elementAt(currentIndex);

      Rectangle rect = ScaleFit(img, m_thisSize.width, m_thisSize.height);
         CenterImage(rect.width, rect.height);
      if(img != null){
         gr.drawImage(img, m_ImagePos.x, m_ImagePos.y, m_ImagePos.width, m_ImagePos.height, this);
      }
      img = null;
      System.gc();
   }

   /**
    * Overrides update so the screen is not cleared first; everything, border included, is drawn
    * into a fresh off-screen image of size m_thisSize and copied in one step. Needs m_thisSize
    * from an earlier resize.
    */
   public void update(Graphics g) {
      Image tmpImg = createImage(m_thisSize.width, m_thisSize.height);
      Graphics gr = tmpImg.getGraphics();
      if(inMView)
      {
      	drawThumbnails(gr);
      }
      else 
      {
	      drawCurrentImage(gr);
	      DrawToolBar(gr);
	  }
      super.paint(gr);
      this.paint(gr);
      gr.dispose();
      g.drawImage(tmpImg,0,0, this); //start double buffer
      
   }

	   
   /**
    * Places a strip four icons wide in the bottom-left corner, m_ToolBarGap from the edges, its
    * height the icon height less the gap, 13 pixels.
    */
   public void componentResized(ComponentEvent evt) {
     super.componentResized(evt);
     int numOfIcon = 4;
     m_RecToolBar.setBounds(m_ToolBarGap, m_thisSize.height-m_dimToolIcon.height - m_ToolBarGap, m_dimToolIcon.width * numOfIcon, m_dimToolIcon.height - m_ToolBarGap);
	  repaint();
   }

      
   /**
    * In multi-view finds the first thumbnail under the cursor, or -1; otherwise maps the x offset
    * into the toolbar to a slot, e.g. x 40 with the toolbar at 4 gives (40-4)/17 = 2, the pause
    * button.
    */
   public void mouseMoved(MouseEvent e)
   {
         m_MousePos = e.getPoint();
         if(inMView)
         {
	           m_DrawToolRect = -1;
	           for (int i = 0; i < thumbRects.length; i++) {
	           	if(thumbRects[i].contains(m_MousePos))
	           	{
	           		hoverIndex = i;
	           		repaint();
	           		return;
	           	}
	           }
	           hoverIndex = -1;
         }
         else 
         {   
			int relX = m_MousePos.x - m_RecToolBar.x;
			if(m_RecToolBar.contains(m_MousePos))
			{
				int index = relX / m_dimToolIcon.width;
				m_DrawToolRect = index;
			}
			else
			{
				m_DrawToolRect = -1;
			}
         }
	  repaint();
   }
   
   /**
    * Flips pause on both panel and thread and restores the parent's size so the parent lays the
    * panel out again.
    */
   private void togglePause()
   {
	   	inMView = false;
		m_Pause = m_WorkThread.m_Pause = !m_WorkThread.m_Pause;
		this.setSize(this.getParent().getSize());
		this.getParent().validate();   	
   }
	private boolean inMView = false;
	/**
	 * Index of the thumbnail under the cursor in multi-view, or -1.
	 */
	private int hoverIndex = -1;
	public void mouseClicked(MouseEvent e)
	{
		e.getPoint();
		if(inMView)
		{
			if(hoverIndex > -1)
			{
				currentIndex = hoverIndex;
				SetDetailText();
					togglePause();
					repaint();
			}
		}
		else
		{
			// Relaid each click so the grid matches the current size when multi-view opens.
			layoutThumbnails();
	        switch(m_DrawToolRect)
	        {
	        case 0:
	        	// The limit is checked before stepping by 0.2, so the level can end up to one step
	        	// past the maximum.
	        	if(m_ZoomLevel < m_ZoomMax)
	        	{
	        		m_ZoomLevel += m_ZoomInc;
	        	}
				break;
	        case 1:
	        	if(m_ZoomLevel > m_ZoomMin)
	        	{
	        		m_ZoomLevel -= m_ZoomInc;
	        	}
				break;
	        case 2:
	        	m_Pause = m_WorkThread.m_Pause = !m_WorkThread.m_Pause;
				break;
	        case 3:
	        	// Entering multi-view pauses the thread and leaving gives it back the pause state
	        	// set by the pause button, and the panel takes m_MViewSize or its parent's size.
	        	inMView = !inMView;
	        	m_WorkThread.m_Pause = inMView || m_Pause;
	        	if(inMView)
	        	{
	        		this.setSize(m_MViewSize);
	        	}
	        	else
	        	{
	        		this.setSize(this.getParent().getSize());
	        	}
	        	this.getParent().validate();
				break;
	        default:
	        	break;
	        }
	        m_DrawToolRect = -1;
	        repaint();
		}
	}

	Dimension m_MViewSize = new Dimension();
	/**
	 * One rectangle per image, rebuilt by layoutThumbnails.
	 */
	private Rectangle []thumbRects;
      
    /**
     * Outside multi-view asks for the parent size less 10 each way. In multi-view, columns come
     * from the current thumbnail width and rows round up, e.g. width 400 with 60-pixel cells gives
     * 6 per row and 13 images need 3 rows of 70, height 210; fewer than one column makes the
     * modulo throw.
     */
    public Dimension getPreferredSize() {
        if (!inMView) {
    		Dimension dim = this.getParent().getSize();
    		dim.setSize(dim.width - 10, dim.height - 10);
    		return dim;
        }
        
        m_RowSize = m_thisSize.width;
        int preferredWidth = m_RowSize;
        m_RowSize = m_RowSize/(m_dimThumb.width);
        int h = ((images.size() % m_RowSize) > 0)? 1 : 0;
        int preferredHeight = ((images.size() / m_RowSize) + h)*(m_dimThumb.height+m_Gap);
		m_MViewSize.setSize(preferredWidth + m_RowSize * m_Gap, preferredHeight );
		layoutThumbnails();
		return m_MViewSize;
    }
    
    Dimension m_dimThumb = new Dimension(60, 60);
    int m_Gap = 10;
    int m_RowSize = 0;
    /**
     * Uses floor(sqrt(n))+1 columns of square cells with m_Gap between them, e.g. 10 images at
     * width 400: 4 columns, gaps 50, cells 87, rows every 97 pixels. Overwrites m_dimThumb and
     * m_RowSize, which getPreferredSize reads.
     */
    private void layoutThumbnails() {
        thumbRects = new Rectangle[images.size()];
        int x = m_Gap;
        int y = m_Gap;
        int index = 0;
       int numofsquare = (int)Math.sqrt(thumbRects.length) + 1;
       int gaplength = m_Gap * (numofsquare + 1);
       int imgwidth = m_thisSize.width - gaplength;
       int squaresize = imgwidth / numofsquare;
       m_dimThumb.setSize(squaresize, squaresize);
       m_RowSize = numofsquare;
        for (int i=0; i<images.size(); i++) {
          if((i % m_RowSize)==0 && i > 0)
          {
             y+=m_dimThumb.height+m_Gap; 
             index = 0;
          }
          x = m_Gap * (index+1) + m_dimThumb.width * (index);
          thumbRects[i] =
              new Rectangle(x, y, m_dimThumb.width, m_dimThumb.height);
          
          index++;
         
        }
    }
    
    /**
     * Each image is fitted and centred in its cell, whose outline is yellow when hovered, else the
     * foreground colour.
     */
    private void drawThumbnails(Graphics gr) {
        for (int i=0; i<images.size(); i++) {
            Image img = (Image)images.elementAt(i);
			Rectangle rect = ScaleFit(img, thumbRects[i].width, thumbRects[i].height);
	        gr.drawImage(img, 
	            			thumbRects[i].x + rect.x, thumbRects[i].y+rect.y, 
	                                rect.width, rect.height, this);
			gr.setColor(BrilaDexApplet.Preferences.m_ForeColor);
			if(hoverIndex == i)
				gr.setColor(Color.yellow);
    
	        gr.drawRect(thumbRects[i].x, thumbRects[i].y, thumbRects[i].width, thumbRects[i].height);
        } 
    }
    ////////////////// AdjustmentListener implementation

   public void adjustmentValueChanged(AdjustmentEvent e) {
      // Drawing reads the current state each time, so a repaint is all a scrollbar change needs.
      repaint();
    }

}
