/*
 * End-to-end checks of the creator app and the viewer against a StubServer that starts once for
 * the class. start binds a free port, points WelnoVia.m_Url at it, builds the app and one shared
 * Main, draws a fixed random scene, and registers users ann and bob. The tests share main, the
 * server's data folder and the static login state. For that reason most tests log in and save the
 * image they need instead of counting on run order. StartTest also calls start, each time with a
 * new folder.
 */
package WelnoVia;

import static org.junit.jupiter.api.Assertions.*;

import BrilaDex.RotatingPanel;
import BrilaDex.SlidePanel;
import BrilaDex.SlideShowPanel;
import TalneRen.TalneRen;
import Utils.FileIOUtil;
import Utils.ServletComm;
import Utils.ZipTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

/** One test a job of the creator app and the viewer, against the server stand-in. */
class JobsTest {
	/**
	 * One Main serves all tests, so a login or an upload in one test carries over to the next.
	 */
	static Main main;
	/**
	 * Seeded rectangles give the scene enough texture for overlap matching, and the same picture
	 * on every run.
	 */
	static BufferedImage scene;

	@BeforeAll
	static void start(@TempDir Path data) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		new StubServer(port, data.toFile(), data.resolve("none.jar").toFile());
		// Set before the app objects below are built, so that their requests go to this port.
		WelnoVia.m_Url = "http://localhost:" + port + "/WebStitchApp/";
		// Built before Main. Later tests read its statics m_THIS, m_Login and m_Username.
		new WelnoVia();
		main = new Main();
		scene = new BufferedImage(560, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scene.createGraphics();
		// Seed 7 fixes the 400 rectangles, each 4 to 33 pixels on a side, so the expected offsets
		// repeat on every run.
		Random r = new Random(7);
		for (int i = 0; i < 400; i++) {
			g.setColor(new Color(r.nextInt(0xffffff)));
			g.fillRect(r.nextInt(560), r.nextInt(240), 4 + r.nextInt(30), 4 + r.nextInt(30));
		}
		for (String name : new String[] {"ann", "bob"}) {
			Hashtable user = new Hashtable();
			user.put("Username", name);
			user.put("Password", "secret");
			Hashtable hparam = new Hashtable();
			hparam.put("action", "NewRegistration");
			hparam.put("UserInfo", user);
			// Registration fails only if user.properties already exists. Each call to start gets a
			// new temp folder, so pass is expected.
			assertEquals("pass", ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet")));
		}
	}

	static byte[] jpeg(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	@Test
	void loginRefusesWrongPasswordAndLoadsAssets() throws Exception {
		// StubServer answers a wrong password with "fail: wrong password" and an unknown name with
		// "fail: unknown user" plus the name. An empty name is refused in userDir with the bare
		// text, so that case can be matched exactly.
		assertTrue(main.Login("ann", "wrong").startsWith("fail"));
		assertTrue(main.Login("nobody", "secret").startsWith("fail"));
		assertEquals("fail: unknown user", main.Login("", "secret"));
		// A successful login returns null and keeps the user info the server sent, which never
		// contains Password. register gave every account 5MB.
		assertNull(main.Login("ann", "secret"));
		assertEquals("5MB", main.m_UserInfo.get("Storage Size"));
		// SaveView uploads beach.jpg. InitData is expected to refill imageTable from the server,
		// showing the name without .jpg.
		main.SaveView("beach", jpeg(scene));
		main.m_PackageAndImage.InitData();
		assertEquals(1, main.m_PackageAndImage.imageTable.getRowCount());
		assertEquals("beach", main.m_PackageAndImage.imageTable.getValueAt(0, 0));
	}

	@Test
	void thumbnailShownForSelectedImage() throws Exception {
		assertNull(main.Login("ann", "secret"));
		main.SaveView("beach", jpeg(scene));
		main.m_PackageAndImage.InitData();
		JTable images = main.m_PackageAndImage.imageTable;
		images.clearSelection();
		assertNull(main.m_PackageAndImage.thumbnailLabel.getIcon());
		images.setRowSelectionInterval(0, 0);
		// GetUserThumbnail scales to a height of 60 when the request gives no PreviewDimension.
		assertEquals(60, main.m_PackageAndImage.thumbnailLabel.getIcon().getIconHeight());
		// another user's image of the same name, stored from elsewhere, shows its own thumbnail
		Hashtable hparam = new Hashtable();
		hparam.put("action", "AddUserImage");
		hparam.put("Username", "bob");
		hparam.put("Filename", "beach.jpg");
		// This upload is 120x240, so its 60-high thumbnail is 120*60/240 = 30 wide. Ann's 560x240
		// scene gives 140, so the width shows which user's file was fetched.
		hparam.put("Data", jpeg(scene.getSubimage(0, 0, 120, 240)));
		ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet"));
		// While a user is logged in the button logs out, so bob can log in next.
		main.m_jbLogin.doClick();
		assertNull(main.Login("bob", "secret"));
		images.clearSelection();
		images.setRowSelectionInterval(0, 0);
		assertEquals(30, main.m_PackageAndImage.thumbnailLabel.getIcon().getIconWidth());
	}

	@Test
	void logoutClearsUserAndTables() throws Exception {
		assertNull(main.Login("ann", "secret"));
		main.SaveView("beach", jpeg(scene));
		// Clicking while logged in logs out: the user name is cleared, the tables are emptied and
		// the button reads Login again.
		main.m_jbLogin.doClick();
		assertEquals("", WelnoVia.m_Username);
		assertEquals(0, main.m_PackageAndImage.imageTable.getRowCount());
		assertEquals("Login", main.m_jbLogin.getText());
	}

	@Test
	void demoImagesFetchedFromServer() throws Exception {
		// Removing copies left by earlier runs means each file SetDemoFile returns must come from
		// the server, where every demo frame is cut 240 pixels high.
		for (int i = 0; i < 12; i++)
			new File(Main.m_workloc + "wsImage" + i + ".jpg").delete();
		for (File f : WelnoVia.m_Login.SetDemoFile())
			assertEquals(240, ImageIO.read(f).getHeight());
	}

	@Test
	void stitchFindsOverlapAndComposesPanorama(@TempDir Path dir) throws Exception {
		// The right image starts 200 pixels into the scene, so the two share the 120 columns from
		// 200 to 319. The expected point is -120 in x and 0 in y, each within 4 pixels.
		BufferedImage left = scene.getSubimage(0, 0, 320, 240), right = scene.getSubimage(200, 0, 320, 240);
		Point pt = new Point();
		StitchPanel sp = new StitchPanel(new ImageIcon(left), new ImageIcon(right), pt);
		sp.FindOverLap();
		sp.SetLocation();
		assertEquals(-120, pt.x, 4);
		assertEquals(0, pt.y, 4);

		// a flat stretch where the right image begins puts its reference patch away from x 0
		BufferedImage flat = new BufferedImage(560, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = flat.createGraphics();
		g.drawImage(scene, 0, 0, null);
		// The band covers x 200 to 269, which are the first 70 columns of the right image.
		g.fillRect(200, 0, 70, 240);
		Point ptFlat = new Point();
		sp = new StitchPanel(new ImageIcon(flat.getSubimage(0, 0, 320, 240)),
			new ImageIcon(flat.getSubimage(200, 0, 320, 240)), ptFlat);
		sp.FindOverLap();
		sp.SetLocation();
		assertEquals(-120, ptFlat.x, 4);

		File f0 = dir.resolve("a.png").toFile(), f1 = dir.resolve("b.png").toFile();
		ImageIO.write(left, "png", f0);
		ImageIO.write(right, "png", f1);
		// The composed width is expected to be near 320 + 320 - 120 = 520. The height only has to
		// stay above 230.
		main.AddImages(new File[] {f0, f1});
		main.actionPerformed(new java.awt.event.ActionEvent(main, 0, "Auto OverLap"));
		BufferedImage pano = main.ComposePanorama();
		assertEquals(520, pano.getWidth(), 8);
		assertTrue(pano.getHeight() > 230);
	}

	@Test
	void virtualTourSavedListedDeleted() throws Exception {
		assertNull(main.Login("ann", "secret"));
		// Per-view keys are numbered from 1. The Image and Text lists end in a semicolon.
		Hashtable data = new Hashtable();
		data.put("Name", "Coast");
		data.put("ViewCount", "1");
		data.put("Title1", "Bay");
		data.put("Type1", "360");
		data.put("Lense1", "false");
		data.put("Image1", "beach.jpg;");
		data.put("Text1", "sand;");
		data.put("Description1", "A bay");
		VirtualTourCreator vt = new VirtualTourCreator(new Object[] {"beach"}, false);
		vt.LoadViewData("coast", data);
		// The numbered keys sit under the Data entry of the returned map, and the image list keeps
		// its trailing semicolon.
		Hashtable h = (Hashtable)vt.CreateSaveData().get("Data");
		assertEquals("beach.jpg;", h.get("Image1"));
		// AddUserVT names the file from VTName and writes every key as a key=value line.
		// GetUserAsset later returns that text after the size and the time.
		h.put("VTName", "coast.desc");
		h.put("Publish", "true");
		Hashtable hparam = new Hashtable();
		hparam.put("action", "AddUserVT");
		hparam.put("Username", "ann");
		hparam.put("Vtdata", h);
		URL url = new URL(WelnoVia.m_Url + "AppServlet");
		assertEquals("pass", ServletComm.ServletServiceComm(hparam, url));

		main.m_PackageAndImage.InitData();
		java.lang.reflect.Field f = PackageAndImage.class.getDeclaredField("virtualTourTable");
		f.setAccessible(true);
		JTable tours = (JTable)f.get(main.m_PackageAndImage);
		assertEquals(1, tours.getRowCount());
		// The tour row shows the name without .desc, and column 4 holds the parsed key map.
		assertEquals("coast", tours.getValueAt(0, 0));
		assertEquals("Bay", ((Hashtable)tours.getValueAt(0, 4)).get("Title1"));

		hparam = new Hashtable();
		hparam.put("action", "DeleteUserFile");
		hparam.put("Username", "ann");
		hparam.put("Filename", "coast.desc");
		// After DeleteUserFile the same table object has no rows once InitData runs again, so the
		// tables are expected to be refilled in place.
		assertEquals("pass", ServletComm.ServletServiceComm(hparam, url));
		main.m_PackageAndImage.InitData();
		assertEquals(0, tours.getRowCount());
	}

	@Test
	void tourEditorKeepsEachViewsEdits() throws Exception {
		Hashtable data = new Hashtable();
		data.put("Name", "Coast");
		data.put("ViewCount", "2");
		for (int i = 1; i <= 2; i++) {
			data.put("Title" + i, "View" + i);
			data.put("Type" + i, "360");
			data.put("Lense" + i, "false");
			data.put("Image" + i, "beach.jpg;");
			data.put("Text" + i, "sand;");
		}
		data.put("Description1", "A bay");
		data.put("Description2", "");
		VirtualTourCreator vt = new VirtualTourCreator(new Object[] {"beach"}, false);
		vt.LoadViewData("coast", data);
		// Changing the selected view is expected to store the edited description at the end of the
		// previous view's m_Views entry, and to load the next view's description.
		assertEquals("A bay", vt.m_Description.getText());
		vt.m_Description.setText("first edited");
		vt.m_listViews.setSelectedIndex(1);
		assertEquals("", vt.m_Description.getText());
		assertTrue(vt.m_Views.get(0).toString().endsWith(";first edited"));

		// ViewUp moves the selected View2 to the top and keeps it selected, so its new text goes
		// with it. In the saved data Title1 is View2 with the second edit, and Description2 holds
		// the first edit.
		vt.actionPerformed(new java.awt.event.ActionEvent(vt, 0, "ViewUp"));
		vt.m_Description.setText("second edited");
		vt.m_listViews.setSelectedIndex(1);
		assertEquals("first edited", vt.m_Description.getText());
		Hashtable saved = (Hashtable)vt.CreateSaveData().get("Data");
		assertEquals("View2", saved.get("Title1"));
		assertEquals("second edited", saved.get("Description1"));
		assertEquals("first edited", saved.get("Description2"));
	}

	@Test
	void viewerPanelChosenByType() throws Exception {
		Vector v = new Vector();
		v.add(scene);
		TalneRen viewer = new TalneRen();
		// The type string picks the panel: Slide Show, 360 and Partial 360 each give a different
		// panel class.
		assertInstanceOf(SlideShowPanel.class, viewer.ShowViewer(v, "Slide Show", false));
		assertInstanceOf(RotatingPanel.class, viewer.ShowViewer(v, "360", true));
		assertInstanceOf(SlidePanel.class, viewer.ShowViewer(v, "Partial 360", false));

		// Records the tooltip text instead of drawing it. tip sets a toolbar slot and the pause
		// state, then draws the bar.
		var rotating = new RotatingPanel() {
			String shown;
			protected void DrawToolBarToolTip(java.awt.Graphics g, String s) {
				shown = s;
			}
			String tip(int slot, boolean paused) {
				m_DrawToolRect = slot;
				m_Pause = paused;
				DrawToolBar(scene.createGraphics());
				return shown;
			}
		};
		assertEquals("Zoom in", rotating.tip(0, false));
		assertEquals("Zoom out", rotating.tip(1, true));
		// Slot 2's tip follows the pause state and reads Play while paused.
		assertEquals("Play", rotating.tip(2, true));

		// an applet page without the Lense parameter still gets its viewer
		assertNull(main.Login("ann", "secret"));
		main.SaveView("beach", jpeg(scene));
		Hashtable params = new Hashtable();
		params.put("Type", "360");
		params.put("Path", "ann");
		params.put("File", "beach.jpg");
		TalneRen page = new TalneRen();
		// Parameters come from params, which has no Lense entry, and the code base points at the
		// server the image is read from.
		page.setStub(new java.applet.AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return getCodeBase(); }
			public URL getCodeBase() {
				try { return new URL(WelnoVia.m_Url); } catch (Exception ex) { throw new RuntimeException(ex); }
			}
			public String getParameter(String name) { return (String)params.get(name); }
			public java.applet.AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		// run is called directly, with no applet context, and must still add a RotatingPanel for
		// type 360 as its first child.
		page.run();
		assertInstanceOf(RotatingPanel.class, page.getComponent(0));
	}

	@Test
	void registrationCheckRefusesFileWithoutPassword() throws Exception {
		File reg = new File(Main.m_workloc + "WebStitchRegistration.bin");
		FileIOUtil.WriteBinFile(reg.getPath(), "not a registration".getBytes());
		// Mode 2 is set beforehand. CreateMenu must keep it at 2 and offer the purchase item as
		// the second menu, since the file holds no password.
		WelnoVia.m_mode = 2;
		JFrame frame = new JFrame();
		WelnoVia.m_THIS.CreateMenu(frame);
		// Deleted before the assertions, so a failing assertion does not leave the file behind for
		// later runs.
		reg.delete();
		assertEquals(2, WelnoVia.m_mode);
		assertEquals("Buy Registered Version", frame.getJMenuBar().getMenu(1).getText());
		frame.dispose();
	}

	@Test
	void zipRoundTrip(@TempDir Path dir) throws Exception {
		File a = dir.resolve("a.txt").toFile();
		Files.writeString(a.toPath(), "panorama");
		File out = dir.resolve("out").toFile();
		out.mkdir();
		ZipTool.Zip(dir.resolve("p.zip").toString(), new File[] {a}, false, null);
		// UnZip2 extracts into out under the entry name a.txt.
		ZipTool.UnZip2(dir.resolve("p.zip").toString(), out.getPath());
		assertEquals("panorama", Files.readString(new File(out, "a.txt").toPath()));

		File b = dir.resolve("b.txt").toFile(), jar = dir.resolve("p.zip").toFile();
		Files.writeString(b.toPath(), "tour");
		// addEntries and removeEntries rewrite the archive in place. Extracting b twice checks
		// that an existing output file is replaced without error.
		ZipTool.addEntries(jar, new File[] {b});
		ZipTool.removeEntries(jar, new String[] {"a.txt"});
		for (int i = 0; i < 2; i++)
			ZipTool.extractFromJar(jar, out, new String[] {"b.txt"});
		assertEquals("tour", Files.readString(new File(out, "b.txt").toPath()));
		assertNull(new java.util.zip.ZipFile(jar).getEntry("a.txt"));
	}
}
