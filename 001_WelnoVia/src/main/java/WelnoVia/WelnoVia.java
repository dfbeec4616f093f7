/*
 * Starts the panorama tool either as a browser applet or as a desktop window, builds its main UI,
 * picks the server URL and run mode, and keeps a local copy of the assistant's help files up to
 * date. main creates the frame and sets m_AppFrame before init, so buildUI can add the File menu,
 * which checks for a registration class on disk. init then decides the mode from whether an applet
 * codebase exists or a local server answers, and refreshes the assistant jar from that server. A
 * Login panel is the glass pane at start; RemoveLogin swaps in a transparent busy panel whose
 * visibility SetBusy toggles.
 */
package WelnoVia;

import Utils.FileIOUtil;
import Utils.UIRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class WelnoVia extends JApplet
{  
    /**
     * Base URL for all server requests; init replaces it with the applet's codebase or with the
     * remote address.
     */
    public static  String m_Url = "http://localhost:8988/WebStitchApp/";
    
    public static String m_Username = "";

    /**
     * Set by whichever constructor ran last.
     */
    public static WelnoVia m_THIS;
    
    public static Login m_Login=null;
    
    public static int m_mode=0;    // 0: remote app   1: applet   2: local app   3: registered
    
    public WelnoVia()
    {  
        m_THIS=this;      
        this.setGlassPane(m_Login = new Login("username"));
    }
    
    /**
     * true replaces the login glass pane with busyPanel, false puts the login back.
     */
    public void RemoveLogin(boolean remove)
    {
        if (remove)
        {
            this.setGlassPane(this.busyPanel);
        }
        else
        {
            this.setGlassPane(m_Login);
        }
    }
    
    /**
     * Created by its field initializer before any constructor body runs, so RemoveLogin can
     * install it at any time; buildUI gives it a wait cursor.
     */
    private JPanel busyPanel = new JPanel();     
    private JApplet applet;
    public static final String m_AppName="PanoramaKit - Panorama Creator";
    public  static JFrame m_AppFrame;    
    public static JMenuBar m_JMenuBar;
    
    /**
     * Has a visible effect only once RemoveLogin(true) has made busyPanel the glass pane.
     */
    public void SetBusy(boolean busy)
    {
        busyPanel.setVisible(busy);
    }
       
    /**
     * Used when hosted by another applet, whose codebase init reads.
     */
    public WelnoVia(JApplet applet)
    {  
        m_THIS=this;
        this.applet=applet;
        this.setGlassPane(m_Login = new Login("username"));
    }
    

    /**
     * The UI is built first in every mode. In the standalone app applet is null, so getCodeBase
     * throws and control falls to the catch, which probes the local server for spacer.gif: an
     * answer means local app mode, otherwise m_Url switches to the remote server. A failure in
     * buildUI takes the same path.
     */
    public void init() 
    {       
        try
        {
            buildUI();      
            m_Url= applet.getCodeBase().toString();
            m_mode=1;            
            System.out.println("run Applet mode "+m_mode);
        }
        catch( Exception ex)
        {
              try
              {
                   new URL(m_Url+"spacer.gif").getContent();
                   m_mode=2; 
                   System.out.println("run local in App mode");   
                   
                   m_Login.EngMode();
              }
              catch(Exception ex1)
              {
                  System.out.println("run remote in App mode");
                  m_Url="http://www.panorama-maker.example/WebStitchApp/";       
              }      
        }
        
        // Any failure refreshing or loading the assistant hides it and unticks its checkbox; the
        // rest of the app goes on.
        try
        {
            updateAssistant();
            Main.m_This.m_Assistant.SetUrl("assistant/step1.html");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Main.m_This.m_Assistant.setVisible(false);
            Main.m_This.m_checkboxAssistant.setSelected(false);
            
        }                         
    }
   
    /**
     * The servlet answers one line of the form time|length. The local jar is fetched again unless
     * both its modification time and size match, then stamped with the server's time so the next
     * run can skip the download. Example: a missing local file reports time 0 and length 0, so it
     * is fetched. A missing field throws, which init catches.
     */
    private void updateAssistant()throws Exception
    { 
        
        URLConnection urlconn =new URL(m_Url+"AppHTMLServlet?action=GetFileInfo&Filename=assistant.jar").openConnection();
        String inputLine ="";        
        try (BufferedReader in = new BufferedReader(new InputStreamReader(urlconn.getInputStream())))
        {
            inputLine = in.readLine();
        }
        
        java.util.StringTokenizer st =new java.util.StringTokenizer(inputLine,"|");
        long dt=Long.parseLong(st.nextElement().toString());
        
        long length=Long.parseLong(st.nextElement().toString());
        
        File fjar=new File(Main.m_workloc+"assistant.jar");
                
        if (! (fjar.lastModified()==dt && fjar.length()==length) ) 
        { 
            fjar.delete();
            fjar= new File(downloadJar("assistant.jar", Main.m_workloc, (int)length)); 
                                        
            fjar.setLastModified(dt);
                                    
            // Files are unpacked only after a fresh download; an unchanged jar leaves the existing
            // folder as it is.
            extractJar(Main.m_workloc+"assistant"+File.separator, fjar);
                                               
        } 
    }
         
    /**
     * Writes each entry's bytes under path, keeping the entry's relative name.
     */
    private void extractJar(String path, File jar) throws Exception
    {
        try (JarFile jFile=new JarFile(jar))
        {
            Enumeration jarEntries=jFile.entries();
            ZipEntry entry;
            String fn;
            byte[] bytes;
            String basePath=new File(path).getCanonicalPath()+File.separator;
        
            while (jarEntries.hasMoreElements())
            {
                entry=(ZipEntry)jarEntries.nextElement();
                fn=entry.getName();
                // Entries whose resolved path leaves the target folder are skipped. Example: with
                // path /w/assistant/, the name ../x.html resolves to /w/x.html, which does not
                // start with /w/assistant/.
                if (!new File(path+fn).getCanonicalPath().startsWith(basePath))
                {
                    continue;
                }
                try (InputStream in=jFile.getInputStream(entry))
                {
                    bytes=in.readAllBytes();
                }
                FileIOUtil.WriteBinFile(path+fn, bytes);
            }
        }
    }

    
    /**
     * Copies the jar 1024 bytes at a time to path + separator + jar and returns that file name;
     * total is the size reported by the servlet.
     */
    private String downloadJar(String jar, String path, int total) throws Exception
    {        
        InputStream in =new URL(m_Url+jar).openStream();         
        byte[] bytes=new byte[1024];  
        int byteread=0, progress=0,i;
        
        String fn= path+File.separator+jar;
                    
        // The file is opened for appending, so this relies on updateAssistant having deleted the
        // old copy first; both streams close when the block ends.
        try (in; FileOutputStream out =new FileOutputStream(fn, true))
        {
            while ((byteread=in.read(bytes))>-1)
            {
                out.write(bytes, 0, byteread);
                progress +=byteread;
                i=progress*100/total;
            }
        
            out.flush();
        }
        bytes = null;
        return fn;
    }
  
     
    /**
     * Centers m_AppFrame at its current size; the frame exists only when started through main.
     */
    public void CenterAppWindow()
    { 
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dim1=m_AppFrame.getSize();        
        m_AppFrame.setLocation((dim.width - dim1.width)/2, (dim.height - dim1.height)/2);          
    }    
    
    /**
     * Setup order matters: m_AppFrame is set before init so the menu is built, the window is sized
     * after init, and the automatic login click is queued on the event thread after the frame is
     * shown.
     */
    public static void main(String[] args) throws Exception
    {       
        WelnoVia applet = new WelnoVia();
        JFrame frame = new JFrame();
        m_AppFrame=frame;
        
        frame.setIconImage(new ImageIcon(WelnoVia.class.getResource("/WelnoVia/img/appIcon.gif")).getImage());
       
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
                
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.setTitle(m_AppName);        
        applet.init();     
        applet.start();           
        frame.setSize(640, 500);
	    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
		frame.setLocation((d.width - frameSize.width)/ 2, (d.height - frameSize.height)/ 2);
        frame.setResizable(false);        
        frame.setVisible(true);    
        // a password kept in lastlogin logs in as the Login button does
        if (m_Login.m_AutoLogin.isSelected())
            SwingUtilities.invokeLater(m_Login.m_Login::doClick);
    }
    
    
    /**
     * Each item reports to Main.m_This; with no action command set, Swing uses the item's text, so
     * the menu label is what the listener sees.
     */
    private JMenuItem createMenuItem(String menu, String action, int mnemonic) {
        JMenuItem item = new JMenuItem(menu);
        item.setMnemonic(mnemonic);
        item.addActionListener(Main.m_This);
		return item;
    }
	
	/**
	 * A registration counts only if the class in WebStitchRegistration.bin loads, has a public
	 * m_pwd field and that field's text equals the expected string; then the File menu gets
	 * Registration Info and m_mode becomes 3. Any Throwable, from a missing file to a wrong class,
	 * adds the Buy menu instead. Exit is added in both cases.
	 */
	public void CreateMenu(JFrame frame)
	{	
		m_JMenuBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        menu.setMnemonic('F');
        m_JMenuBar.add(menu);
        
		try
        {
			m_RegInfo=new ThisClassLoader(null,  Main.m_workloc+"WebStitchRegistration.bin", "WebStitchRegistration").m_class;

			if (! m_RegInfo.getClass().getField("m_pwd").get(m_RegInfo).toString().equals("REGISTRATION_PASSWORD_PLACEHOLDER"))
			{
				throw new Exception("Invalid Registration");
			}
			menu.add(createMenuItem("Registration Info", "Registration Info", 'R'));
			m_mode=3;
        } catch(Throwable ex)
        {
            JMenu menu1 = new JMenu("Buy Registered Version");
            menu1.setMnemonic('B');
            m_JMenuBar.add(menu1);
            menu1.add(createMenuItem("Buy", "Buy", 'U'));
            menu1.add(createMenuItem("Load Registration", "Load Registration", 'L'));
        }		
		menu.addSeparator();
        menu.add(createMenuItem("Exit", "Exit", 'X'));
        
		frame.setJMenuBar(m_JMenuBar);
	
	}
    
    public static Object m_RegInfo=null;    
    /**
     * Defines one class from raw bytes under the given name and keeps a new instance of it;
     * newInstance needs that class to have an accessible no-argument constructor.
     */
    static class ThisClassLoader  extends ClassLoader 
    {
        final WelnoVia outer;
        public Object m_class;

        public ThisClassLoader(WelnoVia outer, String fn, String classname) throws Exception
        {
            this.outer = outer;
            byte[] bytes=FileIOUtil.ReadBinFile(fn);
            m_class=super.defineClass(classname, bytes, 0, bytes.length).newInstance();                       
        }
    }


    public void start() {
    }
    
    public void stop() {
    }

    public void destroy() {}

    
    public JLabel m_Status=new JLabel("Please login", JLabel.LEFT);
    private Color statusColor = Color.green.darker();    
    public UIRequest m_StatusUIRequest;
    private Thread blinkThread;
    /**
     * new Main() comes before CreateMenu, whose items take Main.m_This as listener. The blink task
     * is only created here; SetStatusBlink runs it.
     */
    private void buildUI() throws Exception 
    { 
        busyPanel.setOpaque(false);
        busyPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  
        getContentPane().setLayout(new BorderLayout());
        Main main = new Main(); 
        
		if (m_AppFrame!=null) CreateMenu(m_AppFrame);
        getContentPane().add(main,BorderLayout.CENTER);
        getContentPane().add(main.m_Assistant,BorderLayout.NORTH);  
           
        m_Status.setForeground(statusColor);
        getContentPane().add(m_Status,BorderLayout.SOUTH);  
                   
        Object[] param={m_Status};        
        m_StatusUIRequest=new UIRequest(param) 
        {            
            public void run()
            {
                JLabel jl=(JLabel)m_param[0];
                try
                {
                    // The loop ends only when sleep is interrupted or another exception occurs.
                    while (true)
                    {
                        Thread.sleep(1000);
                        // the label changes on the event thread, in the order the toggles come
                        SwingUtilities.invokeLater(() -> {
                        if (jl.getForeground().equals(statusColor))
                        { 
                            jl.setForeground(Color.black);
                        }
                        else
                        {
                            jl.setForeground(statusColor);
                        }
                        });
                    }
                }
                catch( Exception ex)
                {
                    ex.printStackTrace();
                    // On exit, including the interrupt from SetStatusBlink(false), the default
                    // colour is queued after any pending toggles, so the label does not stay
                    // black.
                    SwingUtilities.invokeLater(() -> jl.setForeground(statusColor));
                }     
            }
        };  
    }
	
	/**
	 * Each true starts a new thread on the same task; false interrupts only the thread most
	 * recently started.
	 */
	public void SetStatusBlink(boolean bblink)
	{
	    try
	    {
	        if (bblink) {
                blinkThread = new Thread(m_StatusUIRequest );
                blinkThread.start();
            }
            else if (blinkThread!=null)
                blinkThread.interrupt();
        }catch(Exception ex){ex.printStackTrace();}      	    
	}
	
	/**
	 * A null color falls back to the default status green.
	 */
	public void SetStatusMessage(Color color, String msg)
	{
	    if (color!=null)
	        m_Status.setForeground(color);
	    else
	        m_Status.setForeground(statusColor);
	        
	    m_Status.setText(msg);
	}   
}
