/*
 * Downloads and starts a separate application packaged as a jar, either as a browser applet or
 * through main. init sets the work folder and server base that every download and cache lookup
 * use, fetches a splash image once, then starts run on a background thread. run asks the server
 * for the current jar's modification time and size, then reuses a matching cached jar or downloads
 * a fresh one. It loads a fixed class from the jar, checks that its signing certificate matches
 * this class's, and then either embeds the loaded applet or calls its main.
 */
package DordeNor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.Permission;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public final class DordeNor
                   extends JApplet
                   implements Runnable
{
	public DordeNor()
	{
		getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Field initialisers have already run, so this is the relative folder under the current
		// directory; init later prefixes the canonical current directory, which names the same
		// folder.
		File fwork = new File(m_workloc);
		try
		{
				File fdir = new File(fwork.getCanonicalPath());
				if (!fdir.exists())
				fdir.mkdir();  //create the work folder
		}
		catch (Exception ex)
		{ex.printStackTrace();}
	}
	
	private String m_workloc = "DordeNor" + File.separator;
	public String m_Url = "http://localhost:8988/WebStitchApp/";
	public boolean m_AppMode = false;
	public void init()
	{
		// The owner is null, and every check is passed to whatever manager was installed before,
		// so the permission policy in force does not change.
		System.setSecurityManager(new MySecurityManager(null));
		try
		{
			// This runs before getCodeBase, so the absolute work folder is set even when
			// getCodeBase fails without a browser. The catch then keeps the default server, and
			// switches to the fallback server only if requesting spacer.gif from the default
			// fails.
			m_workloc = (new File(".")).getCanonicalPath() + File.separator + m_workloc;
			m_Url = getCodeBase().toString();
		}
		catch (Exception ex)
		{ 	try
			{
				(new URL(m_Url + "spacer.gif")).getContent();
			}
			catch (Exception ex1)
			{
				m_Url = "http://downloads.example/WebStitchApp/";
			}
		}
			
		try
		{
			// The splash image is fetched only when it is not cached. A total of 0 turns off
			// progress updates for this download.
			if (!(new File(m_workloc + "splash.jpg")).exists())
				GetFileFromWeb("splash.jpg",  m_workloc + "splash.jpg",0);
							
			m_splash = new ImageIcon(m_workloc + "splash.jpg");  //load at the background of splash window
		}
		catch (Exception ex)
		{}

		getContentPane().setLayout(new java.awt.BorderLayout(0, 0));
		JPanel jp =new JPanel(null);
		jp.add(m_loadprogress);
		getContentPane().add(jp,java.awt.BorderLayout.CENTER);

        // The download runs off the calling thread, so init returns and the splash can paint while
        // the jar loads.
        new Thread(this).start();
	}
	
	
	JProgressBar m_loadprogress = new JProgressBar(0, 100);
	
	public void run()
	{
		try
		{
			LoadVirtualTourCreator(); //Load the downloaded tour creator applet
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Server Communication Error: " + ex.getMessage());
		}
	}
	/**
	 * Progress is the running byte count as a percentage of total, so a total of 2048 shows 50%
	 * after the first 1024-byte read.
	 */
	private void GetFileFromWeb(String requestFile, String destination, int total) throws Exception
	{
		try (InputStream in = (new URL(m_Url + requestFile)).openStream();
		     FileOutputStream out = new FileOutputStream(destination,true))
		{
			byte[] bytes =new byte[1024];
			int byteread = 0;
			int progress = 0;
			while ( (byteread = in.read(bytes)) > -1)
			{
			    out.write(bytes, 0, byteread);
			    if (total > 0)
			    {
				    progress += byteread;
				    int percent = (progress * 100) / total;
				    m_loadprogress.setValue(percent);
				    m_loadprogress.setString(m_Loading + percent + "%");
				}
			}
			out.flush();
		}
	}
	private String GetJar(String path, int total) throws Exception
	{
	    System.out.println("GetJar");
		String jar = "WelnoVia.jar";
		m_loadprogress.setValue(0);
		m_loadprogress.setStringPainted(true);
		m_loadprogress.setString(m_Loading);
		Dimension dim = getSize();
        // This places a 20-pixel bar along the bottom edge, inset one pixel on each side.
        m_loadprogress.setBounds(1, dim.height-22, dim.width-2, 20);
		// The millisecond suffix makes each download a new file, and the name still contains the
		// jar name, so ValidateAppJar finds it on later runs.
		String fn = path + File.separator + jar + "_" + System.currentTimeMillis();
		GetFileFromWeb(jar, fn, total);
		
		return fn;
	}
	private String m_Loading = "Loading Applet.  Please wait...  ";
	public JWindow m_jwin;
	private ImageIcon m_splash;
	
	
	private String GetLatestVersion() throws Exception
	{
		URL url = new URL(m_Url + "AppHTMLServlet?action=GetAppVersion");
		URLConnection urlconn = url.openConnection();
		
		String inputLine = "";
		try (BufferedReader in = new BufferedReader(
									new InputStreamReader(urlconn.getInputStream())))
		{
			// This returns only the first line of the reply, which is null when the reply is
			// empty.
			inputLine = in.readLine();
		}

		return inputLine;
	}
	
	private String ValidateAppJar() throws Exception
	{
		// This holds the server's modification time and byte size, parsed from a reply such as
		// "123|456". If the lookup or parsing fails, both stay 0, and any cached jar is then
		// accepted.
		long[] datesize = new long[2];
		try
		{
			String latestVersion = GetLatestVersion();
			StringTokenizer st = new StringTokenizer(latestVersion,"|");
			datesize[0] = Long.parseLong(st.nextElement().toString());
			datesize[1] = Long.parseLong(st.nextElement().toString());
		}
		catch (Exception e)
		{System.out.println(e.getMessage());}
		
		String jar = "WelnoVia.jar";
		File f = new File(m_workloc);
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++)
		{
			// Any file whose path contains the jar name counts as a cached copy. The first
			// matching copy is returned, and copies that do not match are deleted.
			if ( flist[i].getCanonicalPath().indexOf(jar) > -1)
			{
				if (datesize[0] == 0 || (flist[i].lastModified() == datesize[0] && flist[i].length() == datesize[1]))
                    return flist[i].getCanonicalPath();
				flist[i].delete();
			}
		}

		// The expected size drives the progress bar. Stamping the server's time on the new file
		// lets the next start's comparison match it.
		f = new File(GetJar(f.getCanonicalPath(), (int)datesize[1]));
		f.setLastModified(datesize[0]);
		
		return f.getCanonicalPath();
	}
	
	private void LoadVirtualTourCreator() throws Exception
	{

	    Thread.sleep(100);
		File f = new File(ValidateAppJar());
		System.out.println("using " + f.getCanonicalPath());
		Class paramtype[] = {JApplet.class};
		Object param[] = {this};
		Class objclass = LoadClass(f);
		
		String msg = "Illegal application object has been detected.";
		// an unsigned loader has no certificate to compare with, so only its local server is trusted
		if (getClass().getProtectionDomain().getCodeSource().getCertificates() != null
		    || !m_Url.equals("http://localhost:8988/WebStitchApp/"))
		{
			try
			{
				String certobj = objclass.getProtectionDomain().getCodeSource().getCertificates()[0].toString();
				String certthis = getClass().getProtectionDomain().getCodeSource().getCertificates()[0].toString();
				if (! certobj.equals(certthis))
					throw new Exception(msg);
			}
			catch (Exception ex)
			{
	            JOptionPane.showMessageDialog(this,msg);
				if (!m_AppMode)
				    return;
			    System.exit(1);
			}
		}
		// The loaded class needs a public constructor taking a JApplet, and it receives this
		// loader.
		JApplet object = (JApplet)objclass.getConstructor(paramtype).newInstance(param);
		if (!m_AppMode)
		{
			getContentPane().add(object,java.awt.BorderLayout.CENTER);
			Method method = object.getClass().getMethod("init", null);
			method.invoke(object, null);
            getContentPane().validate();
		}
        else
        {
    		Class[] paramType = {String[].class};
    		String[] args = {null};
			// args is passed as the varargs array itself, so the loaded main receives a null
			// argument array.
			object.getClass().getMethod("main", paramType).invoke(object, args);
    		if (m_jwin != null)
            {
                m_jwin.setVisible(false);
                m_jwin.dispose();
            }
        }
		getContentPane().setCursor(Cursor.getDefaultCursor());
	}
	/**
	 * The manager installed by init, which adds no restrictions of its own.
	 */
	static final class MySecurityManager extends SecurityManager
	{
		final DordeNor owner;
		// the sandbox in force before this manager replaced it, if any
		final SecurityManager previous = System.getSecurityManager();

		public MySecurityManager(DordeNor owner)
		{
			this.owner = owner;
		}
		public void checkPermission(Permission perm)
		{
			if (previous != null)
				previous.checkPermission(perm);
		}
	}
	private Class LoadClass(File f) throws Exception
	{
		URL loadingURLs[] = {f.toURL()};
		ClassLoader cl = new URLClassLoader(loadingURLs);
		// Each call creates a fresh loader over just this jar.
		return cl.loadClass("WelnoVia.WelnoVia");
	}
	
	public void paint(Graphics g)
	{
	    g.setColor(new Color(14,63,102));
	    g.fillRect(0,0,getWidth(),getHeight());

	    if (m_splash == null)
	        return;
	        
	    // A splash image larger than the applet gives a negative offset, so it is cropped equally
	    // on both sides.
	    int x = (getWidth() - m_splash.getIconWidth()) / 2;
	    int y = (getHeight() - m_splash.getIconHeight()) / 2;
	    g.drawImage(m_splash.getImage(),x,y,this);
	}
	
	public static void main(String args[])
    {
		DordeNor applet = new DordeNor();
		// This must be set before init, because init starts the thread that reads the flag.
		applet.m_AppMode = true;
        applet.init();
        applet.start();

        JWindow jwin = applet.m_jwin = new JWindow();
        jwin.setSize(480, 140);

		(jwin.getContentPane()).add(applet);
		Dimension	d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = jwin.getSize();
        // The window is centred on screen; on a 1920x1080 screen it goes to (720, 470).
        jwin.setLocation ((d.width - frameSize.width) / 2, (d.height - frameSize.height) / 2);

        jwin.setVisible(true);
    }	
	
	public void start(){}
	public void stop(){}
	public void destroy(){}
}
