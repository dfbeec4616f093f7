package WelnoVia;

import static org.junit.jupiter.api.Assertions.*;

import Utils.FileIOUtil;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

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
			// the kept password is rewritten by the login, readable by its owner alone
			assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(last.toPath())));
		} finally {
			last.delete();
			WelnoVia.m_AppFrame.dispose();
		}
	}
}
