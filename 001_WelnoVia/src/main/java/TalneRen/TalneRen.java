/*
 * Runs an image viewer as an applet, or in a standalone frame through main, that draws a progress
 * bar while it loads one or more images over HTTP and then shows them in a slide-show, rotating or
 * sliding panel. init starts a background thread whose run reads the applet parameters, splits the
 * file list, and calls buildViewer. buildViewer fetches each image via loadImage and puts the
 * chosen panel in the centre of a BorderLayout. The panels are kept in static fields of
 * BrilaDexApplet, which CleanUp releases when destroy is called.
 */
package TalneRen;

import BrilaDex.BrilaDexApplet;
import BrilaDex.BasePanel;
import BrilaDex.RotatingPanel;
import BrilaDex.SlidePanel;
import BrilaDex.SlideShowPanel;

import Utils.ServletComm;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class TalneRen extends Applet implements Runnable {
    /**
     * Static base address for every servlet request; run replaces it with the applet's code base
     * whenever one is available.
     */
    public static String m_Url = "http://localhost:8988/WebStitchApp/";
    public TalneRen() {
        System.out.println("Instantiate");
    }
    ////////////////////////////Progress Viewer
    private String loadingMessage = "Loading image(s).  Please wait...";
    /**
     * Fill colour of the progress bar drawn by paint.
     */
    private Color   barColor = new Color (156, 154, 206);

    /**
     * Draws the bar at two thirds of the applet width, centred, with the loading message on the
     * same baseline at mid-height.
     */
    public void paint(Graphics g) {
        Dimension   dim = getSize();
        int x=0, y=dim.height/2;

        int rectwidth = 2*dim.width/3;
        x = (dim.width - rectwidth)/2;
        // Integer arithmetic; for a 300x200 applet at 40 percent, rectwidth is 200, x is 50 and
        // the bar is 80 wide, spanning y 84 to 102.
        int percentBar = m_Progress.m_percentDone*rectwidth/100;

        g.setColor(barColor);
        g.fillRect(x, y-16, percentBar, 18);
        g.setColor(Color.black);
        x = (dim.width - g.getFontMetrics().stringWidth(loadingMessage))/2;
        g.drawString(loadingMessage, x, y);
    }

    public class Progress {
        public int m_percentDone = 0;

        /**
         * Stores the new percentage and asks the outer applet to repaint, so paint draws the bar
         * at its new length; status is ignored.
         */
        public void SetProgress(Integer percent, String status) {
            m_percentDone = percent.intValue();
            System.out.println("call");
            TalneRen.this.repaint();
        }
    }

    public void run() {
        String type = "Partial 360", lense = "false", path = "user@mail.example", file = "phantest.jpg";
        try {
            // Short pause on the loader thread before the applet parameters are read.
            Thread.sleep(50);
            // Outside a browser there is no applet stub, so getCodeBase throws, the catch below
            // prints a message, and m_Url and the remaining defaults stay as they were.
            m_Url = getCodeBase().toString();
            System.out.println(m_Url);
            type = getParameter("Type", type);
            System.out.println(type);
            lense = getParameter("Lense", lense);
            System.out.println(lense);
            path = getParameter("Path", path);
            System.out.println(path);
            file = getParameter("File", file);
            System.out.println(file);
        } catch(Exception ex) {
            System.out.println("connecting locally..." + ex.getMessage());
        }

        try {
            initLayout();
            m_vImage = new Vector();
            // File holds image names separated by semicolons, so "a.jpg;b.jpg" gives two entries
            // in name order.
            StringTokenizer st = new StringTokenizer(file, ";");
            while(st.hasMoreElements()) {
                m_vImage.addElement(st.nextElement());
            }
            buildViewer(path, type, lense);
            // Lays out the panel that buildViewer added, since it was added after the applet was
            // already showing.
            validate();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** An applet parameter the page leaves out keeps its default. */
    private String getParameter(String name, String def) {
        String value = getParameter(name);
        return value == null ? def : value;
    }

    public void init() {
        System.out.println("init");
        // Paints the empty progress view first, then does all loading on a separate thread so that
        // init returns at once.
        repaint();
        new Thread(this).start();
    }

    private Image loadImage(String path, String filename) throws Exception {
        // With path "u" and filename "a.jpg" the request becomes m_Url followed by
        // servlet/AppHTMLServlet?action=GetImage1&Username=u&file=a.jpg.
        path = "servlet/AppHTMLServlet?action=GetImage1&Username=" + path +
               "&file=" + filename;
        System.out.println(m_Url + path);

        return m_Awt.LoadImage(this, m_Url + path, false);
    }

    /**
     * Loads every name in m_vImage in order; a name that fails is printed and skipped, so the
     * result can be shorter than m_vImage.
     */
    private Vector loadImages(String path) {
        Vector v = new Vector();

        for(int i = 0; i < m_vImage.size(); i++) {
            try {
                v.addElement(loadImage(path, m_vImage.elementAt(i).toString()));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return v;
    }

    /**
     * Sends a three-element request of action name, path and type to AppViewerServlet and casts
     * the reply to a Vector.
     */
    private Vector requestImages(String path, String type) throws Exception {
        Vector vparam = new Vector(1);
        vparam.addElement("GetImage");
        vparam.addElement(path);
        vparam.addElement(type);

        // Puts this applet's Progress object in the static field of ServletComm before the request
        // is made.
        ServletComm.m_Progress = m_Progress;

        Vector vresult = (Vector) ServletComm.ServletServiceComm(vparam,
                new URL(m_Url + "servlet/AppViewerServlet"));

        return vresult;
    }
    /**
     * Shared helper used both to load images and to fetch tool buttons.
     */
    BrilaDexApplet m_Awt = new BrilaDexApplet();

    private MemoryImageSource createMemoryImageSource(Dimension dimImg,
            int[] imgData) {
        // Offset 0 and a scan width equal to the image width, so imgData must hold width times
        // height pixels, one row after another.
        return new MemoryImageSource(dimImg.width, dimImg.height,
                imgData, 0, dimImg.width);
    }

    /**
     * Each panel is cleaned in its own try block, so a failure in one still lets the other be
     * released; the static references are cleared before the collector runs.
     */
    public void CleanUp() {
        BrilaDexApplet.m_SlideShowPanel = null;

        try {
            if(BrilaDexApplet.m_RotatingPanel != null) {
                BrilaDexApplet.m_RotatingPanel.CleanMem();
                BrilaDexApplet.m_RotatingPanel = null;
            }
        } catch(Exception e) {}

        try {
            if(BrilaDexApplet.m_SlidePanel != null) {
                BrilaDexApplet.m_SlidePanel.CleanMem();
                BrilaDexApplet.m_SlidePanel = null;
            }
        } catch(Exception e) {}

        System.gc();
    }

    /**
     * Picks the same panel kind as buildViewer but from images that are already loaded, and
     * returns the panel without adding it. "Slide Show" uses every element, "360" uses a rotating
     * panel, and any other type uses a sliding panel; the last two read only element 0, so an
     * empty vector throws.
     */
    public BasePanel ShowViewer(Vector vimgs, String type, boolean blenseEffect) throws Exception {
        m_Awt.GetToolButtons();
        if(type.equals("Slide Show")) {
            Vector v = new Vector();

            for (int i = 0; i < vimgs.size(); i++) {
                v.addElement(vimgs.elementAt(i));
            }

            BrilaDexApplet.m_SlideShowPanel = new SlideShowPanel();
            BrilaDexApplet.m_SlideShowPanel.SetImage(v);
            return BrilaDexApplet.m_SlideShowPanel;
        } else {
            Image img = (Image) vimgs.elementAt(0);

            if(type.equals("360")) {
                BrilaDexApplet.m_RotatingPanel = new RotatingPanel();
                BrilaDexApplet.m_RotatingPanel.m_bUseLensEffect = blenseEffect;
                BrilaDexApplet.m_RotatingPanel.SetImage(img);
                return BrilaDexApplet.m_RotatingPanel;
            } else {
                BrilaDexApplet.m_SlidePanel = new SlidePanel();
                BrilaDexApplet.m_SlidePanel.m_bUseLensEffect = blenseEffect;
                BrilaDexApplet.m_SlidePanel.SetImage(img);
                return BrilaDexApplet.m_SlidePanel;
            }

        }
    }

    public Vector m_vImage;
    public Progress m_Progress = new Progress();

    private void buildViewer(String path, String type, String lense) {
        try {
            // The "Slide Show" case loads all listed images, while the others load only the first
            // name and ignore the rest.
            m_Awt.GetToolButtons();
            if(type.equals("Slide Show")) {
                Vector vimgs = loadImages(path);
                BrilaDexApplet.m_SlideShowPanel = new SlideShowPanel();
                BrilaDexApplet.m_SlideShowPanel.SetImage(vimgs);
                this.add(BrilaDexApplet.m_SlideShowPanel, BorderLayout.CENTER);
            } else {
                Image img = loadImage(path, m_vImage.elementAt(0).toString());
                // Called before the panel is built, with this applet as the image observer.
                BasePanel.GetImageSize(img, this);
                // Only the exact string "true" turns the lens effect on.
                boolean lenseEffect = lense.equals("true");
                if(type.equals("360")) {
                    BrilaDexApplet.m_RotatingPanel = new RotatingPanel();
                    BrilaDexApplet.m_RotatingPanel.m_bUseLensEffect = lenseEffect;
                    BrilaDexApplet.m_RotatingPanel.SetImage(img);
                    this.add(BrilaDexApplet.m_RotatingPanel, BorderLayout.CENTER);
                } else {
                    BrilaDexApplet.m_SlidePanel = new SlidePanel();
                    BrilaDexApplet.m_SlidePanel.m_bUseLensEffect = lenseEffect;
                    BrilaDexApplet.m_SlidePanel.SetImage(img);
                    this.add(BrilaDexApplet.m_SlidePanel, BorderLayout.CENTER);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    private Image scaleImage(Image img, int maxArray) {
        // getWidth and getHeight return -1 while the image size is not yet known, which is passed
        // on unchanged to the fit calculation.
        Dimension dimImg = new Dimension(img.getWidth(this), img.getHeight(this));
        Dimension scalefit = BasePanel.GetScaleFitDim(maxArray, dimImg.width, dimImg.height);
        return img.getScaledInstance(scalefit.width, scalefit.height,
                                     Image.SCALE_SMOOTH);
    }

    private Image scaleRotatingImage(RotatingPanel panel, int maxArray,
                                     Image img, boolean lenseEffect) {
        Dimension dimImg = new Dimension(img.getWidth(this), img.getHeight(this));
        Dimension scalefit = BasePanel.GetScaleFitDim(maxArray, dimImg.width, dimImg.height);
        // Also sets the lens flag on the given panel as a side effect of scaling.
        panel.m_bUseLensEffect = lenseEffect;
        System.out.println(dimImg.toString());
        return img.getScaledInstance(scalefit.width, scalefit.height,
                                     Image.SCALE_SMOOTH);
    }


    public static void main(String[] args) {
        TalneRen applet = new TalneRen();
        Frame frame = new Frame();
        frame.addWindowListener(new WindowAdapter() {
                                    public void windowClosing(WindowEvent e) {
                                        System.exit(0);
                                    }
                                });
        frame.add(applet, BorderLayout.CENTER);
        frame.setTitle("Applet Frame");
        applet.init();
        applet.start();
        // The frame size is set before reading it, so the centring below uses 400x300; on a
        // 1920x1080 screen the frame goes to (760, 390).
        frame.setSize(400, 300);

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        frame.setLocation((d.width - frameSize.width) / 2,
                          (d.height - frameSize.height) / 2);
        frame.setVisible(true);
    }

    public void start() {
        System.out.println("start");
    }

    public void stop() {
        System.out.println("stop");
    }

    public void destroy() {
        System.out.println("destroy");
        CleanUp();
    }

    private void initLayout() throws Exception {
        // buildViewer adds its panel with the CENTER constraint, which needs this BorderLayout.
        setLayout(new BorderLayout ());
    }
}
