/*
 * Shows an image as an endlessly scrolling panorama. A slide rectangle moves across the image's
 * pixel array and wraps at the right edge. For each frame its pixels are copied out, bent by a
 * lens-like warp built from lookup tables, turned into an image through a MemoryImageSource and
 * drawn scaled by the zoom level. SetImage must run first: it loads the pixels, sizes and centres
 * the slide, builds the warp tables for that size, then starts a WorkThread whose doThreadWork
 * calls request frames. Mouse handlers set shared fields (cursor zone, scroll direction and step,
 * toolbar index, pause, zoom) that the next frame reads.
 */
package BrilaDex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

public class RotatingPanel extends BasePanel
{
	/**
	 * Only checked for null in drawRotatingImage; frames are built from m_ImagePixels, not from
	 * this image.
	 */
	Image m_Image;

	public RotatingPanel()
	{
		setBackground(Color.black);

		// Registering itself makes componentResized below run on resize, which lays out the hover
		// zones and the toolbar rectangle.
		addComponentListener(this);
	}

	/**
	 * Window into the image pixels, in image coordinates. Its size is fixed by SetRectSlide and
	 * its x wraps within 0 to the image width via SetXscroll, so each frame copies exactly
	 * width*height pixels.
	 */
	protected Rectangle m_recSlide = new Rectangle();

	protected Rectangle m_recImage;

	public void SetImage(Image img) throws Exception
	{
		// Resets per-image state. m_Init makes the first doThreadWork call do one-time setup
		// instead of drawing a frame.
		m_FrameThreshold = 6;
		m_bFastPerspective = true;
		m_ZoomLevel = 1f;
		m_YPos = 0;

		m_Init = true;

		repaint();

		m_Image = img;

		m_recImage = new Rectangle(GetImageSize(img, this));

		// Fills the preallocated m_ImagePixels, so the image must fit in its m_ImagMaxArraySize
		// entries. The row stride is the image width, which copyPixels relies on.
		BrilaDexApplet.GetImagePixels(m_ImagePixels, img, 0, 0,
	    		m_recImage.width, m_recImage.height);

		// Order matters: SetRectSlide needs m_recImage, centring needs the slide size, and the
		// warp tables are built for the final slide size.
		SetRectSlide();

	    Point pt = GetCenter(m_recSlide.width, m_recSlide.height,
	    		m_recImage.width, m_recImage.height);

	    m_recSlide.setLocation(pt);

		createHyperbolaToRect();

		// The thread starts with 2000L as its timer; doThreadWork later replaces m_Timer with
		// m_Interval.
		m_WorkThread = new WorkThread(2000L, this);

		m_WorkThread.start();
	}

	/**
	 * Also added to the measured render time in DrawFramePerSecond.
	 */
	final long m_Interval = 5;
	private int m_FramePerSecond;

	/**
	 * Called from the work thread. The first call runs BasePanel's work once and switches the
	 * thread to the short interval; later calls request one frame each unless paused.
	 */
	public boolean doThreadWork()
    {
        if (m_Init)
        {
            m_Init = false;
            super.doThreadWork();

            // switch the work thread to the refresh interval
            m_WorkThread.m_Timer = m_Interval;
        }
        else if (!m_Pause)
        {
            // m_bPaintOnce lets update draw even when the mouse is outside the scroll zones.
            m_bPaintOnce = true;
            // This will call update suppressing the need to clear().
            repaint();
        }
        return(false);
    }

	/**
	 * Drops references to the large per-image buffers so they can be collected, leaving the panel
	 * with no pixel data to draw.
	 */
	public void CleanMem()
	{
		m_HyperbolaToRect.m_PixelBuffer = null;
		m_HyperbolaToRect.m_HyperbolaInstance = null;
		m_HyperbolaToRect.m_HyperbolaMatrix = null;
		m_SubImagePixel = null;
		m_MemoryImageSource = null;

        m_ImagePixels = null;

		System.gc();
	}

	public void CleanUp()
	{
		// tell the WorkThread to exit
		m_WorkThread.interrupt();
	}

	String[] m_ToolBarToolTip =
    {
        "Zoom in", "Zoom out", "Pause", "Play"
    };

    protected void DrawToolBar(Graphics g)
    {
        Image img;

        // super draws the first icons. The third slot, two icon widths to the right, shows Pause
        // while running and Play while paused, matching what a click there toggles to.
        super.DrawToolBar(g);

        if (!m_Pause)
            img = BrilaDexApplet.m_BrilaDexApplet.m_Pause;
        else
            img = BrilaDexApplet.m_BrilaDexApplet.m_Play;
        g.drawImage(img,
            m_RecToolBar.x + (m_dimToolIcon.width * 2),
            m_RecToolBar.y, this);

        if (m_DrawToolRect > -1)
        {
            g.setColor(BrilaDexApplet.Preferences.m_ForeColor);
            DrawToolRect(g);

            // While paused, hover index 2 maps to "Play" instead of "Pause"; the zoom icons keep
            // their own tooltips. The index is at most 2 because the toolbar is three icons wide.
            int toolrect = m_Pause && m_DrawToolRect == 2 ? 3 : m_DrawToolRect;

            DrawToolBarToolTip(g, m_ToolBarToolTip[toolrect]);
        }
    }

	void DrawCursor(Graphics g)
	{
		// -1 means the mouse is outside every scroll zone.
		if (m_DrawCursor == -1)
			return;

		// Each arrow is offset 20 pixels from the pointer toward the panel's middle; for example,
		// the up arrow is drawn 20 pixels below the pointer.
		switch(m_DrawCursor)
		{
			case m_cUp:
					g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_PanUp,
						m_MousePos.x,
						m_MousePos.y + 20,
						this);
				break;

			case m_cDown:
					g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_PanDown,
						m_MousePos.x,
						m_MousePos.y - 20,
						this);
				break;

			case m_cRight:
					g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_PanRight,
						m_MousePos.x - 20,
						m_MousePos.y,
						this);
				break;

			case m_cLeft:
					g.drawImage(BrilaDexApplet.m_BrilaDexApplet.m_PanLeft,
						m_MousePos.x + 20,
						m_MousePos.y,
						this);
				break;
		}
	}

	void DrawFramePerSecond(Graphics g)
	{
        g.setColor(BrilaDexApplet.Preferences.m_ForeColor);
		// Nothing is drawn here; it only computes the rate that doPerspective compares with
		// m_FrameThreshold. m_Timestamp holds the last createRotatedImage duration in ms, so 20 ms
		// gives 1000/(5+20) = 40. By long division 200 ms gives 1000/205 = 4, which is at or below
		// 6 and selects the fast warp.
		m_FramePerSecond = (int) (1000 / (m_Interval + m_Timestamp));
	}

	// amount of panning for normal, slide panning (mouse hovering)
	protected int m_IncX = 2;
	/**
	 * Takes m_IncX's value of 2, since fields initialize in declaration order. resetCursor and
	 * mouseExited restore this step after mouseMoved raises m_IncX in a side zone.
	 */
	protected int m_IncNormalX = m_IncX;

	// amount of panning for panning on click
	protected int m_IncXFast = 40;

	// amount of panning for normal, slide panning (mouse hovering)
	protected int m_IncY = 6;
	protected int m_IncNormalY = m_IncY;

	// amount of panning for panning on click
	protected int m_IncYFast = 40;

	/**
	 * Vertical pixel offset of the scaled image in the panel. It changes only when up or down
	 * panning reveals more of a zoomed image, and ZoomOut resets it.
	 */
	protected int m_YPos = 0;

	/**
	 * +1 scrolls right and -1 left. It is set in mouseMoved and kept after the mouse leaves a side
	 * zone, so the slide keeps drifting in the last direction chosen.
	 */
	protected int m_DirX = 1;

	float m_temp;

	private void drawRotatingImage(Graphics g)
	{
		if (m_Image == null)
			return;

		// Advances the slide and builds this frame's warped image.
		Image img = createRotatedImage();

		// scaled the size of the image
		int w = (int)(m_thisSize.width * m_ZoomLevel),
			h = (int)(m_thisSize.height * m_ZoomLevel);

		Point pt = GetCenter(w, h,
			m_thisSize.width, m_thisSize.height);

		pt.y = pt.y + m_YPos;

		// When the scaled image is taller than the panel, the up zone shifts it down while its top
		// is still above the panel, and the down zone shifts it up while its bottom hangs below.
		// The change shows on the next frame because pt is already computed.
		if (m_DrawCursor == m_cUp && pt.y < 0)
			m_YPos	+= m_IncY;
		else if (m_DrawCursor == m_cDown && (h + pt.y) > m_thisSize.height)
			m_YPos	-= m_IncY;

		// draw the scaled image
		g.drawImage(img,
			pt.x, pt.y, w, h,
			this);

		// A new image is created every frame, so this one's resources are released right after
		// drawing.
		img.flush();
		img = null;

		System.gc();
	}

    public static int m_ImageRotatingHeight = 200;
    /**
     * The pixel buffer is allocated once at this size, 4000*200 = 800,000 ints, so SetImage takes
     * images of at most that many pixels, e.g. 4000x200 or 2000x400.
     */
    public static int m_ImagMaxArraySize = 4000 * m_ImageRotatingHeight;

    public int[] m_ImagePixels = new int[m_ImagMaxArraySize];
    /**
     * Slide-sized copy of m_recSlide.width*height pixels, allocated in SetRectSlide; its length is
     * also the bounds limit used by the bilinear warp.
     */
    protected int[] m_SubImagePixel;

    /**
     * Created over m_SubImagePixel; each frame's newPixels call swaps in the array to show.
     */
    MemoryImageSource m_MemoryImageSource;

	HyperbolaToRect m_HyperbolaToRect;

	/**
	 * Copies an h-row block, w pixels wide, starting at column x and row y of a row-major source
	 * with srcStride pixels per row. Row i of the block goes to offset + i*dstStride in dst, and
	 * dst itself is returned. E.g. x=10, y=2, srcStride=1000 starts reading at index 2010.
	 */
	private int[] copyPixels(int[] srcPixels, int x, int y, int w, int h,
		int srcStride, int[] dstpixel, int offset, int dstStride)
	{
		int index = 0;

		for (int i = y; i < y + h; i++)
		{
			int start = i * srcStride + x;
			System.arraycopy(srcPixels, start, dstpixel, (index++ * dstStride) + offset, w);
		}

		return dstpixel;
	}

	// copies h rows of srcStride pixels into dst at the given offset and stride
	private void copyRows(int[] src, int srcStride, int[] dst, int dstOffset,
                      int dstStride, int h)
    {
		for (int y = 0; y < h; y++)
			System.arraycopy(src, y * srcStride, dst, y * dstStride + dstOffset, srcStride);
    }

    /**
     * The tables depend on the slide size, so this must follow SetRectSlide.
     */
    private void createHyperbolaToRect()
    {
		m_HyperbolaToRect = new HyperbolaToRect(m_recSlide.width, m_recSlide.height);
    }

	/**
	 * Keeps m_recSlide.x within 0 to the image width. Moving right, passing the width restarts at
	 * 0. Moving left, going below 0 jumps to the width, where the wrap copy in createRotatedImage
	 * fills the whole slide starting from column 0.
	 */
	protected void SetXscroll()
	{
		if (m_DirX == 1)
		{
			if (m_recSlide.x > m_recImage.width)
				m_recSlide.x = 0;
		}
		else
		{
			if (m_recSlide.x < 0)
				m_recSlide.x = m_recImage.width;
		}
	}

	protected int[] doPerspective(int w, int h, int[] pixels)
	{
		if (!m_bUseLensEffect)
			return pixels;

		// tilt is how far the slide's vertical centre sits from the image's, measured in slide
		// half-heights and clamped to -1..1; positive means the slide is above the middle. E.g.
		// image height 400 and slide height 200: slide.y 0 gives (200-100)/100 = 1, slide.y 100
		// gives 0, slide.y 200 gives -1.
		int level = m_recImage.height / 2;
		float total = m_recSlide.height / 2;
		float posy = (m_recSlide.height / 2) + m_recSlide.y;
		float tilt = (level - posy) / total;
		tilt = tilt > 1 ? 1 : tilt;
		tilt = tilt < -1 ? -1 : tilt;

		// no tilt at all, no distortion
		if (m_recImage.height == m_recSlide.height)
			tilt = 0;

		// Uses the previous frame's rate: above the threshold the bilinear path runs, and at or
		// below it the cheaper nearest-pixel path runs.
		if( m_FramePerSecond > m_FrameThreshold )
		{
			m_bFastPerspective = false;
		}
		else
		{
			m_bFastPerspective = true;
		}

		if (m_bFastPerspective)
			return m_HyperbolaToRect.doFastPerspective(w, h, pixels, tilt);
		else
			return m_HyperbolaToRect.doPerspective(w, h, pixels, tilt);
	}

	// Fast Perspective algorithm Members
	private final int m_DefaultFrameThreshold = 6;
	private int m_FrameThreshold = m_DefaultFrameThreshold;
	public boolean m_bUseLensEffect = true;
	private boolean m_bFastPerspective = true;

	/**
	 * Holds a start time between startTimer and stopTimer and the elapsed ms afterwards.
	 * DrawFramePerSecond reads it after the frame, so it sees the duration.
	 */
	private long m_Timestamp;
	private void startTimer()
	{
		m_Timestamp = System.currentTimeMillis();
	}
	private void stopTimer()
	{
		m_Timestamp = System.currentTimeMillis() - m_Timestamp;
	}

	private Image createRotatedImage()
	{
		Image img = null;

		// The slide moves unless the mouse button is held or the toolbar is hovered while paused.
		// While paused, frames still come from mouse moves in a scroll zone, because update draws
		// whenever m_bInScrollRect is set.
		if (
			(m_DrawToolRect == -1 || !m_Pause) && // in non active toolbar
			!m_bMouseDown )
		{
			// Vertical moves are clamped to the image. E.g. with image height 300 and slide height
			// 200, y 98 moving down by 6 gives 104; its bottom, 304, passes 300, so y becomes 100.
			if (m_DrawCursor == m_cUp && m_recSlide.y > 0)
			{
				m_recSlide.y -= m_IncY;
				m_recSlide.y = m_recSlide.y < 0 ? 0 : m_recSlide.y;
			}
			else if (m_DrawCursor == m_cDown &&
				(m_recSlide.y + m_recSlide.height) < m_recImage.height)
			{
				m_recSlide.y += m_IncY;
				m_recSlide.y = (m_recSlide.y + m_recSlide.height) >
					m_recImage.height ?
					m_recImage.height - m_recSlide.height : m_recSlide.y;
			}

			// do normal x dir scroll
			m_recSlide.x += m_DirX * m_IncX;
		}

		// Timing covers copying, warping and newPixels, not drawing.
		startTimer();

		// adjust if out of image bounds
		SetXscroll();

		// not within image bounds
		if (!isRectInside(m_recImage, m_recSlide))
		{
			// After SetXscroll, x lies in 0 to the image width, so only the right edge can
			// overrun. Columns from x to the image end fill the slide's left part, and the rest
			// come from column 0. E.g. image width 1000, slide x 900, width 300: 100 columns from
			// 900, then 200 from column 0 placed at column 100.
			Rectangle recIntersect = m_recImage.intersection(m_recSlide);

			m_SubImagePixel = copyPixels(m_ImagePixels,
				recIntersect.x, m_recSlide.y,
				recIntersect.width, recIntersect.height,
				m_recImage.width,
				m_SubImagePixel,
				0,
				m_recSlide.width);

			m_SubImagePixel = copyPixels(m_ImagePixels,
				0, m_recSlide.y,
				m_recSlide.width - recIntersect.width, recIntersect.height,
				m_recImage.width,
				m_SubImagePixel,
				recIntersect.width,
				m_recSlide.width);

			m_MemoryImageSource.newPixels(
				m_SubImagePixel,
				ColorModel.getRGBdefault(), 0,
				m_recSlide.width);
		}
		else
			// slide lies within the image
			m_SubImagePixel = copyPixels(m_ImagePixels,
				m_recSlide.x, m_recSlide.y,
				m_recSlide.width, m_recSlide.height,
				m_recImage.width,
				m_SubImagePixel,
				0,
				m_recSlide.width);

		// Returns either m_SubImagePixel unchanged or the warp's own buffer, which is reused every
		// frame.
		int[] pixelsTrans = doPerspective(m_recSlide.width, m_recSlide.height, m_SubImagePixel);

		// set the transformed pixels
		m_MemoryImageSource.newPixels(
			pixelsTrans,
			ColorModel.getRGBdefault(), 0,
			m_recSlide.width);

		stopTimer();

		img = createImage(m_MemoryImageSource);

		return(img);
	}

	protected boolean IsInScrollRect(Point pt)
	{
		try
		{
			if (m_recDown.contains(pt) ||
				m_recLeft.contains(pt) ||
				m_recRight.contains(pt) ||
				m_recUp.contains(pt))
				return(true);
			else
				return(false);
		}
		catch (Exception e)
		{
			return(false);
		}
	}

	/**
	 * Draws only for a requested frame (m_bPaintOnce) or while the mouse is in a scroll zone;
	 * other repaints leave the screen as it is. The frame rate is computed after the image so it
	 * reads this frame's timing.
	 */
	public void update(Graphics g)
	{
		if (!m_bPaintOnce && !m_bInScrollRect)
			return;

		// Cleared first so that each thread request yields exactly one frame.
		m_bPaintOnce = false;

		Image tmpImg = createImage(m_thisSize.width, m_thisSize.height);
		Graphics gr = tmpImg.getGraphics();

		drawRotatingImage(gr);
		DrawCursor(gr);
		DrawToolBar(gr);
		DrawBorder(gr);
		DrawFramePerSecond(gr);

		paint(gr);

		// do all the drawing to off screen
		// image to avoid flickering
		g.drawImage(tmpImg, 0, 0, this);
		tmpImg.flush();
		tmpImg = null;
	}

	protected Rectangle m_recUp = new Rectangle();
	protected Rectangle m_recDown = new Rectangle();
	protected Rectangle m_recLeft = new Rectangle();
	protected Rectangle m_recRight = new Rectangle();

	/**
	 * Values stored in m_DrawCursor; -1 means no zone.
	 */
	protected final static int m_cUp = 0;
	protected final static int m_cDown = 1;
	protected final static int m_cRight = 2;
	protected final static int m_cLeft = 3;
	protected Dimension SetDimSlide()
	{
		return(ScaleFitDim(96000, 10, 6));
	}

	protected void SetRectSlide()
	{
		Dimension dim = SetDimSlide();
		// The slide never exceeds the image in either direction, so every copy stays inside the
		// source rows.
		int slideHeight = ((dim.height > m_recImage.height) ?
			m_recImage.height : dim.height);
		int slideWidth = ((dim.width > m_recImage.width) ?
			m_recImage.width : dim.width);

		// set slidebar size
		m_recSlide.setSize(slideWidth, slideHeight);

		// allocate image buffer
		m_SubImagePixel = new int[m_recSlide.width * m_recSlide.height];

		// create memory buffer for sliding image
	    m_MemoryImageSource = new MemoryImageSource(
	    	m_recSlide.width, m_recSlide.height,
			m_SubImagePixel,
            0,
            m_recSlide.width);
	}

	public void componentResized(ComponentEvent e)
	{
		super.componentResized(e);

		int numOfIcon = 3;

		// The toolbar sits m_ToolBarGap pixels from the left and bottom and is three icons wide,
		// matching the three indices mouseClicked handles.
		m_RecToolBar.setBounds(m_ToolBarGap,
                    m_thisSize.height - m_dimToolIcon.height - m_ToolBarGap,
                    m_dimToolIcon.width * numOfIcon,
                    m_dimToolIcon.height + m_ToolBarGap);

		// the amount of percentage of pane, for sliding effect
		// when mouse is hovering either left or right
		double percentWidth = .3;

		// the amount of percentage of pane, for panning up and down
		double percentHeight = .9;

		// Zones are derived from the panel size. Up is the top 30%, and down starts at 90% of the
		// height, so only a 10% band of it lies in the panel. Left is the left 30% and right the
		// right 30%. E.g. 500x400: left x<150, right x>=350, up y<120, down y>=360. mouseMoved
		// tests left and right first, so corners scroll sideways.
		m_recDown.width  = m_recUp.width  = m_thisSize.width;
		m_recDown.height = m_recUp.height = (int)(m_thisSize.height * percentWidth);
		m_recDown.y = (int)(m_thisSize.height * percentHeight);

		m_recRight.height = m_recLeft.height = m_thisSize.height;
		m_recRight.width  = m_recLeft.width  = (int)(m_thisSize.width * percentWidth);
		m_recRight.x = (int)(m_thisSize.width * (1 - percentWidth));

		m_bPaintOnce = true;
		repaint();
	}

	protected int m_DrawCursor = -1;
	public void mouseExited(MouseEvent e)
	{
        m_DrawCursor = -1;
        m_IncX = m_IncNormalX;
        m_MousePos.x = -1;
        m_bInScrollRect = false;
        m_DrawToolRect = -1;

		repaint();
	}

	private void resetCursor()
	{
        m_DrawCursor = -1;
        m_IncX = m_IncNormalX;
	}

	protected void ZoomIn()
	{
		if (m_ZoomLevel < m_ZoomMax)
			m_ZoomLevel += .2f;
	}
	protected void ZoomOut()
	{
		if (m_ZoomLevel > m_ZoomMin)
			m_ZoomLevel -= .2f;

		// reset m_YPos for correct scaling
		m_YPos = 0;
	}

	public void mouseClicked(MouseEvent e)
    {
        // m_DrawToolRect is -1 unless mouseMoved last saw the pointer over the toolbar, so clicks
        // elsewhere only trigger a repaint.
        switch (m_DrawToolRect)
        {
            case 0: // zoom in
                ZoomIn();
                break;

            case 1: // zoom out
				ZoomOut();
                break;

            case 2: // pause/play
                m_Pause = !m_Pause;
                break;

            default:
                break;
        }

		m_bPaintOnce = true;
        repaint();
    }

    /**
     * Integer division by the icon width; e.g. toolbar x 5, icon width 32, mouse x 70 gives 65/32
     * = 2, the pause/play icon.
     */
    protected int CalculateToolBarIndex(int x)
    {
        int relX = x - m_RecToolBar.x;

        // index of the tool bar icon under x
        return (relX / m_dimToolIcon.width);
    }

	// mouse button down flag
	protected boolean m_bMouseDown = false;

	public void mousePressed(MouseEvent e)
	{
		// A held button freezes slide movement in createRotatedImage.
		m_bMouseDown = true;
	}

	public void mouseReleased(MouseEvent e)
	{
		m_bMouseDown = false;
	}

	protected boolean m_bInScrollRect = false;

	public void mouseMoved(MouseEvent e)
    {
        m_MousePos = e.getPoint();
        m_bInScrollRect = false;

        if (m_RecToolBar.contains(m_MousePos))
        {
            // Hovering the toolbar hides the pan arrow and restores the slow step.
            m_DrawToolRect = CalculateToolBarIndex(m_MousePos.x);

            resetCursor();

            m_bPaintOnce = true;
            m_MousePos.x = -1;
            repaint();
        }
        else if (m_recLeft.contains(m_MousePos))
        {
            m_DrawToolRect = -1;
            m_DrawCursor = m_cLeft;
			m_DirX = -1; // going left
            // The step grows with depth into the zone, up to m_IncXFast. E.g. left width 150 and x
            // 30 give (150-30)/150 = 0.8, so 32 pixels per frame; at the zone's inner edge the
            // step drops toward 0.
            double scrollFactor = (double) (m_recLeft.width -
            	m_MousePos.x) / m_recLeft.width;
            m_IncX = (int) (m_IncXFast * scrollFactor);
            m_bInScrollRect = true;
            repaint();
        }
		else if (m_recRight.contains(m_MousePos))
        {
            m_DrawToolRect = -1;
            m_DrawCursor = m_cRight;
			m_DirX = 1; // going right
            // Same scaling measured from the zone's left edge; e.g. right.x 350, width 150 and x
            // 470 give 0.8.
            double scrollFactor = (double) (m_MousePos.x -
            	m_recRight.x) / m_recRight.width;
            m_IncX = (int) (m_IncXFast * scrollFactor);
            m_bInScrollRect = true;
            repaint();
        }
		else if (m_recUp.contains(m_MousePos))
        {
            m_DrawToolRect = -1;
            m_DrawCursor = m_cUp;
            m_bInScrollRect = true;
            repaint();
        }
		else if (m_recDown.contains(m_MousePos))
        {
            m_DrawToolRect = -1;
            m_DrawCursor = m_cDown;
            m_bInScrollRect = true;
            repaint();
        }
        else
        {
            // Outside all zones the step returns to 2, but m_DirX is kept.
            m_DrawToolRect = -1;
            resetCursor();
        }
    }

	/**
	 * Maps an output column to a source column by pulling it toward the centre, by an amount that
	 * grows with the square of the distance. Only the length argument is stored.
	 */
	class CylindricalToRec
	{
		int m_HalfLengthOfImage;

		public CylindricalToRec(int length, float focal)
		{
			m_HalfLengthOfImage = length / 2;
		}

		public float GetCartesianCord(int x)
		{
			// Ot, a quarter of the half length after integer division, is the largest pull and is
			// reached at the edges. E.g. with half 100, x 0 has distance 100 and pull 1*25 = 25,
			// giving 25; x 150 has distance 50 and pull 6.25, giving 143.75. The centre maps to
			// itself.
			int Ot = m_HalfLengthOfImage / 4;
			float xt;

			if (x <= m_HalfLengthOfImage)
			{
				xt = m_HalfLengthOfImage - x;
				float dO = ((xt / m_HalfLengthOfImage) * (xt / m_HalfLengthOfImage)) * Ot;
				xt = xt - dO;
				xt = m_HalfLengthOfImage - xt;
			}
			else
			{
				xt = x - m_HalfLengthOfImage;
				float dO = ((xt / m_HalfLengthOfImage) * (xt / m_HalfLengthOfImage)) * Ot;
				xt = xt - dO;
				xt = m_HalfLengthOfImage + xt;
			}

			return(xt);
		}
	}

	/**
	 * Precomputes four float tables for a fixed w by h slide, indexed like the pixel array: [0]
	 * the source column with no tilt, [1] and [2] the source columns at tilt +1 and -1, and [3]
	 * the source row. The warp methods blend the columns by tilt and sample the slide pixels, so
	 * they need w*h arrays of the size given here.
	 */
	class HyperbolaToRect
	{
		int m_ImgWidth;
		int m_ImgHalfWidth;
		int m_ImgHeight;
		int m_ImgHalfHeight;
		float[] m_HyperbolaInstance;

		public float[][] m_HyperbolaMatrix;

		// the new buffer
		private int[] m_PixelBuffer;

		public HyperbolaToRect(int w, int h)
		{
			m_ImgWidth = w;
			m_ImgHalfWidth = m_ImgWidth / 2;
			m_ImgHeight = h;
			m_ImgHalfHeight = m_ImgHeight / 2;
			// Output buffer shared by both warp methods, so each returned array is overwritten by
			// the next call.
			m_PixelBuffer = new int[m_ImgWidth * m_ImgHeight];

			buildMatrix(w, h);
		}

		/**
		 * Values over distances from the centre, dx columns by dy rows; by symmetry one quadrant
		 * serves all four.
		 */
		private float[] buildHyperbolaInstance(int dx, int dy)
		{
			float[] instance = new float[dx * dy];
			int index = 0;

			for(int y = 0; y < dy; y++)
				for(int x = 0; x < dx; x++)
				{
					float Y = hyperbolaFunction(x, y, m_ImgHalfHeight);
					instance[index++] = Y;
				}

			return(instance);
		}

		private void buildMatrix(int w, int h)
		{
			CylindricalToRec cyltorect = new CylindricalToRec(w, h);
			// Adding 1 keeps distances 0 through half, including the middle column and row.
			int dx = w / 2 + 1, dy = h / 2 + 1;
			float[] hyperbolaInstance = buildHyperbolaInstance(dx, dy);
			m_HyperbolaMatrix = new float[4][w * h];

			for (int y = 0, index = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int xt = -1;
				int yt = -1;
				int quad = 0;

				index = y * w + x;

				int halfWidth = m_ImgHalfWidth;
				int halfHeight = m_ImgHalfHeight;

				// Splits pixels into quadrants around the centre; xt and yt are distances from it.
				// Pixels exactly on the centre column or row fall into the left or upper case.
				if ( x <= halfWidth && y <= halfHeight)
				{
					quad = 1;
					xt = halfWidth - x;
					yt = halfHeight - y;
				}
				else if (x > halfWidth && y <= halfHeight)
				{
					quad = 2;
					xt = x - halfWidth;
					yt = halfHeight - y;
				}
				else if (x <= halfWidth && y > halfHeight)
				{
					quad = 3;
					xt = halfWidth - x;
					yt = y - halfHeight;
				}
				else if (x > halfWidth && y >= halfHeight)
				{
					quad = 4;
					xt = x - halfWidth;
					yt = y - halfHeight;
				}

				// [1] and [2] scale the column distance xt by a row-dependent factor. computeX1
				// gives w*xt/(0.6y+w), unchanged on the top row and narrowest at the bottom.
				// computeX2 gives about w*xt/(0.6(h-y)+w), narrowest at the top. E.g. w 300, y
				// 100: 300/360, so xt 150 becomes 125. Left quadrants mirror the result around the
				// centre.
				m_HyperbolaMatrix[0][index] = cyltorect.GetCartesianCord(x);
				m_HyperbolaMatrix[1][index] = computeX1(y, xt, w) + halfWidth;
				m_HyperbolaMatrix[2][index] = computeX2(y, xt, w, h) + halfWidth;

				if (quad == 1 || quad == 3)
				{
					m_HyperbolaMatrix[1][index] = halfWidth - computeX1(y, xt, w);
					m_HyperbolaMatrix[2][index] = halfWidth - computeX2(y, xt, w, h);
				}

				// The vertical distance yt is scaled by hh/(0.00102*xt*xt + hh), hh being the half
				// height, so rows bend toward the middle more the farther a column is from the
				// centre. E.g. hh 100 and xt 100: 100/110.2, so yt 100 becomes about 90.7. Upper
				// quadrants subtract the result from the middle row; lower ones add it.
				int linear = yt * (halfWidth + 1) + xt;
				float xy1 = hyperbolaInstance[linear];

				if (quad == 1 || quad == 2)
					xy1 = halfHeight - xy1;
				else
				{
					if (xy1 < 0)
						xy1 = -xy1;

					xy1 += halfHeight;
				}

				m_HyperbolaMatrix[3][index] = xy1;
			}
		}

		/**
		 * Nearest-sample warp. The column blends table [0] toward [1] (tilt > 0) or [2] (tilt < 0)
		 * by the size of tilt, and both coordinates are truncated to pick one source pixel. E.g.
		 * [0] 40, [1] 50 and tilt 0.5 give 45.
		 */
		public final int[] doFastPerspective(int w, int h, int[] pixels, float tilt)
		{
			int index = 0;

			for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				// original translated x, y
				int translateOrg = y * w + x;

				float xy0;
				if (tilt > 0)
				{
					float f = m_HyperbolaMatrix[0][translateOrg];
					float f1 = (m_HyperbolaMatrix[0][translateOrg] -
						m_HyperbolaMatrix[1][translateOrg]);

					m_temp = tilt;

					xy0 = f - (f1 * tilt);
				}
				else if (tilt < 0)
				{
					xy0 = m_HyperbolaMatrix[0][translateOrg] -
						((m_HyperbolaMatrix[0][translateOrg] -
						m_HyperbolaMatrix[2][translateOrg]) * (m_temp = -tilt));
				}
				else
					xy0 = m_HyperbolaMatrix[0][translateOrg];

				float xy1 = m_HyperbolaMatrix[3][translateOrg];

				// calc actual pixel position of slide image
				translateOrg = ((int) xy1 * w + ((int)xy0));

				m_PixelBuffer[index++] = pixels[translateOrg];
			}

			return(m_PixelBuffer);
		}

		// bilinear interpolated tranformation
		public final int[] doPerspective(int w, int h, int[] pixels, float tilt)
		{
            m_temp = tilt;

			// Same table blend as doFastPerspective, then a mix of the four pixels around the
			// fractional source position.
			for (int y = 0, index = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				// original translated x, y
				int translateOrg = y * w + x;

				float xy0;
				if (tilt < 0)
				{
					xy0 = m_HyperbolaMatrix[0][translateOrg] -
					((m_HyperbolaMatrix[0][translateOrg] -
					  m_HyperbolaMatrix[2][translateOrg]) * -tilt);
				}
				else if (tilt > 0)
				{
					xy0 = m_HyperbolaMatrix[0][translateOrg] -
					((m_HyperbolaMatrix[0][translateOrg] -
					  m_HyperbolaMatrix[1][translateOrg]) * tilt);
				}
				else
					xy0 = m_HyperbolaMatrix[0][translateOrg];

				float xy1 = m_HyperbolaMatrix[3][translateOrg];

				// calculate actual pixel position of slide image
				translateOrg = ((int) xy1 * w + ((int)xy0));
				// translateOrg1 is the pixel one row down and one column right; translateOrg1 - 1
				// is the pixel directly below.
				int translateOrg1 = (((int) xy1 + 1) * w + ((int)xy0) + 1);

				// skip interpolation when a neighbour falls outside the buffer
				boolean cannotInterpolate = false;
				// Bounds are checked against m_SubImagePixel, the slide buffer that pixels
				// normally is.
				if ((translateOrg < 0 || translateOrg >= m_SubImagePixel.length) ||
					(translateOrg + 1 < 0 || translateOrg + 1 >= m_SubImagePixel.length) ||
					(translateOrg1 < -1 || translateOrg1 >= m_SubImagePixel.length) ||
					(translateOrg1 - 1 < 0 || translateOrg1 - 1 >= m_SubImagePixel.length))
					cannotInterpolate = true;

				// calculate the relative percentages within one individual pixel
				float deltaX = xy0 - (int)xy0;
				float deltaY = xy1 - (int)xy1;

				if ((deltaX != 0 || deltaY != 0) && !cannotInterpolate)
				{
					float A = deltaX, B = deltaY,
						  C = 1 - deltaX, D = 1 - deltaY;

					int C0 = pixels[translateOrg];
					int C1 = pixels[translateOrg + 1];
					int C2 = pixels[translateOrg1];
					int C3 = pixels[translateOrg1 - 1];

					// bilinear formula, for a smoother effect
					C0 = (C0 & 0xffffff);
					// Alpha is masked off before shifting so red carries no alpha bits; the output
					// pixel gets alpha 0xff.
					int r0 = C0 >> 16;
					int g0 = (C0 >> 8)  & 0xff;
					int b0 = C0 & 0xff;

					C1 = (C1 & 0xffffff);
					int r1 = C1 >> 16;
					int g1 = (C1 >> 8)  & 0xff;
					int b1 = C1 & 0xff;

					C2 = (C2 & 0xffffff);
					int r2 = C2 >> 16;
					int g2 = (C2 >> 8)  & 0xff;
					int b2 = C2 & 0xff;

					C3 = (C3 & 0xffffff);
					int r3 = C3 >> 16;
					int g3 = (C3 >> 8)  & 0xff;
					int b3 = C3 & 0xff;

					// Weights are (1-dx)(1-dy) for the pixel, dx(1-dy) right, dx*dy below-right
					// and (1-dx)dy below. E.g. dx 0.25, dy 0.5 and reds 200, 100, 100, 200 give
					// 75+12.5+12.5+75 = 175.
					int r = (int)(r0 * C * D + r1 * A * D + r2 * A * B + r3 * C * B);
					int g = (int)(g0 * C * D + g1 * A * D + g2 * A * B + g3 * C * B);
					int b = (int)(b0 * C * D + b1 * A * D + b2 * A * B + b3 * C * B);

					// copy pixel
					m_PixelBuffer[index++] =
						(0xff000000 + (r << 16) + (g << 8) + b);
				}
				else
					m_PixelBuffer[index++] = pixels[translateOrg];
			}

			return(m_PixelBuffer);
		}

		public float[] GetImageCord(int x, int y)
		{
			int xt = -1;
			int yt = -1;
			int ytrans = 0;
			int xtrans = 0;
			int quad = 0;

			int halfWidth = m_ImgHalfWidth;
			int halfHeight = m_ImgHalfHeight;

			if ( x <= halfWidth && y <= halfHeight)
			{
				// 2nd quad of its functional form
				xt = halfWidth - x;
				yt = halfHeight - y;
			}
			else if (x > halfWidth && y <= halfHeight)
			{
				// 1st quad of its functional form
				xt = x - halfWidth;
				yt = halfHeight - y;
				xtrans = halfWidth;
			}
			else if (x <= halfWidth && y > halfHeight)
			{
				// 3rd quad of its functional form
				quad = 3;
				xt = halfWidth - x;
				yt = y - halfHeight;
				ytrans = halfHeight;
			}
			else if (x > halfWidth && y >= halfHeight)
			{
				// 4th quad of its functional form
				quad = 4;
				xt = x - halfWidth;
				yt = y - halfHeight;
				ytrans = halfHeight;
				xtrans = halfWidth;
			}

			int linear = yt * (halfWidth + 1) + xt;
			float xy1 = m_HyperbolaInstance[linear];

            if (ytrans == 0)
                xy1 = halfHeight - xy1;
            else
            {
                if (xy1 < 0)
                    xy1 = -xy1;

                xy1 += ytrans;
            }

            float xy0 = x;

			float[] xy = new float[2];
			xy[0] = xy0;
			xy[1] = xy1;
			return(xy);
		}

		private int[] indexToXY(int pos, int width)
        {
            int[] ret = new int[2];

            ret[1] = (pos / width) - 1;
            ret[0] = (pos  % width);

            return(ret);
        }

        private int xyToIndex(int x, int y, int width)
        {
            return( y*width +x);
        }

        private float hyperbolaFunction(float x, float y, int h)
        {
            float hyperInstance = 0.00102f * x*x + h;
            hyperInstance = h*y / hyperInstance;
            return(hyperInstance);
        }

        /**
         * Strength of the row-dependent narrowing in computeX1 and computeX2.
         */
        private float m_Factor = .6f;

        private float computeX1(float x, float y, int h)
        {
            float hyperInstance = m_Factor * x + h;
            hyperInstance = h*y / hyperInstance;
            return(hyperInstance);
        }

        private float computeX2(float x, float y, int h, int w)
        {
            int c = (int)(m_Factor * w + h);
            float hyperInstance = -m_Factor * x + c;
            hyperInstance = h*y / hyperInstance;
            return(hyperInstance);
        }

		private float[] xyOffset(float dx, float dy, float x, float y)
        {
            float[] xy = new float[2];
            xy[0] = x -  dx * m_ImgHalfWidth;
            xy[1] = y -  dy * m_ImgHalfHeight;
            return(xy);
        }
	}
}
