/*
 * Holds the viewer's shared state in static fields: the newest instance, the four panels, the
 * label font and the colour preferences, so other classes reach them through the class name.
 * initPanels builds the panels and then loads the toolbar images, and loadImageSizes blocks until
 * each of those images has loaded through BasePanel.GetImageSize. LoadImage fetches an image from
 * a URL or a local path and waits for it with a MediaTracker. ScaleImage shrinks an image whose
 * pixel count exceeds a limit, and two static helpers read pixels into an array and split a
 * semicolon-separated file list.
 */
package BrilaDex;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.StringTokenizer;

public class BrilaDexApplet extends Panel
{
	//Construct the applet
	public static String m_Url;
	/**
	 * Set by the constructor to the newest instance; panels call through it to reach the toolbar
	 * images, so an instance must exist before any panel draws its toolbar.
	 */
	public static BrilaDexApplet m_BrilaDexApplet = null;
	public BrilaDexApplet()
	{
		m_BrilaDexApplet = this;
	}
	/**
	 * Colours read directly by the panels when drawing tooltips, the toolbar highlight and
	 * thumbnail outlines.
	 */
	static class Preferences
	{
		public static Color m_BackColor = SystemColor.white;
		public static Color m_ForeColor = Color.blue;
	}
	
	public static Font m_LabelFont = new Font("Time Roman", Font.BOLD, 12);
	
	//Tool bar buttons
	public Image m_Zoom;
	public Image m_PanLeft;
	public Image m_PanRight;
	public Image m_PanUp;
	public Image m_PanDown;
	public Image m_ZoomIn;
	public Image m_ZoomOut;
	public Image m_Pause;
	public Image m_Play;
	public Image m_MView;
	
	public static RotatingPanel m_RotatingPanel;
	public static SlidePanel m_SlidePanel;
	public static SlideShowPanel m_SlideShowPanel;
	public static DetailPanel m_DetailPanel;

	private final String notLoad = "NotLoad";
	/**
	 * Waits on each toolbar image in turn so they are loaded before drawing; a null image such as
	 * an unset m_Zoom yields an empty Dimension instead of an error.
	 */
	private void loadImageSizes()
	{
		try
		{
			BasePanel.GetImageSize(m_Zoom, this);
			BasePanel.GetImageSize(m_PanLeft, this);
			BasePanel.GetImageSize(m_PanRight, this);
			BasePanel.GetImageSize(m_PanUp, this);
			BasePanel.GetImageSize(m_PanDown, this);
			BasePanel.GetImageSize(m_ZoomIn, this);
			BasePanel.GetImageSize(m_ZoomOut, this);
			BasePanel.GetImageSize(m_Pause, this);
			BasePanel.GetImageSize(m_Play, this);
			BasePanel.GetImageSize(m_MView, this);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
   /**
    * The relative path is resolved against the BrilaDex package through the class's resource
    * lookup, so names like img/toolLeft.gif are found beside the class files.
    */
   private static Image loadResourceImage( String thumb )
   {
      return Toolkit.getDefaultToolkit().getImage( BrilaDexApplet.class.getResource( thumb ));
   }
	
	public void GetToolButtons() throws Exception
	{
		m_PanLeft = loadResourceImage("img/toolLeft.gif");
		m_PanRight = loadResourceImage("img/toolRight.gif");
		m_PanUp = loadResourceImage("img/toolUp.gif");
		m_PanDown = loadResourceImage("img/toolDown.gif");
		m_ZoomIn = loadResourceImage("img/toolZoomIn.gif");
		m_ZoomOut = loadResourceImage("img/toolZoomOut.gif");
		m_Pause = loadResourceImage("img/toolPause.gif");
		m_Play = loadResourceImage("img/toolPlay.gif");
		m_MView = loadResourceImage("img/toolMView.gif");
	}

	/**
	 * Returns img unchanged when width times height is within maxArray; otherwise draws it into a
	 * new off-screen image of the size from GetScaleFitDim, keeping the aspect ratio at about
	 * maxArray pixels, e.g. 1000x800 with maxArray 200000 becomes 500x400.
	 */
	public Image ScaleImage(Image img, int maxArray)throws Exception
	{
		Image imgScale=img;
		Dimension dim = RotatingPanel.GetImageSize(img, this);
		int arraySize = dim.width * dim.height;
	
		//test to make sure that the image size is OK
		if(arraySize > maxArray)
		{
			System.out.println(maxArray);
			Dimension scalefit = BasePanel.GetScaleFitDim(maxArray, dim.width, dim.height);
			imgScale = m_BrilaDexApplet.createImage(scalefit.width, scalefit.height);
			Graphics g = imgScale.getGraphics();
			g.drawImage(img, 0, 0, scalefit.width, scalefit.height, this);
			g.dispose();
		}
		return imgScale;
	}
	
	/**
	 * Backslashes become slashes in both cases; for remote URLs each run of spaces becomes %20,
	 * e.g. "a b  c.jpg" becomes "a%20b%20c.jpg", and an empty URL leaves no token so nextElement
	 * throws. Blocks until the image finishes loading or fails.
	 */
	public Image LoadImage(Applet applet, String url, boolean bLocal)throws Exception
	{
		url = url.replace('\\', '/').trim();
		if(!bLocal)
		{
			String u = "";
			StringTokenizer st = new StringTokenizer(url, " ");
			int count = st.countTokens();
			for(int i=0; i <count-1; i++)
			{
				u += String.valueOf(st.nextElement()) + "%20";
			}
			url = u + (String)st.nextElement();
		}
		Image img = null;
		MediaTracker tracker=new MediaTracker(applet);
		if(!bLocal)
		{
			URL Url = new URL(url);
			img = Toolkit.getDefaultToolkit().getImage(Url);
		}
		else
		{
			img = Toolkit.getDefaultToolkit().getImage(url);
		}
	
		tracker.addImage(img,0);
		tracker.waitForID(0);
		return img;
	}
	
	/**
	 * The panels are created before the toolbar images are loaded and measured on this instance.
	 */
	private void initPanels()throws Exception
	{
		m_RotatingPanel = new RotatingPanel();
		m_SlidePanel = new SlidePanel();
		m_SlideShowPanel = new SlideShowPanel();
		m_DetailPanel = new DetailPanel();
		GetToolButtons();
		loadImageSizes();
	}
	
	/**
	 * Fills pixels with the w-by-h region starting at (x,y), row after row of w ints, so the array
	 * needs at least w*h entries; returns null on any failure, including interruption.
	 */
	public static int[] GetImagePixels(int[] pixels, Image img, int x, int y, int w, int h)
	{
		try
		{
			PixelGrabber pg=new PixelGrabber(img, x, y, w, h, pixels, 0, w);
			pg.grabPixels();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
		return pixels;
	}
	
	/**
	 * StringTokenizer drops empty segments, so "a;;b" gives two names and an empty string gives an
	 * empty array.
	 */
	public static String []GetFileList(String flist)
	{
		StringTokenizer st = new StringTokenizer(flist, ";");
		int tokenCount = st.countTokens();
		String[] sRet = new String[tokenCount];
		for(int i=0; i < tokenCount; i++)
		{
			sRet[i] = (String)st.nextElement();
		}
		return sRet;
	}

}
