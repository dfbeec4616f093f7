/*
 * Unit checks for the helper layer and a few app helpers. Each test builds its own input (a
 * StubServer on a free port, temp files, a small table model or a playback script) and checks one
 * helper's results and failure paths. The static EventRecorder is reset before and after the
 * playback test. Two reflection helpers, field and call, reach the file dialog's private members.
 * The test object itself is passed as the playback host.
 */
package Utils;

import static org.junit.jupiter.api.Assertions.*;

import BrilaDex.BasePanel;
import Utils.Swings.JTableExt.AbstractTableSorter;
import Utils.Swings.JTableExt.SortableTableModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

/** The rules and error paths that the jobs rest on. */
class RulesTest {

	@Test
	void failReplyBecomesAppException(@TempDir Path data) throws Exception {
		int port;
		// Binding port 0 gives a port the OS has free. The socket is closed at once so StubServer
		// can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The server keeps its user files under the temp folder. The jar path given does not
		// exist, and it is only read for WelnoVia.jar requests.
		new StubServer(port, data.toFile(), data.resolve("none.jar").toFile());
		Hashtable h = new Hashtable();
		h.put("action", "Login");
		h.put("Username", "nobody");
		URL url = new URL("http://localhost:" + port + "/WebStitchApp/AppServlet");
		// Username nobody has no user.properties, so StubServer's appServlet replies with "fail:
		// unknown user nobody". The test expects ServletServiceComm to turn a reply beginning with
		// fail into an AppException that carries that text.
		AppException ex = assertThrows(AppException.class, () -> ServletComm.ServletServiceComm(h, url));
		assertTrue(ex.getMessage().startsWith("fail"));
		// Only the /WebStitchApp/ context is registered, so HttpServer answers this path with 404.
		// The client is expected to report that as an Exception with the fixed message below.
		URL closed = new URL("http://localhost:" + port + "/Elsewhere/AppServlet");
		assertEquals("Server Connection Error",
			assertThrows(Exception.class, () -> ServletComm.ServletServiceComm(h, closed)).getMessage());
	}

	@Test
	void fileFilterAcceptsSetExtensionsAndDirectories(@TempDir Path dir) {
		VTFileFilter filter = new VTFileFilter();
		assertTrue(filter.accept(new File("x.anything")));
		// Once extensions are set, matching is expected to ignore case (a.JPG passes for jpg) and
		// to reject a name with no extension. A directory passes whatever its name.
		filter.SetExtensions(new String[] {"jpg", "gif"});
		assertTrue(filter.accept(new File("a.JPG")));
		assertFalse(filter.accept(new File("a.png")));
		assertFalse(filter.accept(new File("noext")));
		assertTrue(filter.accept(dir.toFile()));
	}

	@Test
	void dateTimeFormatsAndParses() throws Exception {
		long t = DateTime.GetDtTimeInMilli("03/04/2020 05:06 PM", null);
		assertEquals("03/04/2020 05:06 PM", DateTime.ConvertDtTime(t, null));
		assertEquals("03/04/2020", DateTime.ConvertDt(t, null));
		// Equality with the database form 2020-03-04 shows that the display form puts the month
		// first. An ISO date given to the display parser must throw.
		assertEquals(DateTime.GetDtInMilli("03/04/2020", null), DateTime.GetDBDtInMilli("2020-03-04 00:00:00.000"));
		assertThrows(Exception.class, () -> DateTime.GetDtInMilli("2020-03-04", null));
	}

	@Test
	void propertiesRoundTripAndRemoveChar(@TempDir Path dir) throws Exception {
		Hashtable h = new Hashtable();
		h.put("Username", "ann");
		h.put("Empty", "");
		String fn = dir.resolve("p").toString();
		// Writing and reading back must keep every key, including one whose value is empty, so the
		// two hashtables compare equal.
		FileIOUtil.WriteHashToProp(h, fn);
		assertEquals(h, FileIOUtil.ParsePropertyData(null, FileIOUtil.ReadTextFile(fn)));
		// Every occurrence of each listed character is dropped, and null input gives null rather
		// than an exception.
		assertEquals("abc", FileIOUtil.RemoveChar(new char[] {'|', ';'}, "a|b;c|"));
		assertNull(FileIOUtil.RemoveChar(new char[] {'|'}, null));

		// Only the first = separates key from value, so the value a?b=1 keeps its own = sign. The
		// whitespace-only line adds no key.
		Hashtable parsed = FileIOUtil.ParsePropertyData(null, "Link=a?b=1\n   \nPublish=true\n");
		assertEquals("a?b=1", parsed.get("Link"));
		assertEquals("true", parsed.get("Publish"));
		File missing = dir.resolve("missing").toFile();
		// Reading a missing file must throw, and must not create the file as a side effect.
		assertThrows(Exception.class, () -> FileIOUtil.ReadTextFile(missing.getPath()));
		assertFalse(missing.exists());
		// A plain Object does not implement Serializable, and the call is expected to throw for
		// it.
		assertThrows(Exception.class, () -> FileIOUtil.SerializeObjectOut(fn, new Object()));
	}

	@Test
	void tableSorterOrdersRowsByColumnText() {
		SortableTableModel model = new SortableTableModel() {
			// Left empty because the test drives the sorter directly through sort.
			public void sortByColumn(int column, boolean isAscent) {}
		};
		model.addColumn("Name");
		for (String s : new String[] {"beta", "Alpha", "gamma"})
			model.addRow(new Object[] {s});
		// StringSorter is expected to compare text without case. Alpha sorts before beta, although
		// in plain String order beta would still follow Alpha and gamma would come last only by
		// case.
		AbstractTableSorter sorter = new WelnoVia.StringSorter();
		sorter.SetModel(model);
		sorter.sort(0, true);
		assertEquals("Alpha", model.getValueAt(0, 0));
		assertEquals("gamma", model.getValueAt(2, 0));
		sorter.sort(0, false);
		assertEquals("gamma", model.getValueAt(0, 0));
		// 3000000000 lies beyond the int range, and the long comparison must still give a negative
		// result for 0 against it.
		assertTrue(SwingAppUtil.compare(0L, 3000000000L) < 0);
	}

	@Test
	void fileDialogListsImagesAndMovesUp(@TempDir Path dir) throws Exception {
		File sub = dir.resolve("a").resolve("b").toFile();
		sub.mkdirs();
		// The files go in a, the parent of b, so listing a shows subdirectory b, two images and a
		// text file.
		for (String n : new String[] {"x.jpeg", "y.gif", "z.txt"})
			new File(sub.getParentFile(), n).createNewFile();
		WelnoVia.AppFileDialog fd = new WelnoVia.AppFileDialog(new java.awt.Frame(), "Pick", false);
		java.awt.List list = (java.awt.List)field(fd, "fileList");
		call(fd, "listDirectory", sub.getParent());
		java.util.List<String> items = java.util.Arrays.asList(list.getItems());
		// Each entry has two leading spaces, and the subdirectory also has a separator prefix.
		// z.txt is absent, so only image files and directories are expected.
		assertEquals(java.util.Set.of("  ..", File.separator + "  b", "  x.jpeg", "  y.gif"), java.util.Set.copyOf(items));
		list.select(items.indexOf("  x.jpeg"));
		// getSelectFile is expected to give the canonical full path of each selected entry.
		assertEquals(new File(sub.getParentFile(), "x.jpeg").getCanonicalPath(), fd.getSelectFile()[0]);

		// After b is listed, index 0 is the .. entry. Selecting it and then calling goUp is
		// expected to end two levels above b, at the temp root.
		call(fd, "listDirectory", sub.getPath());
		list.select(0);
		call(fd, "handleFileListSelection");
		call(fd, "goUp");
		assertEquals(dir.toFile().getCanonicalPath(), new File(field(fd, "currentDir").toString()).getCanonicalPath());
		fd.dispose();
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Finds a method on the object's own class whose parameters are all String, one per argument.
	 * With no arguments it finds the no-argument method.
	 */
	static void call(Object o, String name, String... args) throws Exception {
		Class[] types = new Class[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(o, (Object[])args);
	}

	public Point GetFocusCompPos() {
		return new Point(0, 0);
	}

	@Test
	void playbackStopsAtSuspendAndResumes() throws Exception {
		// The recorder's state is static, so it is reset here and again at the end, so other tests
		// do not see it.
		EventRecorder.ResetRecorder();
		String script = "Dimension=600x496\nDELAY=1\nAction=Login Suspend\nDELAY=1\nDELAY=1\n";
		// Playback is expected to return true when it stops at the Action line ending in Suspend,
		// with the later DELAY lines left unread. It returns false for an empty script, and a
		// DELAY with no =value must throw.
		assertTrue(EventRecorder.ProcessPlaybackEvent(this, new StringTokenizer(script, "\n"), new Robot()));
		assertFalse(EventRecorder.ProcessPlaybackEvent(this, new StringTokenizer(""), new Robot()));
		assertThrows(Exception.class,
			() -> EventRecorder.ProcessPlaybackEvent(this, new StringTokenizer("DELAY\n", "\n"), new Robot()));
		EventRecorder.ResetRecorder();
	}

	@Test
	void scaleFitKeepsSmallImagesAndShrinksLargeOnes() {
		// An image already within the area keeps its size. A 200x100 image limited to 5000 pixels
		// must shrink to at most that area and keep its 2:1 shape, roughly 100x50.
		assertEquals(new Dimension(100, 50), BasePanel.GetScaleFitDim(10000, 100, 50));
		Dimension d = BasePanel.GetScaleFitDim(5000, 200, 100);
		assertTrue(d.width * d.height <= 5000);
		assertEquals(2.0, (double)d.width / d.height, 0.1);
	}
}
