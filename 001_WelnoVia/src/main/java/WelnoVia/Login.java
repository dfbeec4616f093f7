/*
 * Login screen drawn over a centred background image, with username and password fields, an
 * auto-login option, and registration, login, cancel and demo buttons. The panel passes itself as
 * the key, focus, action and thread listener. Showing it starts a thread that focuses the username
 * field and blinks the demo button. Leaving through login or cancel stops that thread and gives
 * control back to the main window. A successful login saves the username to the lastlogin file,
 * plus the password when auto-login is ticked, and the constructor reads that file back.
 */
package WelnoVia;

import Utils.AppJPanel;
import Utils.EventRecorder;
import Utils.FileIOUtil;
import Utils.ServletComm;
import Utils.SwingAppUtil;
import Utils.UIRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class Login extends AppJPanel {
    /**
     * Loaded once for the class. paint uses its size to centre the image.
     */
    private static ImageIcon background = Main.GetImage("img/loginBackground.jpg");
    public JTextField m_Username = new JTextField();
	public JPasswordField m_Password = new JPasswordField("password");
	public JLabel m_Msg = new JLabel();
	public JCheckBox m_AutoLogin = new JCheckBox("Automatically login");
	public JButton m_NewRegistration,m_Login,m_Cancel,m_Demo,m_Rec,m_PB;
	private JPanel loginPanel = new JPanel(new BorderLayout(0,0));
	public Login(String username) {
		m_Username.addKeyListener(this);
		m_Password.addKeyListener(this);
		m_Msg.setForeground(Color.red);
		m_Msg.setHorizontalAlignment(JLabel.CENTER);
		loginPanel.add(m_Msg,BorderLayout.NORTH);
		JPanel jp = new JPanel(new GridLayout(5,1,10,0));
		jp.add(new JLabel("  User Name"));
		jp.add(m_Username);
		jp.add(new JLabel("  Password"));
		jp.add(m_Password);
		jp.add(m_AutoLogin);
		m_Username.addFocusListener(this);
		m_Password.addFocusListener(this);
		loginPanel.add(jp,BorderLayout.CENTER);
		JPanel jp0 = new JPanel(new BorderLayout(0,0));
		m_NewRegistration = new JButton(" New Registration ");
		m_NewRegistration.setForeground(Color.blue);
		m_NewRegistration.addActionListener(this);
		jp0.add(m_NewRegistration,BorderLayout.NORTH);
		
		m_Login = new JButton(" Login ");
		m_Login.setForeground(Color.blue);
		m_Login.addActionListener(this);
		jp0.add(m_Login,BorderLayout.WEST);

		m_Cancel = new JButton(" Cancel ");
		m_Cancel.setForeground(Color.blue);
		m_Cancel.addActionListener(this);
		jp0.add(m_Cancel,BorderLayout.CENTER);
		
		JPanel jp1 = new JPanel(new BorderLayout(0,0));
		m_Demo = new JButton("Click Here for Demo");
		m_Demo.setForeground(Color.green.darker());
		m_Demo.addActionListener(this);
		jp1.add(m_Demo,BorderLayout.CENTER);

		m_Rec = new JButton("Rec");
		m_Rec.setForeground(Color.red);
		m_Rec.addActionListener(this);
		m_PB = new JButton("PB");
		m_PB.setForeground(Color.red);
		m_PB.addActionListener(this);
		jp1.add(m_Rec,BorderLayout.EAST);
		m_Rec.setVisible(false);
		jp1.add(m_PB,BorderLayout.WEST);
		m_PB.setVisible(false);
		
		jp0.add(jp1,BorderLayout.SOUTH);
 		loginPanel.add(jp0,BorderLayout.SOUTH);
 		
		// Runs before the panel is shown, so saved values replace the placeholder password text
		// and the auto-login box starts ticked when a password was saved.
		GetLastLogin();

		add(loginPanel);
		// With no layout manager, loginPanel keeps its fixed 180x200 size and is placed by
		// componentResized.
		setLayout(null);
		// paint draws the image before calling super.paint, and a non-opaque panel keeps
		// super.paint from filling its background over that image.
		setOpaque(false);
		loginPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), 
                                                            "  Login  ",TitledBorder.LEFT, TitledBorder.CENTER, 
                                                            m_Msg.getFont(), Color.blue));
		loginPanel.setSize(new Dimension(180,200));
		loginPanel.setBackground(Color.gray);
    }
    public void EngMode() {
	    // mode 2: show the recording and playback buttons
	    if (WelnoVia.m_mode == 2) {
	    	m_Rec.setVisible(true);
	    	m_PB.setVisible(true);
	    }
    }
    /**
     * Any read or parse failure, such as a missing lastlogin file on first run, is swallowed and
     * the fields keep their defaults.
     */
    public void GetLastLogin() {
		Hashtable h;
		try { 
			h = FileIOUtil.ParsePropertyData(null,FileIOUtil.ReadTextFile(Main.m_workloc+"lastlogin"));
			m_Username.setText((String)h.get("Username"));
			if (h.get("Password") != null) {
				m_Password.setText((String)h.get("Password"));
				m_AutoLogin.setSelected(true);
			}
		}catch (Exception e) {}
	}
    /**
     * The image is centred and lifted 10 px, with a black rectangle offset 12 px behind it. For a
     * 600x496 panel and a 400x300 image: x=100, y=(196/2)-10=88, and the shadow starts at
     * (112,100). Child components are painted last, on top.
     */
    public void paint(Graphics g) {
        int w= background.getIconWidth();
        int h = background.getIconHeight();

        Dimension dim = getSize();
        int x = (dim.width - w) / 2;
        int y = (dim.height - h) / 2 - 10;

        g.setColor(Color.black);
        g.fillRect(x + 12, y + 12, w, h);  // shadow

        g.drawImage(background.getImage(),x,y, this);
        
        super.paint(g);
    }
	/**
	 * Selecting all the text on focus lets typing replace the previous username or password.
	 */
	public void focusGained(FocusEvent e) {
		((JTextField)e.getSource()).selectAll();
	}
	
	public void componentShown(ComponentEvent e) {
		m_Msg.setText("");
		loginThread = new Thread(this);
		loginThread.start();
	}

	/**
	 * Keeps the login box centred. For a 600x496 panel and the 180x200 box the location is
	 * (210,148).
	 */
	public void componentResized(ComponentEvent e) {

        Dimension dim = getSize();
        Dimension dimlogin = loginPanel.getSize();
		loginPanel.setLocation((dim.width-dimlogin.width)/2,(dim.height-dimlogin.height)/2);
	    
	}
	
	public int m_ret = 0;
	
	/**
	 * Interrupting the blink thread ends its loop, because the sleep throws InterruptedException,
	 * which run catches.
	 */
	private void hideLogin() {
		if (WelnoVia.m_AppFrame != null) {
			WelnoVia.m_AppFrame.setResizable(true);
		}
		loginThread.interrupt();
		this.setVisible(false);			
		WelnoVia.m_THIS.RemoveLogin(true);
		if (Main.m_This.m_checkboxAssistant.isSelected()) {
			Main.m_This.m_Assistant.setVisible(true); 
			Main.m_This.SetAssistant("assistant/step1.html");
		}
		
	    Main.m_This.m_MainTab.setSelectedIndex(0);		
	}
	
	/**
	 * Any exception from the branches is shown in an error dialog titled with the button's action
	 * command.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();
		try {
			if (src.equals(m_NewRegistration)) { 
				Main.m_This.NewRegistration();
			} else if (src.equals(m_Login)) { 

    	        String status = null;
    	        // Main's Login returns null on success and an error message to display otherwise.
    	        if (null == (status=Main.m_This.Login(m_Username.getText(),new String(m_Password.getPassword())))) {
    	        	
    	        	// The login screen is removed before the lastlogin file is written, so a
    	        	// failure while saving is reported only after the main window is already
    	        	// active.
    	        	hideLogin();

					// save the user successfully logged in
					Hashtable h = new Hashtable();
					h.put("Username",m_Username.getText());
					if (m_AutoLogin.isSelected())
						h.put("Password",new String(m_Password.getPassword()));
					// made anew, readable by its owner alone, before the password goes in
					File last = new File(Main.m_workloc+"lastlogin");
					last.delete();
					last.createNewFile();
					last.setReadable(false,false);
					last.setReadable(true,true);
					FileIOUtil.WriteHashToProp(h,last.getPath());
					if (!m_demoMode)
						WelnoVia.m_THIS.SetStatusMessage(null," ");
    	        } else {
    	        	SwingAppUtil.DialogError(this,"Login",status);
    	        }
	
			} else if (src.equals(m_Rec)) { 
				m_demoMode = true;
				// The Rec button toggles recording. The first press fixes the frame at 600x496
				// before that size is given to the recorder, then prepares the demo images.
				if (!EventRecorder.m_recordMode) {
					if (WelnoVia.m_JMenuBar != null) {
						WelnoVia.m_JMenuBar.setVisible(false);
					}
					WelnoVia.m_AppFrame.setSize(600,496);
					EventRecorder.SetupRecording(WelnoVia.m_AppFrame.getSize(),Main.m_This,m_Rec);
					SetDemoFile();
				} else {
					EventRecorder.disableRecord();
				}
			} else if (src.equals(m_PB)) { 
				m_demoMode = true;
				if (WelnoVia.m_JMenuBar != null) {
					WelnoVia.m_JMenuBar.setVisible(false);
				}
				Main.m_This.PlayDemoEng();
	
			} else if (src.equals(m_Demo)) { 
				m_demoMode = true;
				if (WelnoVia.m_JMenuBar != null) {
					WelnoVia.m_JMenuBar.setVisible(false);
				}
				Main.m_This.PlayDemo();
	
				
			} else {
				String[] options = new String[1];
				options[0] = "   Ok   ";
				SwingAppUtil.DialogMsg(this,"Not Login",
				                        "You are <b>not login</b>.  "+
				                        "In this mode you can test out the stitch module.  However, " +
				                        " the create virtual tour and saving module will be disable.",
										JOptionPane.ERROR_MESSAGE,
										options,null,null);
	
				hideLogin();
				WelnoVia.m_THIS.SetStatusMessage(Color.red,"Not Login");					
			}
		} catch (Exception ex) {
			SwingAppUtil.DialogError(this,ae.getActionCommand(),ex.getMessage());
		}

	}
	
	/**
	 * Makes sure the twelve demo images wsImage0.jpg to wsImage11.jpg are in the work directory,
	 * fetching each missing one from the server's AppServlet as user demoLive. It then points the
	 * shared file chooser at them. The array is returned right away; the selection is applied
	 * later by the background thread.
	 */
	public File[] SetDemoFile() throws Exception {
		String curpath = (new File(Main.m_workloc)).getCanonicalPath();
		File[] demofiles = new File[12];
		for(int i=0;i<=11;i++) {
			String fn = "wsImage"+i+".jpg";
			demofiles[i] = new File(curpath+File.separator+fn);
			if (!demofiles[i].exists()) {
				WelnoVia.m_THIS.m_Status.setText("Loading demo file "+fn+" from server...");
				Hashtable hparam = new Hashtable();
				hparam.put("action","GetFile");
				hparam.put("Username","demoLive");
				hparam.put("Filename",fn);
				FileIOUtil.WriteBinFile(curpath+File.separator+fn,
							(byte[])ServletComm.ServletServiceComm(hparam,new URL(WelnoVia.m_Url+"AppServlet")));
			}
		}
		Main.m_Fdialog.setCurrentDirectory(new File(curpath));
		Main.m_Fdialog.setMultiSelectionEnabled(true);
        Object[] param = {Main.m_Fdialog,demofiles};
        // waits off the event thread for the chooser to open, then selects the files on it
        new Thread(new UIRequest(param) {
	        public void run() {
				try {  
    				// The one-second delay allows time for the chooser to open. setSelectedFiles
    				// is then run on the event thread, as Swing requires.
    				Thread.sleep(1000);
    				SwingUtilities.invokeAndWait(() -> ((JFileChooser)m_param[0]).setSelectedFiles((File[])m_param[1]));
    			} catch  (Exception ex) { ex.printStackTrace(); }
	        }
        }).start();

		return demofiles;
	}
	
	/**
	 * Static, so once any demo, record or playback button is pressed, every Login instance sees
	 * demo mode. A later successful login then skips clearing the status message.
	 */
	public static boolean m_demoMode = false;
	
	/**
	 * Enter in the username or password field acts as a click on Login.
	 */
	public void keyTyped(KeyEvent e) {
		if (e.getKeyChar() == '\n') {
			m_Login.doClick();
		}
	}
	
	// blinking for "Click Here for Demo" button
	private Thread loginThread = null;
	/**
	 * Sleeps 200 ms before taking focus, then swaps the demo button between black and dark green
	 * every second. It runs until interrupted.
	 */
	public void run() {
		try {
			Thread.sleep(200);
			m_Username.requestFocus();
			while(true) {
				Thread.sleep(1000);
				if (m_Demo.getForeground().equals(Color.black)) {
					m_Demo.setForeground(Color.green.darker());
				} else {
					m_Demo.setForeground(Color.black);
				}
			}
		} catch (Exception e) {}
	}

}
