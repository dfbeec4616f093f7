package WelnoVia;

import static org.junit.jupiter.api.Assertions.*;

import Utils.FileIOUtil;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The creator app started as its users start it, against the server stand-in. */
class StartTest {

	@Test
	void passwordInLastLoginLogsInAtStart(@TempDir Path data) throws Exception {
		JobsTest.start(data);
		WelnoVia.m_Username = "";
		File last = new File(Main.m_workloc + "lastlogin");
		FileIOUtil.WriteTextFile(last.getPath(), "Username=ann\nPassword=secret\n".toCharArray());
		try {
			WelnoVia.main(new String[0]);
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals("ann", WelnoVia.m_Username);
			assertFalse(WelnoVia.m_Login.isVisible());
			assertEquals(Cursor.WAIT_CURSOR, WelnoVia.m_THIS.getGlassPane().getCursor().getType());
		} finally {
			last.delete();
			WelnoVia.m_AppFrame.dispose();
		}
	}
}
