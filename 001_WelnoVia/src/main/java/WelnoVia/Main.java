/*
 * The creator's main panel: tab 0 holds the stitch work (the chosen images, their thumbnails in a
 * ViewPanel, the overlap tools and the panorama preview), tab 1 the user's server store
 * (PackageAndImage). It talks to the AppServlet for login, registration, user info, image upload
 * and mail, and keeps the stack of focus components that EventRecorder measures against.
 */
package WelnoVia;

import TalneRen.TalneRen;

import Utils.AppJPanel;
import Utils.BrowserControl;
import Utils.EventRecorder;
import Utils.FileIOUtil;
import Utils.ImagePreview;
import Utils.ServletComm;
import Utils.SwingAppUtil;
import Utils.UIRequest;
import Utils.VTFileFilter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class Main extends AppJPanel {
	/**
	 * Set by each constructor. The anonymous addNotify and removeNotify overrides reach the focus
	 * stack through it, so they act on the most recently built Main.
	 */
	public static Main m_This;
	/**
	 * The absolute path of a "WelnoVia" folder under the working directory, ending with the
	 * separator so that file names can be appended directly. An example is the registration file
	 * copied there under "Load Registration".
	 */
	public static String m_workloc = new File("WelnoVia").getAbsolutePath() + File.separator;
	static {
		// Runs once, when the class loads, so the folder exists before anything is written to it.
		// mkdirs also creates missing parent folders.
		new File(m_workloc).mkdirs();
	}
	public static JFileChooser m_Fdialog = new JFileChooser();
	public static int m_thumbheight = 60;
	public static Font m_fontJButton = new Font("Dialog", Font.PLAIN, 11);

	public ImageIcon m_MoveUp = GetImage("img/moveUp.gif");
	public ImageIcon m_MoveDown = GetImage("img/moveDown.gif");
	public JTabbedPane m_MainTab = new JTabbedPane();
	public Assistant m_Assistant = new Assistant();
	public JCheckBox m_checkboxAssistant = new JCheckBox("Assistant", true);
	public JButton m_jbAutoFindOverLap, m_jbLogin;
	public Hashtable m_UserInfo = new Hashtable();
	public PackageAndImage m_PackageAndImage;

	/**
	 * File paths in the order the user added them; this is the order in which ComposePanorama
	 * joins the images left to right. listModel holds the matching file names at the same indexes.
	 */
	private Vector imagePaths = new Vector();
	/**
	 * Three entries for each image, in order: the path, the thumbnail's JPEG bytes, and its
	 * bounds. The entries for image i start at index 3*i.
	 */
	private Vector thumbData = new Vector();
	private DefaultListModel listModel = new DefaultListModel();
	private JList imageList = new JList(listModel);
	private ViewPanel viewPanel = new ViewPanel(imagePaths, thumbData);
	private VTFileFilter fileFilter = new VTFileFilter();
	private ImagePreview imagePreview = new ImagePreview(m_Fdialog);
	private PreviewPanel previewPanel;
	private ViewSelector viewSelector;
	private RotationType rotationType;
	private BufferedImage panorama;
	/**
	 * A stack of the components that are showing. The addNotify overrides push onto it and the
	 * removeNotify overrides pop from it. GetFocusCompPos reads it from the top down.
	 */
	private Vector focusComps = new Vector();

	public Main() {
		m_This = this;
		m_Fdialog.setAccessory(imagePreview);
		setLayout(new BorderLayout());
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		tools.add(CreateButton("Add Images", "Add Images", "Choose the images to stitch", null, this, null));
		tools.add(CreateButton("Clear", "Clear", "Remove all images", null, this, null));
		tools.add(m_jbAutoFindOverLap = CreateButton("Auto OverLap", "Auto OverLap", "Find every overlap", null, this, null));
		tools.add(CreateButton("Set OverLap", "Set OverLap", "Set the selected image's overlap by hand", null, this, null));
		tools.add(CreateButton("Preview", "Preview", "Preview the panorama", null, this, null));
		tools.add(CreateButton("Create View", "Create View", "Save the panorama to your store", null, this, null));
		tools.add(CreateButton("Mail", "Mail", "Send us a message", null, this, null));
		// no command: the button's text, Login or Logout, is its command
		tools.add(m_jbLogin = CreateButton("Login", null, "Login or logout", null, this, null));
		tools.add(m_checkboxAssistant);
		m_checkboxAssistant.addItemListener(this);
		add(tools, BorderLayout.NORTH);

		imageList.addListSelectionListener(this);
		JScrollPane thumbs = new JScrollPane(viewPanel);
		thumbs.setPreferredSize(new Dimension(400, m_thumbheight + 40));
		// The same pair of overrides appears on many components here. When one joins a displayed
		// hierarchy, it is pushed onto focusComps. When it leaves, the top entry is popped, which
		// is not necessarily this component. The stack therefore stays correct only while
		// components are removed in the reverse order of adding.
		previewPanel = new PreviewPanel() {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		viewSelector = new ViewSelector() {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		rotationType = new RotationType() {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		JPanel options = new JPanel(new GridLayout(2, 1)) {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		options.add(viewSelector);
		options.add(rotationType);
		AppJPanel stitch = new AppJPanel(new BorderLayout(2, 2)) {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		stitch.add(thumbs, BorderLayout.NORTH);
		stitch.add(new JScrollPane(imageList), BorderLayout.WEST);
		stitch.add(new JScrollPane(previewPanel) {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		}, BorderLayout.CENTER);
		stitch.add(options, BorderLayout.EAST);
		m_MainTab.addTab("Stitch", stitch);
		m_MainTab.addTab("Images & Virtual Tours", m_PackageAndImage = new PackageAndImage());
		add(m_MainTab, BorderLayout.CENTER);
		// Starts recording mouse and key events. Playback positions are measured against
		// GetFocusCompPos. The login dialog is shown last, after the whole panel is built.
		EventRecorder.enableAWTDebug(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		WelnoVia.m_Login.setVisible(true);
	}

	public static ImageIcon GetImage(String name) {
		return new ImageIcon(Main.class.getResource(name));
	}

	public static int[] GetRGBData(BufferedImage image) {
		int w = image.getWidth();
		// Reads the whole image as packed ARGB ints, row by row, with a scanline stride equal to
		// the width. A 4x3 image gives 12 ints, and pixel (x, y) is at y*4+x.
		return image.getRGB(0, 0, w, image.getHeight(), null, 0, w);
	}

	/**
	 * Replaces each of the given separator characters with a space, so the text can sit inside a
	 * record that those characters split.
	 */
	public static String ControlChar(String s, char[] cchar) {
		for (int i = 0; i < cchar.length; i++)
			s = s.replace(cchar[i], ' ');
		return s;
	}

	public JButton CreateButton(String label, String command, String tooltip, ImageIcon icon,
		ActionListener listener, Dimension size) {
		JButton jb = icon == null ? new JButton(label) : new JButton(label, icon);
		// When command is null, Swing reports the button's text as its action command, which is
		// how the Login button switches between Login and Logout.
		jb.setActionCommand(command);
		jb.setToolTipText(tooltip);
		jb.setFont(m_fontJButton);
		jb.setMargin(new Insets(1, 2, 1, 2));
		jb.addActionListener(listener);
		if (size != null) {
			jb.setPreferredSize(size);
			jb.setVerticalTextPosition(JButton.BOTTOM);
			jb.setHorizontalTextPosition(JButton.CENTER);
		}
		return jb;
	}

	public void SetFocusComp(Component comp) {
		focusComps.add(comp);
	}

	public void RemoveFocusComp() {
		// Pops the top entry whatever component is leaving. It does nothing on an empty stack, so
		// an extra removeNotify cannot throw.
		if (focusComps.size() > 0)
			focusComps.remove(focusComps.size() - 1);
	}

	/** Drops the components added after comp, so comp is the focus component again. */
	public void RemoveFocusComp(Component comp) {
		// lastIndexOf finds the newest copy of comp, so entries added before it survive. For
		// example, with [a, b, c, b, d], giving b leaves [a, b, c, b]. For a component that is not
		// in the stack, it falls back to popping one entry.
		int index = focusComps.lastIndexOf(comp);
		if (index == -1)
			RemoveFocusComp();
		else
			focusComps.setSize(index + 1);
	}

	/** Screen position that recorded and played back mouse points are relative to. */
	public Point GetFocusCompPos() {
		// The first showing component from the top wins, and positions are those of its window.
		// Components that have been removed but not yet popped are skipped. If none is showing,
		// the main window's position is used.
		for (int i = focusComps.size() - 1; i >= 0; i--) {
			Component comp = (Component)focusComps.get(i);
			if (comp.isShowing())
				return SwingUtilities.getWindowAncestor(comp).getLocationOnScreen();
		}
		return WelnoVia.m_THIS.getLocationOnScreen();
	}

	public void RequestCompFocus(JTextField jtf) {
		Object[] param = {jtf};
		// Queued on the event thread, so it runs after the caller has gone on to open its dialog.
		// The 200 ms sleep happens on that thread and holds up the interface for that time.
		SwingUtilities.invokeLater(new UIRequest(param) {
			public void run() {
				try {
					Thread.sleep(200);
					JTextField jtf = (JTextField)m_param[0];
					jtf.requestFocus();
					jtf.selectAll();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public void SetAssistant(String url) {
		if (m_checkboxAssistant.isSelected())
			m_Assistant.SetUrl(url);
	}

	private Object servlet(Hashtable hparam) throws Exception {
		// WelnoVia.m_Url is joined directly with "AppServlet", so it must end where a path segment
		// can follow. Each call sends the parameters under "action" and returns whatever object
		// the server replies with.
		return ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet"));
	}

	/** Returns null when the server accepts the user, else the reason. */
	public String Login(String user, String password) {
		try {
			Hashtable hparam = new Hashtable();
			hparam.put("action", "Login");
			hparam.put("Username", user);
			hparam.put("Password", password);
			// The reply replaces m_UserInfo. The user name, the button text and the store are set
			// only after the call returns. Any exception, including a reply that is not a
			// Hashtable, leaves them unchanged and returns the exception's message.
			m_UserInfo = (Hashtable)servlet(hparam);
			WelnoVia.m_Username = user;
			m_jbLogin.setText("Logout");
			m_PackageAndImage.InitData();
			return null;
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}

	private Hashtable userDialog(Hashtable values, String title) {
		UserInfo ui = new UserInfo(values) {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		String[] options = {"  Ok  ", " Cancel "};
		// Option 0 is Ok. Cancel, or closing the dialog, returns null, so callers stop without
		// sending anything to the server.
		if (0 != SwingAppUtil.DialogOption(this, ui, title, JOptionPane.OK_CANCEL_OPTION, options))
			return null;
		return ui.GetValues();
	}

	public void NewRegistration() throws Exception {
		Hashtable h = new Hashtable();
		h.put("Username", "");
		h.put("Password", "");
		h.put("Email", "");
		h.put("Name", "");
		if ((h = userDialog(h, "New Registration")) == null)
			return;
		Hashtable hparam = new Hashtable();
		hparam.put("action", "NewRegistration");
		hparam.put("UserInfo", h);
		servlet(hparam);
		// Fills the login dialog's user name field with the name just registered, so the user only
		// has to enter the password.
		WelnoVia.m_Login.m_Username.setText(h.get("Username").toString());
		SwingAppUtil.DialogMsg(this, "New Registration", "Registered " + h.get("Username") + ". Please login.");
	}

	/** Asks the server for the storage size the user enters ("Get More Disk", type 2). */
	public void UpdateUserInfo(int type) throws Exception {
		Hashtable h = new Hashtable();
		h.put("Storage Size", m_UserInfo.get("Storage Size"));
		if ((h = userDialog(h, "Get More Disk")) == null)
			return;
		Hashtable hparam = new Hashtable();
		hparam.put("action", "UpdateUserInfo");
		hparam.put("Username", WelnoVia.m_Username);
		hparam.put("UserInfo", h);
		// The server's reply becomes the new user info, and the store tab reloads to show the new
		// size.
		m_UserInfo = (Hashtable)servlet(hparam);
		m_PackageAndImage.InitData();
	}

	public void UpdateImageList(int index) {
		Object[] param = {imageList, Integer.valueOf(index)};
		// Done later on the event thread, so other threads can call this method safely. Selecting
		// the index also fires valueChanged below.
		SwingUtilities.invokeLater(new UIRequest(param) {
			public void run() {
				int index = ((Integer)m_param[1]).intValue();
				((JList)m_param[0]).setSelectedIndex(index);
				((JList)m_param[0]).ensureIndexIsVisible(index);
				((JList)m_param[0]).repaint();
			}
		});
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the selection events that occur while a selection is still changing. It also skips
		// the case where the list already matches viewPanel.m_SelIndex, so selections that agree
		// are not sent back and forth between the list and the panel.
		if (!e.getValueIsAdjusting() && imageList.getSelectedIndex() != viewPanel.m_SelIndex)
			viewPanel.SetSelectImage(imageList.getSelectedIndex(), true);
	}

	public void itemStateChanged(ItemEvent e) {
		m_Assistant.setVisible(m_checkboxAssistant.isSelected());
	}

	/**
	 * Takes out the barrel distortion of a camera lens: each pixel is read from the radius
	 * r * (1 + k * r^2) of the centre, with r relative to half the diagonal.
	 */
	public BufferedImage LenseCorrection(BufferedImage image) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// r is measured in units of half the diagonal. For a 640x480 image, cx is 320, cy is 240
		// and rmax is 400, so a corner is at r = 1 and is read from radius 1.05.
		double cx = w / 2.0, cy = h / 2.0, rmax = Math.sqrt(cx * cx + cy * cy), k = 0.05;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = (x - cx) / rmax, dy = (y - cy) / rmax;
				double f = 1 + k * (dx * dx + dy * dy);
				int sx = (int)(cx + dx * f * rmax), sy = (int)(cy + dy * f * rmax);
				// Target pixels whose source falls outside the image keep the zero value of the
				// new image, which is black. For example, the pixel (0, 240) of a 640x480 image
				// has dx = -0.8 and f = 1.032, so sx = (int)(-10.24) = -10, and it stays black.
				if (sx >= 0 && sy >= 0 && sx < w && sy < h)
					bi.setRGB(x, y, image.getRGB(sx, sy));
			}
		}
		return bi;
	}

	public void AddImages(File[] files) throws Exception {
		for (int i = 0; i < files.length; i++) {
			String path = files[i].getPath();
			// A path that is already added is skipped, so each file appears only once in every
			// parallel list.
			if (imagePaths.contains(path))
				continue;
			BufferedImage img = ImageIO.read(files[i]);
			// The width is scaled to keep the aspect ratio, with the multiplication done before
			// the division. A 1200x800 image gives 1200*60/800 = 90.
			int w = img.getWidth() * m_thumbheight / img.getHeight();
			BufferedImage thumb = new BufferedImage(w, m_thumbheight, BufferedImage.TYPE_INT_RGB);
			thumb.createGraphics().drawImage(img, 0, 0, w, m_thumbheight, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "jpg", out);
			imagePaths.add(path);
			thumbData.add(path);
			thumbData.add(out.toByteArray());
			thumbData.add(new Rectangle(0, 0, w, m_thumbheight));
			listModel.addElement(files[i].getName());
		}
		// Any change to the images discards the cached panorama, so the next Preview or Create
		// View composes it again.
		panorama = null;
		viewPanel.drawThumbNails();
	}

	/**
	 * Joins the images left to right at the overlaps found for them. The offsets are in the
	 * stitch panels' scale, StitchPanel.m_HeightImg pixels high; the panorama has the first
	 * image's height, and is cut to the band that all images cover.
	 */
	public BufferedImage ComposePanorama() throws Exception {
		int n = imagePaths.size();
		if (n == 0)
			throw new Exception("Please add the images first.");
		BufferedImage[] imgs = new BufferedImage[n];
		int[] xs = new int[n], ys = new int[n], ws = new int[n];
		int h = 0, x = 0, y = 0, top = 0, bottom = 0;
		for (int i = 0; i < n; i++) {
			imgs[i] = ImageIO.read(new File(imagePaths.get(i).toString()));
			// The first image sets the height h that every image is scaled to. It is also the
			// starting value for bottom, while top starts at 0, the first image's y.
			if (i == 0)
				bottom = h = imgs[0].getHeight();
			// Each width is scaled so that the image is h high. With h = 800, a 600x400 image
			// becomes 1200 wide.
			ws[i] = imgs[i].getWidth() * h / imgs[i].getHeight();
			double k = (double)h / StitchPanel.m_HeightImg;
			if (i > 0) {
				Point pt = (Point)viewPanel.m_hPts.get(imagePaths.get(i));
				if (pt == null)
					pt = new Point();
				// Offsets build up from image to image. Each image starts where the previous one
				// ends, moved by its stored overlap point scaled by k. An image with no stored
				// point is butted directly against the one before.
				x += ws[i - 1] + (int)(pt.x * k);
				y += (int)(pt.y * k);
			}
			xs[i] = x;
			ys[i] = y;
			// top is the lowest start and bottom the highest end across all images. With h = 800
			// and ys of 0, 20 and -10, top is 20 and bottom is min(800, 820, 790) = 790, so the
			// result is 770 pixels high.
			top = Math.max(top, y);
			bottom = Math.min(bottom, y + h);
		}
		// If the images share no horizontal band, the panorama keeps the full height h, measured
		// from the first image.
		if (bottom <= top) {
			top = 0;
			bottom = h;
		}
		// The width is taken from where the last image ends, so it assumes the last image is the
		// rightmost.
		BufferedImage pano = new BufferedImage(xs[n - 1] + ws[n - 1], bottom - top, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = pano.createGraphics();
		for (int i = 0; i < n; i++)
			g.drawImage(imgs[i], xs[i], ys[i] - top, ws[i], h, null);
		g.dispose();
		return pano;
	}

	private void previewPanorama() throws Exception {
		// Reuses the cached panorama when there is one. With no images added, ComposePanorama
		// throws, and the message is shown by actionPerformed.
		if (panorama == null)
			panorama = ComposePanorama();
		Vector v = new Vector();
		// Slide Show gets the original files one by one. The other view types get the single
		// composed panorama.
		if (viewSelector.GetType().equals("Slide Show")) {
			for (int i = 0; i < imagePaths.size(); i++)
				v.add(new ImageIcon(imagePaths.get(i).toString()).getImage());
		} else
			v.add(panorama);
		previewPanel.ShowViewer(v, viewSelector.GetType(), rotationType.IsLense());
	}

	/** Shows the stored image file of the logged-in user in the chosen view. */
	public void PreviewPanoImage(String file) throws Exception {
		Hashtable hparam = new Hashtable();
		hparam.put("action", "GetFile");
		hparam.put("Username", WelnoVia.m_Username);
		hparam.put("Filename", file);
		final Vector v = new Vector();
		v.add(ImageIO.read(new ByteArrayInputStream((byte[])servlet(hparam))));
		final PreviewPanel pp = new PreviewPanel() {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		final ViewSelector vs = new ViewSelector() {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		final RotationType rt = new RotationType();
		ActionListener show = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					pp.ShowViewer(v, vs.GetType(), rt.IsLense());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		vs.m_Combo.addActionListener(show);
		rt.m_Lense.addActionListener(show);
		rt.m_Flat.addActionListener(show);
		JPanel jp = new JPanel(new BorderLayout());
		JPanel jp1 = new JPanel(new GridLayout(1, 2));
		jp1.add(vs);
		jp1.add(rt);
		jp.add(jp1, BorderLayout.NORTH);
		jp.add(pp, BorderLayout.CENTER);
		jp.setPreferredSize(new Dimension(500, 360));
		// Builds the first view before the modal dialog opens. After that, changing the combo box
		// or either radio button rebuilds the viewer with the new choices.
		show.actionPerformed(null);
		SwingAppUtil.DialogOption(this, jp, file, JOptionPane.INFORMATION_MESSAGE, new String[] {"  Ok  "});
	}

	/** Names the panorama and stores it as an image of the logged-in user. */
	public void CreateView() throws Exception {
		if (WelnoVia.m_Username.length() == 0)
			throw new Exception("Please login to save your views.");
		if (panorama == null)
			panorama = ComposePanorama();
		// The suggested name counts the rows already in the store. With three images stored, it
		// suggests "view4".
		JTextField jtf = new JTextField("view" + (m_PackageAndImage.imageTable.getRowCount() + 1));
		JPanel jp = new JPanel(new GridLayout(2, 1)) {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		jp.add(new JLabel("View name") {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		});
		jp.add(jtf);
		RequestCompFocus(jtf);
		String[] options = {"  Ok  ", " Cancel "};
		if (0 != SwingAppUtil.DialogOption(this, jp, "Create View", JOptionPane.OK_CANCEL_OPTION, options))
			return;
		// Removes the separator characters from the name. If nothing is left, nothing is saved and
		// the tab does not change.
		String name = FileIOUtil.RemoveChar(new char[] {'|', '.', '/', '\\'}, jtf.getText().trim());
		if (name.length() == 0)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(panorama, "jpg", out);
		SaveView(name, out.toByteArray());
		m_MainTab.setSelectedIndex(1);
	}

	public void SaveView(String name, byte[] data) throws Exception {
		Hashtable hparam = new Hashtable();
		hparam.put("action", "AddUserImage");
		hparam.put("Username", WelnoVia.m_Username);
		hparam.put("Filename", name + PackageAndImage.m_ImageExt);
		hparam.put("Data", data);
		servlet(hparam);
		// The table row is added only after the server call returns. If the upload throws, the
		// table is left unchanged.
		m_PackageAndImage.AddImageToTable(name, data.length, System.currentTimeMillis());
	}

	private void sendMail() throws Exception {
		SendMail sm = new SendMail() {
			public void addNotify() { Main.m_This.SetFocusComp(this); super.addNotify(); }
			public void removeNotify() { Main.m_This.RemoveFocusComp(); super.removeNotify(); }
		};
		String[] options = {"  Send  ", " Cancel "};
		if (0 != SwingAppUtil.DialogOption(this, sm, "Send Message", JOptionPane.OK_CANCEL_OPTION, options))
			return;
		Hashtable hparam = new Hashtable();
		hparam.put("action", "SendMail");
		hparam.put("Username", WelnoVia.m_Username);
		hparam.put("Subject", sm.m_Subject.getText());
		hparam.put("Message", sm.m_Message.getText());
		servlet(hparam);
		SwingAppUtil.DialogMsg(this, "Send Message", "Your message was sent.");
	}

	/** Plays the demo script that the server holds, with the demo images chosen in m_Fdialog. */
	public void PlayDemo() throws Exception {
		WelnoVia.m_Login.SetDemoFile();
		InputStream in = new URL(WelnoVia.m_Url + "app.script").openStream();
		// The script is decoded with the platform's default charset.
		String script = new String(in.readAllBytes());
		in.close();
		playScript(script);
	}

	/** Plays a script recorded with Rec. */
	public void PlayDemoEng() throws Exception {
		JFileChooser jfc = new JFileChooser(".");
		jfc.setSelectedFile(new File("app.script"));
		if (JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(this))
			return;
		WelnoVia.m_Login.SetDemoFile();
		playScript(FileIOUtil.ReadTextFile(jfc.getSelectedFile().getPath()));
	}

	private void playScript(String script) {
		EventRecorder.ResetRecorder();
		final StringTokenizer st = new StringTokenizer(script, "\n");
		// Playback runs on its own thread, so the Robot's input reaches the event thread instead
		// of blocking it.
		new Thread() {
			public void run() {
				try {
					// The callback is found by reflection with getMethod, so ResumePlayback must
					// stay public and keep its single AWTEvent parameter.
					if (EventRecorder.ProcessPlaybackEvent(Main.this, st, new Robot()))
						EventRecorder.SetCallBack(Main.this, Main.class.getMethod("ResumePlayback", AWTEvent.class));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/** After a suspend point, the user's next click or key goes on with the playback. */
	public void ResumePlayback(AWTEvent e) {
		// Presses and other events are ignored. Only a mouse release or a key release resumes
		// playback, so one click does not resume it twice.
		if (e.getID() != java.awt.event.MouseEvent.MOUSE_RELEASED && e.getID() != java.awt.event.KeyEvent.KEY_RELEASED)
			return;
		EventRecorder.RemoveCallBack();
		playScript("");
	}

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		try {
			// One handler serves every button. Any exception from a branch is printed and shown in
			// an error dialog titled with the command.
			if (cmd.equals("Add Images")) {
				File[] files = SwingAppUtil.ShowFileChooser(this, m_Fdialog, imagePreview, fileFilter,
					"Images", new String[] {"jpg", "jpeg", "gif", "png"}, true, true, false);
				if (files != null)
					AddImages(files);
				// The Assistant moves to the next step even when the chooser was cancelled and no
				// images were added.
				SetAssistant("assistant/step2.html");
			} else if (cmd.equals("Clear")) {
				imagePaths.removeAllElements();
				thumbData.removeAllElements();
				listModel.removeAllElements();
				viewPanel.m_hPts.clear();
				viewPanel.ResetPanel();
				panorama = null;
				viewPanel.drawThumbNails();
			} else if (cmd.equals("Auto OverLap")) {
				// For n images this sets n-1 pairs, each image with the next one. With zero images
				// or one image, the loop does not run.
				for (int i = 0; i < imagePaths.size() - 1; i++)
					viewPanel.SetStitchPos(i, false);
				panorama = null;
				viewPanel.drawThumbNails();
				SetAssistant("assistant/step4.html");
			} else if (cmd.equals("Set OverLap")) {
				viewPanel.SetStitchPos(viewPanel.m_SelIndex, true);
				panorama = null;
				viewPanel.drawThumbNails();
			} else if (cmd.equals("Preview")) {
				previewPanorama();
			} else if (cmd.equals("Create View")) {
				CreateView();
				SetAssistant("assistant/step6.html");
			} else if (cmd.equals("Mail")) {
				sendMail();
			} else if (cmd.equals("Login")) {
				WelnoVia.m_THIS.RemoveLogin(false);
				WelnoVia.m_Login.setVisible(true);
			} else if (cmd.equals("Logout")) {
				// An empty user name is what CreateView checks to ask for a login before saving.
				WelnoVia.m_Username = "";
				m_UserInfo = new Hashtable();
				m_PackageAndImage.ClearData();
				m_jbLogin.setText("Login");
				WelnoVia.m_THIS.SetStatusMessage(null, "Please login");
				WelnoVia.m_THIS.RemoveLogin(false);
				WelnoVia.m_Login.setVisible(true);
			} else if (cmd.equals("Registration Info")) {
				SwingAppUtil.DialogMsg(this, cmd, "Registered version");
			} else if (cmd.equals("Buy")) {
				BrowserControl.displayURL(WelnoVia.m_Url + "buy.html");
			} else if (cmd.equals("Load Registration")) {
				JFileChooser jfc = new JFileChooser(".");
				if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this)) {
					FileIOUtil.FileCopy(jfc.getSelectedFile().getPath(), m_workloc + "WebStitchRegistration.bin");
					SwingAppUtil.DialogMsg(this, cmd, "Please restart the application to use the registration.");
				}
			} else if (cmd.equals("Exit")) {
				System.exit(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			SwingAppUtil.DialogError(this, cmd, ex.getMessage());
		}
	}

	/** Holds the viewer panel that TalneRen picks for a view type. */
	public class PreviewPanel extends JPanel {
		public PreviewPanel() {
			super(new BorderLayout());
			setPreferredSize(new Dimension(320, 240));
		}

		public void ShowViewer(Vector imgs, String type, boolean lense) throws Exception {
			removeAll();
			add(new TalneRen().ShowViewer(imgs, type, lense), BorderLayout.CENTER);
			validate();
			repaint();
		}
	}

	/** The view types that the viewer panels know. */
	public class ViewSelector extends JPanel {
		public static String[] m_sType = {"Slide Show", "Partial 360", "360"};
		public JComboBox m_Combo = new JComboBox(m_sType);

		public ViewSelector() {
			super(new BorderLayout());
			add(new JLabel("View"), BorderLayout.NORTH);
			add(m_Combo, BorderLayout.CENTER);
			m_Combo.setSelectedIndex(1);
		}

		public String GetType() {
			return m_Combo.getSelectedItem().toString();
		}
	}

	/** Lens effect or flat projection for the rotating and sliding views. */
	public class RotationType extends JPanel {
		public JRadioButton m_Lense = new JRadioButton("Lense Effect");
		public JRadioButton m_Flat = new JRadioButton("Flat", true);

		public RotationType() {
			super(new GridLayout(2, 1));
			ButtonGroup bg = new ButtonGroup();
			bg.add(m_Lense);
			bg.add(m_Flat);
			add(m_Lense);
			add(m_Flat);
		}

		public boolean IsLense() {
			return m_Lense.isSelected();
		}
	}
}
