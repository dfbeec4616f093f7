/*
 * Tests the loader DordeNor through reflection. ValidateAppJar must copy the served WelnoVia.jar
 * into the work folder with the server's modification time, and give back the same path while the
 * served file is unchanged. When the served file changes, it must replace the old copy with a new
 * file. MySecurityManager must let a denial from the system security manager through.
 */
package DordeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

class LoaderTest {

	@Test
	void versionCheckKeepsCurrentJarAndReplacesStaleOne(@TempDir Path data, @TempDir Path work) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File served = data.resolve("WelnoVia.jar").toFile();
		Files.writeString(served.toPath(), "version one");
		new StubServer(port, data.toFile(), served);

		DordeNor loader = new DordeNor();
		loader.m_Url = "http://localhost:" + port + "/WebStitchApp/";
		Field workloc = DordeNor.class.getDeclaredField("m_workloc");
		workloc.setAccessible(true);
		workloc.set(loader, work.toString() + File.separator);
		Method validate = DordeNor.class.getDeclaredMethod("ValidateAppJar");
		validate.setAccessible(true);

		String first = (String)validate.invoke(loader);
		assertEquals("version one", Files.readString(Path.of(first)));
		// Times are compared in whole seconds, because file systems may keep coarser modification
		// times.
		assertEquals(served.lastModified() / 1000, new File(first).lastModified() / 1000);
		assertEquals(first, validate.invoke(loader));

		// The new content is longer, so the size in GetAppVersion's time|size reply changes even
		// if this write lands in the same second.
		Files.writeString(served.toPath(), "version two, longer");
		String second = (String)validate.invoke(loader);
		assertNotEquals(first, second);
		assertFalse(new File(first).exists());
		assertEquals("version two, longer", Files.readString(Path.of(second)));
	}

	@Test
	void securityManagerKeepsTheSandboxInForce() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
				if (perm.getName().equals("sandboxed"))
					throw new SecurityException(perm.getName());
			}
		});
		try {
			// The test expects a refusal by the installed system manager to reach the caller
			// through MySecurityManager.
			SecurityManager loaders = new DordeNor.MySecurityManager(null);
			assertThrows(SecurityException.class, () -> loaders.checkPermission(new RuntimePermission("sandboxed")));
		} finally {
			System.setSecurityManager(null);
		}
	}
}
