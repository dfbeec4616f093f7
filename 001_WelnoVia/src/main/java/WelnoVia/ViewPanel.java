/*
 * Shows a horizontal strip of image thumbnails with hover and selection outlines, and keeps the
 * offsets used to stitch neighbouring images. thumbData is a flat list read in groups of three (a
 * path, its thumbnail bytes, then its Rectangle), and each repaint rewrites those rectangles in
 * place, so the hit test in findThumbIndex depends on the last layout drawn. m_hPts maps an image
 * path to its offset from the image before it, in full-image pixels; SetStitchPos fills it from a
 * StitchPanel, and drawing scales it down to thumbnail size. Painting goes through an offscreen
 * image, then the hover outline, then the selection outline.
 */
package WelnoVia;

import Utils.AppJPanel;
import Utils.FileIOUtil;
import Utils.SwingAppUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewPanel extends AppJPanel
{
    /**
     * Image paths in strip order; an index here is the index used by m_SelIndex, m_HighliteIndex
     * and the next-image pairing in SetStitchPos.
     */
    private java.util.Vector imagePaths; 
    /**
     * Flat list where each path is followed by its thumbnail bytes at +1 and its Rectangle at +2;
     * every lookup finds the path with indexOf and reads relative to it.
     */
    private java.util.Vector thumbData;
    /**
     * Offset of each image from the one before it, keyed by path, in full-size image pixels; a
     * missing entry counts as (0,0).
     */
    public java.util.Hashtable m_hPts = new java.util.Hashtable();      
    
    public ViewPanel( java.util.Vector imgs, java.util.Vector thumbs) {
       
        imagePaths = imgs;
        thumbData = thumbs;
 
        // preferredSize and margin are already set here, because field initializers run before the
        // constructor body even though they are declared below it.
        setPreferredSize( preferredSize );
        this.setDoubleBuffered( true );
    }
	private int margin=0;
    private Dimension preferredSize = new Dimension( 1600, 80+margin*2 );
    
    private BufferedImage buffer;
       
    public void drawThumbNails(){
        this.repaint();
    }
    
    /**
     * Lays thumbnails left to right: each one after the first goes at the previous thumbnail's
     * right edge and top plus its scaled offset. Example: with Main.m_thumbheight 80 and
     * StitchPanel.m_HeightImg 800, k is 0.1, so an offset of (-300, 20) after a 100-wide thumbnail
     * at (0,0) places the next one at (70, 2).
     */
    public void drawThumbNails(Graphics g)
    {        
        // Nothing is drawn until both lists have content.
        if (thumbData.size() == 0 || imagePaths.size()==0) return;                
         
        int posx = 0, posy = 0;
         
        for (int i = 0; i < imagePaths.size(); i++) 
        {
            String path = imagePaths.elementAt(i).toString();
            try
            {
                int indexThumb=thumbData.indexOf ( path);
                ImageIcon icon = new ImageIcon((byte[])thumbData.get(indexThumb+1));                                            
                // This is the Rectangle stored in thumbData, so the position set below persists
                // and is what findThumbIndex and drawHighlight later read.
                Rectangle rect = (Rectangle)thumbData.get(indexThumb+2);
                
                // The first thumbnail keeps its stored position; any offset stored for it is not
                // used here.
                if (i>0)
                {                
                    Point pt= (Point) m_hPts.get(path);
                    if (pt==null) 
                    {
                        pt=new Point();
                    }  
                    float k = ((float)Main.m_thumbheight)/(float)(StitchPanel.m_HeightImg);                     
                    rect.setLocation((int)(pt.x * k)+posx, (int)(pt.y *k)+posy);                    
                }
 
                                               
                // A coordinate of exactly 0, whether stored or computed from the offset, is
                // replaced by the running position.
                if (rect.x==0) rect.x=posx;
                if (rect.y==0) rect.y=posy; 
                                            
                g.drawImage(icon.getImage(), 
                            rect.x+margin, rect.y+margin, rect.width, rect.height, this);
                g.setColor(Color.gray); 
               
                g.drawRect(rect.x, rect.y, rect.width, rect.height);                                               
                // The next thumbnail starts from this one's right edge and shares its top, so
                // vertical offsets accumulate along the strip.
                posx = rect.x + rect.width + margin;
                posy = rect.y;                                            
            }// End try                        
            catch (Exception ex)
            {
                // A failure on one image is printed and the loop goes on, keeping posx and posy
                // from the last image drawn.
                System.out.println( ex.toString());
            }  // End catch               
        } 
    }
    
    /**
     * Outlines one thumbnail with a 2-pixel stroke at its last laid-out rectangle; any lookup
     * failure just skips the outline.
     */
    private void drawHighlight(Graphics g, int index, java.awt.Color color)
    {
        try
        {
            int indexThumb=thumbData.indexOf ( imagePaths.elementAt(index));            
            Rectangle rect = (Rectangle)thumbData.get(indexThumb+2);
            g.setColor(color);
            BasicStroke wideStroke = new BasicStroke(2.0f); 
            ((Graphics2D)g).setStroke(wideStroke);
            ((Graphics2D)g).drawRect(rect.x+margin, rect.y+margin, rect.width, rect.height);                    
        }
        catch(Exception e)
        {}
    }
    /**
     * Renders the whole strip into a fresh image the size of the panel and copies it in one call;
     * the selection outline is drawn after the hover outline, so blue shows when both mark the
     * same thumbnail.
     */
    public void paint(Graphics g) {
        if (imagePaths== null ||imagePaths.size()==0) 
		{
			// With no images the panel is only cleared.
			g.clearRect(0, 0, this.getWidth(), this.getHeight());
			return;
		}
        BufferedImage bi =  new BufferedImage(this.getWidth(), 
                                         this.getHeight(), 
                                         BufferedImage.TYPE_INT_RGB);   
                                       
        Graphics gtemp = bi.getGraphics();

        drawThumbNails(gtemp);        
        
        if (-1 != m_HighliteIndex)
            drawHighlight(gtemp, m_HighliteIndex, Color.yellow);
        
        if (-1 != m_SelIndex)
            drawHighlight(gtemp, m_SelIndex, Color.blue);        
        gtemp.dispose();
        g.drawImage(bi, 0, 0, this);
        bi = null;
    }
         
     public void mouseDragged(MouseEvent e) {
       
    }
   
    /**
     * -1 means nothing selected; m_HighliteIndex uses -1 for no thumbnail under the pointer.
     */
    public int m_SelIndex=-1;  
    public int m_HighliteIndex=-1;  
    /**
     * Hit test on the rectangles left by the last drawThumbNails pass. Scanning from the last
     * image back means that where thumbnails overlap, the one drawn last, on top, is chosen.
     */
    private int findThumbIndex(Point pt)
    {                                                                                                                                 
        for (int i = imagePaths.size()-1; i >= 0; i--) 
        { 
            
            String path = imagePaths.elementAt(i).toString();                        
            
            int indexThumb=thumbData.indexOf ( path);
             
            // A path without thumbnail data ends the whole search with -1 instead of checking the
            // remaining images.
            if (indexThumb==-1)
                  return -1;   //Not found this image in thumndata.
                                                                                                                         
            try
            {    
                Rectangle rect = (Rectangle)thumbData.get(indexThumb+2);        
                if (rect.contains(pt)) return i;   // Found this thumnail             
            }
            catch( Exception ex)
            {              
                 return -1;
            }            
        }  
        return -1; //Not found this thumnail
    }
    
    
    /**
     * Clears hover and selection and scrolls back to the start; the cast assumes the panel sits in
     * a JScrollPane's viewport.
     */
    public void ResetPanel()
    {
        m_HighliteIndex=-1;
        m_SelIndex=-1;
        ((javax.swing.JScrollPane)this.getParent().getParent()).getHorizontalScrollBar().setValue(0);
        
    }
    
    public void mouseMoved(MouseEvent e) 
    {        
        int index=findThumbIndex(e.getPoint());                   
        // Repaints only when the pointer moves to a different thumbnail or off all of them, so
        // motion within one thumbnail does not redraw the strip.
        if (m_HighliteIndex != index)
            this.drawThumbNails();
        m_HighliteIndex=index;        
    }
    
     
    public void mouseExited(MouseEvent e)
    {        
        m_HighliteIndex=-1;
        this.drawThumbNails();
    }
    
 
    /**
     * Main.m_This.UpdateImageList is called only when the selection actually changes; envisible
     * then scrolls the strip so the thumbnail is in view.
     */
    public void SetSelectImage(int index, boolean envisible)
    {      
        if (m_SelIndex!=index)
        {               
            Main.m_This.UpdateImageList(index);                
            drawThumbNails(); 
        }
        m_SelIndex=index;
        if (envisible) EnsureVisibleIndex(index);        
    }
    
    
    /**
     * A click on empty space selects -1, clearing the selection; a double click opens the manual
     * overlap dialog for the selected image and the one after it.
     */
    public void mouseClicked(MouseEvent e) {
        int index=findThumbIndex(e.getPoint());                               
        
        SetSelectImage(index,false);   
         
        if(e.getClickCount()>1)
        {
            try
            {
                SetStitchPos(m_SelIndex, true);                 
            }
            catch( Exception ex)  { ex.printStackTrace(); }
        }
       
    }
     
    
    /**
     * Lets the user adjust the overlap in sp; only the first option, Ok, calls SetLocation and
     * stores pt under the second image's path. The wrapping panel registers itself with
     * Main.m_This as the focus component while shown and unregisters when removed.
     */
    private void showManualOverlapDialog(final StitchPanel sp, final String imgpath1, final Point pt)
    {
        String[] options= {"Ok","Cancel"};                        
        JScrollPane jscroll = new JScrollPane(sp);
        jscroll.setPreferredSize(new Dimension(500,StitchPanel.m_HeightThis+ 24));
        JPanel jp= new JPanel( new BorderLayout(10,0))
        {
            public void addNotify()
            {
                Main.m_This.SetFocusComp(this);
                super.addNotify();
            }
            public void removeNotify()
            {
                Main.m_This.RemoveFocusComp();
                super.removeNotify();
            }
        };
        JButton jb= new JButton("Find OverLap");
        // The button's action is handled by sp itself.
        jb.addActionListener(sp);
        jp.add(jb, BorderLayout.NORTH);
        jp.add(jscroll);
        
        if (0== SwingAppUtil.DialogOption(Main.m_This, jp, "Manual Set Overlap", JOptionPane.INFORMATION_MESSAGE,options))
        {                       
            sp.SetLocation();    
            m_hPts.put(imgpath1, pt);                                            
        }
        jp=null;
        jscroll=null;
    }
    
    /**
     * Zeroes the stored Point in place, so every holder of the same Point sees the reset; an image
     * with no entry stays without one.
     */
    public void ResetOverLapPos(Object obj)
    {
        Point pt= (Point) m_hPts.get(obj);
        if (pt != null) pt.setLocation(0,0);
    }
    
    /**
     * Works out the offset of the image after index relative to image index and stores it under
     * that next image's path, the key drawThumbNails reads. bdisplay true lets the user set it in
     * a dialog; false runs FindOverLap directly.
     */
    public void SetStitchPos(int index, boolean bdisplay)  throws Exception
    {
        if ( index ==-1 )
            return;
            
        int index1=index+1;
                                                                                             
        // The last image pairs with the first. Example: with 5 images, index 4 pairs with image 0.
        if ( index1 >= imagePaths.size()) index1=0;                                                       
                
        String imgpath1=imagePaths.get(index1).toString();
                           
        Point pt= (Point) m_hPts.get(imgpath1);
        if (pt==null) pt=new Point();
        
        // Both full image files are read from disk on each call, not the thumbnails.
        StitchPanel sp=new StitchPanel(new ImageIcon(FileIOUtil.ReadBinFile(imagePaths.get(index).toString())),
                                        new ImageIcon(FileIOUtil.ReadBinFile(imgpath1)),
                                        pt);                  
        if (bdisplay)
        {
            showManualOverlapDialog(sp, imgpath1, pt);            
        }
        else
        {
            sp.FindOverLap();
            sp.SetLocation();    
            m_hPts.put(imgpath1, pt);							                            
        }  
		// CleanUp runs after either branch, before the panel is dropped.
		sp.CleanUp();
        sp=null;
        System.gc();       
    }
  
    /**
     * Scrolls so the right edge of thumbnail index sits two thirds of the way across the visible
     * width, rebuilding that edge by summing thumbnail widths and scaled x offsets.
     */
    public void EnsureVisibleIndex(int index)
    {
        // An index outside the list, including -1, does nothing.
        if (index <0 || index >= imagePaths.size())
            return;
        
        int posx = 0;
        Rectangle rect;
        Point pt;        
        Object path;
        int j;
        // offsets scaled to the thumbnails, and none before the first, as drawThumbNails places them
        float k = ((float)Main.m_thumbheight)/(float)(StitchPanel.m_HeightImg);
        
        for (int i = 0; i <=index; i++) 
        {
            path = imagePaths.get(i);                            
            j=thumbData.indexOf(path);           
            rect = (Rectangle)thumbData.get(j+2);                    
            pt= (Point)m_hPts.get(path);       
             
            if (pt==null) 
            {
                pt=new Point();
            }     
            posx += (i > 0 ? (int)(pt.x * k) : 0) + rect.width;             
         }     
                
        // Example: with k 0.1, thumbnails 100 wide and an offset x of -300 on image 1, index 1
        // gives posx 100 + (-30 + 100) = 170; a viewport 300 wide gives pos 170 - 200 = -30.
        int pos=posx-getParent().getWidth()*2/3;
                                      
        SetScrollPos(pos);
        drawThumbNails(); 
    }
    
    /**
     * Assumes the same viewport-in-JScrollPane nesting as ResetPanel.
     */
    public void SetScrollPos(int pos)
    {
        ((javax.swing.JScrollPane)this.getParent().getParent()).getHorizontalScrollBar().setValue(pos);
    }   
 
}
