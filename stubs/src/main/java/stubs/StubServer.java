/*
 * Stand-in for the project's web server (WebStitchApp), which is not part of this project. It
 * answers the requests that the creator app, the viewer and the loader make, on port 8988 (or the
 * port given as the first argument), and keeps users, their images, tours and messages as files
 * under the data folder stubdata (or the second argument). Storage upgrades are billing: this
 * stand-in never receives a payment, so it refuses them. It holds the demo too: the account
 * demoLive with its images, and the script app.script among its www resources.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
	private final File data;
	private final File appJar;
	public final HttpServer server;

	public StubServer(int port, File data, File appJar) throws Exception {
		this.data = data;
		this.appJar = appJar;
		new File(data, "users").mkdirs();
		demo();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/WebStitchApp/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8988;
		File data = new File(args.length > 1 ? args[1] : "stubdata");
		new StubServer(port, data, new File("001_WelnoVia/target/WelnoVia.jar"));
		System.out.println("Stand-in server at http://localhost:" + port + "/WebStitchApp/, data in " + data.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/WebStitchApp/".length());
			if (path.startsWith("servlet/"))
				path = path.substring("servlet/".length());
			if (path.equals("AppServlet"))
				reply(ex, appServlet((Hashtable)readObject(ex)));
			else if (path.equals("AppViewerServlet"))
				reply(ex, userFiles(((Vector)readObject(ex)).get(1).toString(), ".jpg"));
			else if (path.equals("AppHTMLServlet"))
				htmlServlet(ex, query(ex.getRequestURI().getRawQuery()));
			else {
				String type = java.net.URLConnection.guessContentTypeFromName(path);
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				send(ex, 200, plainFile(path));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 404, String.valueOf(e.getMessage()).getBytes());
		}
	}

	private Object readObject(HttpExchange ex) throws Exception {
		return new ObjectInputStream(ex.getRequestBody()).readObject();
	}

	/** One leading byte, which the client takes as its progress total, then the object. */
	private void reply(HttpExchange ex, Object obj) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(obj);
		oos.close();
		byte[] body = out.toByteArray();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(Math.max(1, Math.min(255, body.length / 1024)));
		all.write(body);
		send(ex, 200, all.toByteArray());
	}

	private void send(HttpExchange ex, int code, byte[] body) throws java.io.IOException {
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private File userDir(Object user) throws Exception {
		String name = user.toString();
		if (name.length() == 0 || name.contains("/") || name.contains("\\") || name.startsWith("."))
			throw new IllegalArgumentException("fail: unknown user");
		return new File(data, "users/" + name);
	}

	private File userFile(Hashtable h) throws Exception {
		String fn = new File(h.get("Filename").toString()).getName();
		return new File(userDir(h.get("Username")), fn);
	}

	private Properties loadUser(Object user) throws Exception {
		File f = new File(userDir(user), "user.properties");
		if (!f.exists())
			return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	private void saveUser(Object user, Properties p) throws Exception {
		userDir(user).mkdirs();
		try (OutputStream out = Files.newOutputStream(new File(userDir(user), "user.properties").toPath())) {
			p.store(out, null);
		}
	}

	private Hashtable userInfo(Properties p) {
		Hashtable h = new Hashtable(p);
		h.remove("Password");
		return h;
	}

	private Object appServlet(Hashtable h) throws Exception {
		String action = h.get("action").toString();
		try {
			Object user = h.get("Username");
			if (action.equals("NewRegistration")) {
				Hashtable info = (Hashtable)h.get("UserInfo");
				user = info.get("Username");
				if (loadUser(user) != null)
					return "fail: the user name " + user + " is taken";
				register(user, info);
				return "pass";
			}
			Properties p = loadUser(user);
			if (p == null)
				return "fail: unknown user " + user;
			if (action.equals("Login"))
				return h.get("Password").equals(p.getProperty("Password")) ? userInfo(p) : "fail: wrong password";
			if (action.equals("UpdateUserInfo")) {
				Hashtable info = (Hashtable)h.get("UserInfo");
				Object size = info.remove("Storage Size");
				if (size != null && !size.equals(p.getProperty("Storage Size")))
					return "fail: no payment was received for " + size + " of disk space";
				info.remove("Password");
				info.remove("Account Status");
				p.putAll(info);
				saveUser(user, p);
				return userInfo(p);
			}
			if (action.equals("GetUserAsset")) {
				Vector v = new Vector();
				for (Object name : userFiles(user.toString(), ".jpg")) {
					File f = new File(userDir(user), name.toString());
					v.add(name + "|" + f.length() + "|" + f.lastModified());
				}
				for (Object name : userFiles(user.toString(), ".desc")) {
					File f = new File(userDir(user), name.toString());
					v.add(name + "|" + f.length() + "|" + f.lastModified() + "|" + Files.readString(f.toPath()));
				}
				return v;
			}
			if (action.equals("GetFile"))
				return Files.readAllBytes(userFile(h).toPath());
			if (action.equals("GetUserThumbnail")) {
				BufferedImage img = ImageIO.read(userFile(h));
				Dimension dim = (Dimension)h.get("PreviewDimension");
				int th = Math.max(1, dim == null || dim.height <= 0 ? 60 : dim.height);
				int tw = Math.max(1, img.getWidth() * th / img.getHeight());
				BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
				thumb.createGraphics().drawImage(img, 0, 0, tw, th, null);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(thumb, "jpg", out);
				return out.toByteArray();
			}
			if (action.equals("AddUserImage")) {
				Files.write(userFile(h).toPath(), (byte[])h.get("Data"));
				return "pass";
			}
			if (action.equals("AddUserVT")) {
				Hashtable vt = (Hashtable)h.get("Vtdata");
				StringBuilder sb = new StringBuilder();
				for (Enumeration e = vt.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					sb.append(key).append('=').append(vt.get(key)).append('\n');
				}
				h.put("Filename", vt.get("VTName"));
				Files.writeString(userFile(h).toPath(), sb.toString());
				return "pass";
			}
			if (action.equals("DeleteUserFile"))
				return userFile(h).delete() ? "pass" : "fail: no such file";
			if (action.equals("SendMail")) {
				File mail = new File(data, "mail");
				mail.mkdirs();
				Files.writeString(new File(mail, System.currentTimeMillis() + ".txt").toPath(),
					"From: " + user + "\nSubject: " + h.get("Subject") + "\n\n" + h.get("Message"));
				return "pass";
			}
			return "fail: unknown action " + action;
		} catch (java.nio.file.NoSuchFileException e) {
			return "fail: no such file";
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	/** A new account with the given details, 5MB of disk space and an active status. */
	private void register(Object user, Map info) throws Exception {
		Properties p = new Properties();
		p.putAll(info);
		p.put("Storage Size", "5MB");
		p.put("Account Status", "Active");
		saveUser(user, p);
	}

	/**
	 * The demo account demoLive, which has no password, and its images wsImage0.jpg ...
	 * wsImage11.jpg: 320x240 frames cut left to right, 200 pixels apart, from one picture drawn
	 * here. The file chooser hands the chosen files on sorted by name (wsImage0, wsImage1,
	 * wsImage10, ...), so the frames take the names in that order. What is missing is made.
	 */
	private void demo() throws Exception {
		if (loadUser("demoLive") == null)
			register("demoLive", Map.of("Username", "demoLive"));
		String[] names = new String[12];
		for (int i = 0; i < 12; i++)
			names[i] = "wsImage" + i + ".jpg";
		Arrays.sort(names);
		BufferedImage pic = null;
		for (int i = 0; i < 12; i++) {
			File f = new File(userDir("demoLive"), names[i]);
			if (f.exists())
				continue;
			if (pic == null)
				pic = demoPicture(200 * 11 + 320, 240);
			ImageIO.write(pic.getSubimage(200 * i, 0, 320, 240), "jpg", f);
		}
	}

	/** A village on a hillside under a sky with clouds: rows of houses, larger towards the front. */
	private static BufferedImage demoPicture(int w, int h) {
		BufferedImage pic = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = pic.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(70, 120, 210), 0, h * 5 / 8, new Color(200, 225, 250)));
		g.fillRect(0, 0, w, h);
		Random r = new Random(1);
		for (int x = 0; x < w; x += 20 + r.nextInt(60)) {
			g.setColor(new Color(235 + r.nextInt(20), 235 + r.nextInt(20), 245));
			g.fillOval(x, 5 + r.nextInt(40), 20 + r.nextInt(60), 10 + r.nextInt(20));
		}
		g.setColor(new Color(80, 140, 60));
		g.fillRect(0, 70, w, h - 70);
		for (int y = 70; y < h; y += 12 + (y - 70) / 10) {
			int s = 8 + (y - 70) / 5;
			for (int x = -r.nextInt(s); x < w; x += s + r.nextInt(s)) {
				int hw = s + r.nextInt(s), hh = s * 2 / 3 + r.nextInt(s / 2);
				g.setColor(new Color(r.nextInt(0xffffff)));
				g.fillRect(x, y - hh, hw, hh);
				g.setColor(new Color(100 + r.nextInt(120), 40 + r.nextInt(40), 30));
				g.fillPolygon(new int[] {x - 2, x + hw / 2, x + hw + 2},
					new int[] {y - hh, y - hh - s / 2 - r.nextInt(s / 2 + 1), y - hh}, 3);
				g.setColor(new Color(40 + r.nextInt(60), 40 + r.nextInt(60), 60 + r.nextInt(80)));
				g.fillRect(x + 1 + r.nextInt(hw / 2), y - hh + 2 + r.nextInt(hh / 2), 2 + hw / 5, 2 + hh / 4);
			}
		}
		g.dispose();
		return pic;
	}

	private Vector userFiles(String user, String ext) throws Exception {
		Vector v = new Vector();
		String[] names = userDir(user).list();
		if (names != null)
			for (String name : names)
				if (name.endsWith(ext))
					v.add(name);
		return v;
	}

	private Hashtable query(String q) throws Exception {
		Hashtable h = new Hashtable();
		if (q != null)
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					h.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return h;
	}

	private void htmlServlet(HttpExchange ex, Hashtable q) throws Exception {
		String action = q.get("action").toString();
		if (action.equals("GetAppVersion") || action.equals("GetFileInfo")) {
			String fn = action.equals("GetAppVersion") ? "WelnoVia.jar" : q.get("Filename").toString();
			byte[] body = plainFile(fn);
			File f = new File(data, "www/" + fn);
			if (!f.isFile() && fn.equals("WelnoVia.jar"))
				f = appJar;
			long time = f.exists() ? f.lastModified() : 0;
			send(ex, 200, (time + "|" + body.length + "\n").getBytes());
		} else if (action.equals("GetImage1")) {
			q.put("Filename", q.get("file"));
			send(ex, 200, Files.readAllBytes(userFile(q).toPath()));
		} else if (action.equals("GetVirtualTour")) {
			q.put("Filename", q.get("vt") + ".desc");
			Properties vt = new Properties();
			try (InputStream in = new FileInputStream(userFile(q))) {
				vt.load(in);
			}
			StringBuilder sb = new StringBuilder("<html><body>");
			if ("1".equals(q.get("title")))
				sb.append("<h1>").append(html(vt.getProperty("Name"))).append("</h1>");
			int count = Integer.parseInt(vt.getProperty("ViewCount", "0"));
			for (int i = 1; i <= count; i++) {
				sb.append("<h2>").append(html(vt.getProperty("Title" + i))).append(" (")
					.append(html(vt.getProperty("Type" + i))).append(")</h2>");
				String[] texts = vt.getProperty("Text" + i, "").split(";");
				String[] imgs = vt.getProperty("Image" + i, "").split(";");
				for (int j = 0; j < imgs.length; j++)
					if (imgs[j].length() > 0)
						sb.append("<p><img src=\"AppHTMLServlet?action=GetImage1&Username=")
							.append(q.get("Username")).append("&file=").append(html(imgs[j])).append("\"><br>")
							.append(j < texts.length ? html(texts[j]) : "").append("</p>");
				sb.append("<p>").append(html(vt.getProperty("Description" + i))).append("</p>");
			}
			ex.getResponseHeaders().set("Content-Type", "text/html");
			send(ex, 200, sb.append("</body></html>").toString().getBytes("UTF-8"));
		} else
			send(ex, 404, ("unknown action " + action).getBytes());
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Files under data/www win; WelnoVia.jar is the one the build made, assistant.jar packs the
	 * assistant pages, spacer.gif is one blank pixel, and the rest come from this module's www.
	 */
	private byte[] plainFile(String path) throws Exception {
		if (path.contains(".."))
			throw new Exception("no such file");
		File f = new File(data, "www/" + path);
		if (f.isFile())
			return Files.readAllBytes(f.toPath());
		if (path.equals("WelnoVia.jar"))
			return Files.readAllBytes(appJar.toPath());
		if (path.equals("spacer.gif") || path.equals("splash.jpg")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(path.equals("spacer.gif") ? 1 : 400, path.equals("spacer.gif") ? 1 : 300,
				BufferedImage.TYPE_INT_RGB), path.equals("spacer.gif") ? "gif" : "jpg", out);
			return out.toByteArray();
		}
		if (path.equals("assistant.jar")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (int i = 1; i <= 7; i++) {
					zip.putNextEntry(new ZipEntry("step" + i + ".html"));
					zip.write(plainFile("assistant/step" + i + ".html"));
				}
			}
			return out.toByteArray();
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/www/" + path)) {
			if (in == null)
				throw new Exception("no such file " + path);
			return in.readAllBytes();
		}
	}
}
