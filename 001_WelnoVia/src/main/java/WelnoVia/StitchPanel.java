/*
 * Shows two photos side by side so the right one can be aligned onto the left, either by hand or
 * by an automatic overlap search. The constructor scales both images to a common height and builds
 * leftRect and rightRect. Mouse drags and arrow keys then move rightRect, and paint draws the
 * right image half-transparent over the left. actionPerformed runs FindOverLap, which edge-filters
 * both images, picks a patch of bright edge pixels in the right image, slides it over a band of
 * the left image and moves rightRect to the best-scoring spot. SetLocation writes the final offset
 * back into the Point passed to the constructor.
 */
package WelnoVia;

import Utils.AppJPanel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Registered as a global key dispatcher, so the arrow keys move the right image whichever
 * component has focus.
 */
public class StitchPanel extends AppJPanel implements KeyEventDispatcher {
    /**
     * Same Point object the constructor received; SetLocation changes it in place, so the caller
     * sees the result.
     */
    private Point location;
    /**
     * Scaled copies of the icons at display size; both painting and the overlap search read these.
     */
    private BufferedImage leftImage,rightImage;
    /**
     * Runs the automatic alignment; any exception is printed and rightRect keeps its previous
     * place.
     */
    public void actionPerformed ( ActionEvent ae ) {
        try {
            setDoubleBuffered(true);
            FindOverLap();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Drops the scaled images so they can be collected, and disposes the debug window if one
     * exists.
     */
    public void CleanUp()
    {
        leftImage = null;
        rightImage = null;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
        if ( debugFrame != null )
            debugFrame.dispose();
        debugFrame = null;
    }

    /**
     * Moves rightRect by pt; used to apply the starting offset given to the constructor.
     */
    private void shiftRight ( Point pt ) {
        int x = rightRect.x + pt.x;
        int y = rightRect.y + pt.y;
        rightRect.setLocation(x,y);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        processKeyEvent(e);
        if ( e.getID() == KeyEvent.KEY_PRESSED ) {
            switch ( e.getKeyCode() ) {
                case KeyEvent.VK_UP:
                    rightRect.y--;
                    break;
                case KeyEvent.VK_DOWN:
                    rightRect.y++;
                    break;
                case KeyEvent.VK_LEFT:
                    rightRect.x--;
                    break;
                case KeyEvent.VK_RIGHT:
                    rightRect.x++;
                    break;
            }
            repaint();
        }
        return false;
    }

    /**
     * Scales each icon to m_HeightImg pixels tall while keeping its aspect ratio, e.g. a 640x480
     * icon at height 240 gives k 0.5 and width 320. Both rectangles sit at y (400 - 240) / 2 = 80,
     * with the right one at the left's right edge shifted by pt, as SetLocation measures it.
     */
    public StitchPanel(ImageIcon leftIcon,ImageIcon rightIcon,Point pt) {
        KeyboardFocusManager manager = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventDispatcher(this);

        if ( debugFrame != null ) {
            debugFrame.setSize(600,480);
            debugFrame.setVisible(true);
        }
        double k = (double)m_HeightImg / leftIcon.getIconHeight();
        int w0 = (int)(k * leftIcon.getIconWidth());
        k = (double)m_HeightImg / rightIcon.getIconHeight();
        int w1 = (int)(k * rightIcon.getIconWidth());
        setPreferredSize(new Dimension(w0 + w1,m_HeightThis));

        int y = (m_HeightThis - m_HeightImg) / 2;
        leftRect = new Rectangle(0,y,w0,m_HeightImg);
        rightRect = new Rectangle(leftRect.width,y,w1,m_HeightImg);
        location = pt;
        shiftRight(pt);

        // Draws each icon once into an RGB buffer of the scaled size, so painting and the edge
        // search work on fixed-size pixel data.
        leftImage = new BufferedImage(leftRect.width,leftRect.height,
                                BufferedImage.TYPE_INT_RGB);
        leftImage.createGraphics().drawImage(leftIcon.getImage(),
                                0,0,leftRect.width,leftRect.height,this);
        rightImage = new BufferedImage(rightRect.width,rightRect.height,
                                BufferedImage.TYPE_INT_RGB);
        rightImage.createGraphics().drawImage(rightIcon.getImage(),
                                0,0,rightRect.width,rightRect.height,this);
    }

    /**
     * Static, so all panels share these values; since the constructor reads them, a change only
     * affects panels built afterwards.
     */
    public static int m_HeightImg = 240;
    public static int m_HeightThis = 400;

    /**
     * Where each scaled image is drawn in panel coordinates; rightRect is the one the user and
     * FindOverLap move.
     */
    private Rectangle leftRect = new Rectangle();
    private Rectangle rightRect = new Rectangle();
    /**
     * Last mouse position during a drag, or null when the press was outside rightRect.
     */
    private Point dragPoint;

    @Override
    public void paint(Graphics g) {
        BufferedImage bi = new BufferedImage(getWidth(),getHeight(),
                                        BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bi.createGraphics();

        // draw first image opaque
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.drawImage(leftImage,leftRect.x,leftRect.y,this);

        // use 50% alpha composite to draw second image
        g2d.setComposite(
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.drawImage(rightImage,rightRect.x,rightRect.y,this);
        // The cyan frame marks the right image's bounds even where the image is faint.
        g2d.setColor(Color.cyan);
        g2d.drawRect(rightRect.x,rightRect.y,rightRect.width,rightRect.height);

        g.drawImage(bi,0,0,this);
        bi = null;
        g.setColor(Color.cyan);
        // The instruction lines are drawn straight onto g after the copy, 16 pixels apart at the
        // bottom edge.
        int y = getHeight() - 2;
        g.drawString("Click & drag the right image to the correct overlap position.",
                        10,y - 16);
        g.drawString("Use keypad up-down-right-left for one pixel move.",10,y);
    }

    /**
     * A drag only starts when the press lands inside rightRect; otherwise dragPoint is cleared so
     * mouseDragged ignores the motion.
     */
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        if ( rightRect.contains(pt) ) {
            dragPoint = pt;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else {
            dragPoint = null;
        }
    }

    public void mouseReleased(MouseEvent e) {
        dragPoint = null;
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Moves rightRect by the change since the previous event, not since the press, e.g. going from
     * (400,150) to (405,148) shifts it by +5,-2.
     */
    public void mouseDragged ( MouseEvent e ) {
        if ( dragPoint == null )
            return;
        Point pt = e.getPoint();
        int dx = pt.x - dragPoint.x;
        int dy = pt.y - dragPoint.y;
        dragPoint = pt;
        rightRect.setLocation(rightRect.x + dx,rightRect.y + dy);
        repaint();
    }

    /**
     * Stores rightRect's position relative to the left image's top-right corner, e.g. left at
     * (0,80) and 320 wide with right at (300,90) gives (-20,10).
     */
    public void SetLocation()
    {
        int x = (leftRect.x + leftRect.width);
        int y = leftRect.y;
        Point pt = rightRect.getLocation();
        location.setLocation(pt.x - x,pt.y - y);
    }

    /**
     * Returns row-major indices y*w+x of pixels whose brightness exceeds c. r, g and b all take
     * the pixel's low byte, so brightness is that byte over 255: a byte of 200 gives about 0.78
     * and is kept when c is 0.75. Columns are visited outermost, so the indices are not in
     * ascending order.
     */
    public static int[] GetWhite1(BufferedImage image,float c)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        // Sized for the case where every pixel qualifies; the result is trimmed to the count
        // found.
        int[] A = new int[w * h ];
        int index = 0;
        for ( int x = 0; x < w ; x++ )
        {
            for ( int y = 0 ;  y < h ; y++ ) {
                int pixel = image.getRGB(x,y);
                int r = pixel & 0xFF;
                int g = pixel & 0xFF;
                int b = pixel & 0xFF;
                float[] hsb = new float[3];
                Color.RGBtoHSB(r, g, b, hsb);
                if (hsb[2] > c)
                {
                    int trans = y * w + x;
                    A[index++] = trans;
                }
            }
        }
        int[] AWhite = new int[index];
        System.arraycopy(A, 0, AWhite, 0, AWhite.length);
        return AWhite;
    }

    /**
     * Same test as GetWhite1, but the indices are positions in the array Main.GetRGBData returns.
     */
    public int[] GetWhite(BufferedImage image,float c)
    {
        int[] A = new int[image.getWidth() * image.getHeight()];
        int index = 0;
        int[] RGB = Main.GetRGBData(image);
        for (int i = 0; i < RGB.length; i++)
        {
            int r = (RGB[i]) & 0x00FF;
            int g = (RGB[i]) & 0x00FF;
            int b = (RGB[i]) & 0x00FF;
            float[] hsb = new float[3];
            Color.RGBtoHSB(r, g, b, hsb);
            if (hsb[2] > c)
            {
                A[index++] = i;
            }
        }
        int[] AWhite = new int[index];
        System.arraycopy(A, 0, AWhite, 0, AWhite.length);
        return AWhite;
    }

    /**
     * For each column x, A[x] lists the rows whose brightness exceeds c, in ascending order; an
     * empty column gives a zero-length array, never null. count must have at least one slot and
     * receives the total number of bright pixels.
     */
    public static int[][] GetWhiteXLayout ( BufferedImage image, float c, int[]count ) {
        int whiteCount = 0;
        int w = image.getWidth();
        int h = image.getHeight();
        int[][] A = new int[w][];

        for ( int x = 0; x < w ; x++ ) {
            int[]rgb = new int[h];
            // index is the last filled slot, so index + 1 is the column's count.
            int index = -1;
            for ( int y = 0 ;  y < h ; y++ ) {
                int pixel = image.getRGB(x,y);
                int r = pixel & 0xFF;
                int g = pixel & 0xFF;
                int b = pixel & 0xFF;
                float[] hsb = new float[3];
                Color.RGBtoHSB(r, g, b, hsb);
                if (hsb[2] > c) {
                    index++;
                    rgb[index] = y;
                    whiteCount++;
                }
            }
            A[x] = new int[index + 1];
            if ( A[x].length > 0 )
                System.arraycopy(rgb,0,A[x],0,A[x].length);
        }
        count[0] = whiteCount;
        return A;
    }

    /**
     * Brightness drop per retry, and the fraction of pixels that must count as white before a
     * threshold is accepted.
     */
    private float thresholdStep = .05f;
    private float minWhitePercent = .025f;
    private float levelRatio = .6f;

    /**
     * Lowers the threshold from 1 in steps of 0.05 until at least 2.5% of the image is bright, and
     * returns that layout. The first pass at 1 never matches, because brightness cannot exceed 1.
     * If no threshold reaches the target, the layout from the last and lowest threshold is
     * returned.
     */
    private int[][] getWhiteColumns ( BufferedImage bi ) {
        int[][] white = null;
        int totalPixel = bi.getWidth() * bi.getHeight();
        float lastWhiteCount = 0;
        int[][] lastWhite = null;
        int[]count = new int[1];
        float whitePercent = 0;
        for ( float i = 1; i > 0 && whitePercent < minWhitePercent ; i-=thresholdStep ) {
            white = GetWhiteXLayout ( bi, i, count);
            whitePercent = (float)count[0] / totalPixel;
            if ( whitePercent >= minWhitePercent )
                return white;
            if ( whitePercent >= lastWhiteCount ) {
                lastWhiteCount = whitePercent;
                lastWhite = white;
            }
        }
        return white;
    }

    /**
     * Like getWhiteColumns, but returns flat indices and takes the target fraction from the
     * caller. If no threshold reaches level, the largest set found is returned; a pass with an
     * equal count replaces the earlier one, so ties go to the lower threshold.
     */
    private int[] getWhiteByLevel ( BufferedImage bi, float level ) {
        int totalPixel = bi.getWidth() * bi.getHeight();
        int[] white = null;
        float lastWhiteCount = 0;
        int[] lastWhite = null;
        for ( float i = 1; i > 0 ; i-=thresholdStep ) {
            white = GetWhite1 ( bi, i);
            float whitePercent = (float)white.length / totalPixel;
            if ( whitePercent >= level )
                return white;
            if ( whitePercent >= lastWhiteCount ) {
                lastWhiteCount = whitePercent;
                lastWhite = white;
            }
        }
        return lastWhite;
    }

    /**
     * Converts the bright rows of columns rect.x to rect.x+width-1 that fall inside rect into
     * indices local to rect, (y - rect.y) * rect.width + (x - rect.x). With rect at (10,5) and 20
     * wide, a bright pixel at column 12, row 8 becomes 62. Those columns must exist in scanArray.
     */
    private int[] getWhiteInRect ( int[][]scanArray, Rectangle rect ) {
        int[] white = null;
        int index = 0;
        // Each column lists a row at most once, so width*height slots are always enough.
        int[] buffer = new int[rect.width * rect.height];
        for ( int x = rect.x; x < rect.x + rect.width; x++ ) {
            int xtrans = x - rect.x;
            for ( int y = 0 ; y < scanArray[x].length ; y++ ) {
                if ( scanArray[x][y] >= rect.y &&
                            scanArray[x][y] < rect.y + rect.height ) {
                    int ytrans = scanArray[x][y] - rect.y;
                    int trans = ytrans * rect.width + xtrans;
                    buffer[index++] = trans;
                }
            }
        }
        white = new int[index];
        System.arraycopy(buffer,0,white,0,white.length);
        return white;
    }

    /**
     * Tries every window position in the scan band, with x running leftward from the right end and
     * y from -height to height-1. Each position is scored by how many of its local indices also
     * occur in refArray, which must be sorted for binarySearch. Grade holds the best score, x and
     * y; only a strictly higher score replaces it, so among ties the first position tried wins.
     */
    private int[] findBestMatch ( int[][]scanArray,int[]refArray,
                                Rectangle posRef,Rectangle rectScan,Graphics g ) {
        Rectangle rectSnapShot = new Rectangle(posRef);
        int[] Grade = new int[3];
        for ( int x = rectScan.width - 1; x >= 0 ; x-- ) {
            for ( int y = -rectScan.height ; y < rectScan.height ; y++ ) {
                // The window is clipped to what remains of the band right of x, but is never wider
                // than the reference patch.
                rectSnapShot.width = rectScan.width - x;
                rectSnapShot.width = rectSnapShot.width > posRef.width ?
                                                posRef.width : rectSnapShot.width;
                rectSnapShot.x = x;
                rectSnapShot.y = y;
                int[] scanSubArray = getWhiteInRect(scanArray,rectSnapShot);
                // a clipped window's indices are restated at the patch's width, as refArray's are
                for ( int i = 0 ; rectSnapShot.width < posRef.width && i < scanSubArray.length ; i++ )
                    scanSubArray[i] = scanSubArray[i] / rectSnapShot.width * posRef.width +
                                                scanSubArray[i] % rectSnapShot.width;
                int grade = 0;
                Arrays.sort(scanSubArray);
                for ( int i = 0 ; i < scanSubArray.length ; i++ ) {
                    if ( Arrays.binarySearch(refArray,scanSubArray[i]) > -1 )
                        grade++;
                }
                if ( grade > Grade[0] ) {
                    Grade[0] = grade;
                    Grade[1] = x; // x
                    Grade[2] = y; // y

                    // With a debug Graphics, each new best window is drawn beside the reference
                    // pattern.
                    if ( g != null ) {
                        Vector v = new Vector();
                        v.add(createWhiteImage(rectSnapShot.width,rectSnapShot.height,
                                                                    scanSubArray));
                        v.add(createWhiteImage(posRef.width,posRef.height,refArray));
                        g.clearRect(0,0,600,600);
                        drawImages(v,g);
                    }
                }
            }
        }
        return Grade;
    }

    /**
     * Picks a reference patch a fifth of the image in each dimension, starting vertically centred,
     * and tries positions 20 pixels apart. For a 300x240 image the patch is 60x48 at y 96; x tries
     * 0, 20 and 40, and y tries only 96, because the range ends at 96 + 48/4 = 108. The first
     * patch with at least 2.5% white is returned at once, otherwise the patch with the most white,
     * as indices local to the patch. pos receives the patch size and the place of the returned patch.
     */
    private int[] findReferenceRegion ( BufferedImage bi,Rectangle pos ) {
        int[] white = null;
        int w = bi.getWidth();
        int h = bi.getHeight();
        pos.width = (int)(w * .2f);
        pos.height = (int)(h * .2f);
        int ypos = pos.y = (h - pos.height) / 2;
        Rectangle rect = new Rectangle(0,ypos,w,pos.height);
        int totalPixel = pos.width * pos.height;
        float lastWhiteCount = 0;
        int lastYpos = rect.y, lastXpos = rect.x;
        int[] lastWhite = null;
        for ( int x = rect.x; x < rect.x + pos.width ; x+= 20 ) {
            for ( int y = rect.y ; y < rect.y + (pos.height / 4) ; y+=20 ) {
                pos.x = x;
                pos.y = y;
                BufferedImage subbi = bi.getSubimage(x,y,pos.width,pos.height);
                white = getWhiteByLevel(subbi, minWhitePercent);
                float whiteCount = (float)white.length / totalPixel;
                if ( whiteCount >= minWhitePercent )
                    return white;
                if ( whiteCount >= lastWhiteCount ) {
                    lastWhiteCount = whiteCount;
                    lastYpos = y;
                    lastXpos = x;
                    lastWhite = white;
                }
            }
        }
        pos.setLocation(lastXpos, lastYpos);
        return lastWhite;
    }

    /**
     * Applies a 3x3 kernel with 8 at the centre and -1 around it. The weights sum to zero, so flat
     * areas turn black and only edges stay bright; EDGE_ZERO_FILL makes the one-pixel border zero.
     */
    private BufferedImage edgeFilter ( BufferedImage bi )throws Exception
    {
        BufferedImage bi1 = new BufferedImage(bi.getWidth(),bi.getHeight(),
                                                    bi.getType());
        float[] d = {-1,-1,-1,-1,8,-1,-1,-1,-1};
        Kernel k = new Kernel(3,3,d);//kernel width , height = d.length**.5
        ConvolveOp op = new ConvolveOp(k,ConvolveOp.EDGE_ZERO_FILL,null);
        op.filter(bi,bi1);
        return bi1;
    }

    /**
     * Thresholds the image in ten vertical strips separately, so a bright region in one strip does
     * not set the threshold for the rest. For width 215 the strips are 21 wide, and the last one
     * starts at 189 and takes the remaining 26 columns.
     */
    private int[][] getWhiteColumnsSegmented ( BufferedImage bi ) {
        int w = bi.getWidth();
        int h = bi.getHeight();
        int[][] white = new int[w][];
        int wseg = 10;
        Rectangle rectSub = new Rectangle(0,0,w / wseg,h);
        for ( int x = 0; x < wseg ; x++ ) {
            rectSub.x = x * rectSub.width;
            int subwidth = rectSub.width;
            if ( x == wseg - 1 )
                subwidth = white.length - rectSub.x;
            BufferedImage subimg = bi.getSubimage(rectSub.x,rectSub.y,
                                                    subwidth,rectSub.height);
            int[][] subwhite = getWhiteColumns(subimg);
            for ( int i = rectSub.x, i1 = 0  ; i < rectSub.x + subwidth; i++,i1++ ) {
                white[i] = subwhite[i1];
            }
        }
        return white;
    }

    /**
     * When non-null, findOffset and findBestMatch draw their intermediate images into its content
     * pane.
     */
    private JFrame debugFrame = null;
    /**
     * Places rightRect at the found offset from leftRect's origin and repaints at once rather than
     * queuing a repaint.
     */
    public void FindOverLap() throws Exception
    {
        Point pt = findOffset(leftImage, rightImage);
        rightRect.setLocation(pt.x + leftRect.x, pt.y + leftRect.y);
        this.paintImmediately(0,0,getWidth(),getHeight());
    }
    /**
     * Returns the right image's top-left corner relative to the left image's. Both images are
     * lens-corrected and edge-filtered. A patch of the right image's edge map becomes the
     * reference pattern, and a band of the left image's edge map is searched for it.
     */
    private Point findOffset ( BufferedImage left, BufferedImage right ) throws Exception {
        Graphics g = null;
        if ( debugFrame != null )
            g = debugFrame.getContentPane().getGraphics();

        BufferedImage leftLens =  Main.m_This.LenseCorrection(left);
        BufferedImage rightLens = Main.m_This.LenseCorrection(right);

        int w0 = left.getWidth();
        int h0 = left.getHeight();
        int w1 = right.getWidth();

        BufferedImage bi0 = edgeFilter(leftLens);
        BufferedImage bi1 = edgeFilter(rightLens);
        if ( g != null ) {
            Vector v = new Vector();
            v.add(bi0);
            v.add(bi1);
            drawImages(v,g);
        }
        Rectangle posRef = new Rectangle();
        int[] refArray = findReferenceRegion(bi1,posRef);
        // findBestMatch looks up scan indices with binarySearch, which needs this ascending order;
        // GetWhite1 yields indices in column order.
        Arrays.sort(refArray);
        if ( g != null ) {
            Vector v = new Vector();
            v.add(bi1);
            v.add(createWhiteImage(posRef.width,posRef.height,refArray));
            drawImages(v, g);
        }
        // The band spans the last part of the left image, as wide as 70% of the right image; e.g.
        // w0 320 and w1 300 give width 210 starting at x 110. It must fit inside the left image,
        // or getSubimage throws RasterFormatException.
        int scanLength = (int)(w1 * .7);
        // The band is 1.8 patch heights tall, starts at the patch's y and is clipped to the left
        // image's bottom.
        int scanheight = (int)(posRef.height * 1.8);
        int posX = w0 - scanLength;
        int posY = posRef.y - (0 * posRef.height);
        scanheight = scanheight + posY > h0 ? h0 - posY : scanheight;
        Rectangle rectScan = new Rectangle(posX,posY < 0 ? 0 : posY,
                                                scanLength,scanheight);
        BufferedImage biScan =
                bi0.getSubimage(rectScan.x,rectScan.y,rectScan.width,rectScan.height);

        int[][] scanArray = getWhiteColumnsSegmented(biScan);
        if ( g != null ) {
            Vector v = new Vector();
            v.add(biScan);
            v.add(createWhiteImage(rectScan.width,rectScan.height,scanArray));
            drawImages(v, g);
        }
        int[] Grade = findBestMatch(scanArray,refArray,posRef,rectScan,g);
        // The window position in the band, plus the band's position in the left image, minus the
        // patch position in the right image, gives where the right image's origin lands.
        int x = rectScan.x + Grade[1] - posRef.x;
        int y = rectScan.y + Grade[2] - posRef.y;
        leftLens = null;
        rightLens = null;
        // Only a hint to the runtime to reclaim the corrected copies.
        System.gc();
        return new Point(x,y);
    }

    /**
     * Debug view of flat indices: index i lands at (i % w, i / w), so 62 with w 20 is drawn at
     * (2,3).
     */
    private BufferedImage createWhiteImage ( int w, int h, int[] biScanWhite ) {
        BufferedImage temp = new BufferedImage(w,h,
                                                    BufferedImage.TYPE_INT_RGB);
        Graphics g1 = temp.getGraphics();
        g1.setColor(Color.black);
        g1.fillRect(0,0,temp.getWidth(),temp.getHeight());
        g1.setColor(Color.white);
        for ( int i = 0 ; i < biScanWhite.length ; i++ ) {
            int x = biScanWhite[i] % w;
            int y = biScanWhite[i] / w;
            g1.drawOval(x,y,1,1);
        }
        return temp;
    }

    /**
     * Debug view of a per-column layout, drawing each listed row in its column.
     */
    private BufferedImage createWhiteImage ( int w, int h, int[][] biScanWhite ) {
        BufferedImage temp = new BufferedImage(w,h,
                                                    BufferedImage.TYPE_INT_RGB);
        Graphics g1 = temp.getGraphics();
        g1.setColor(Color.black);
        g1.fillRect(0,0,temp.getWidth(),temp.getHeight());
        g1.setColor(Color.white);
        for ( int x0 = 0 ; x0 < biScanWhite.length ; x0++ ) {
            for ( int y0 = 0; y0 < biScanWhite[x0].length ; y0++ ) {
                g1.drawOval(x0,biScanWhite[x0][y0],1,1);
            }
        }
        return temp;
    }

    /**
     * Draws the images in a row from the left, each outlined in green, for the debug window.
     */
    private void drawImages ( Vector vbi,Graphics g ) {
        g.setColor(Color.green);
        int posx = 0;
        for ( int i = 0 ; i < vbi.size() ; i++ ) {
            BufferedImage bi = (BufferedImage)vbi.get(i);
            g.drawImage(bi,posx,0,null);
            g.drawRect(posx,0,bi.getWidth(),bi.getHeight());
            posx = bi.getWidth() + 2;
        }
    }
}
