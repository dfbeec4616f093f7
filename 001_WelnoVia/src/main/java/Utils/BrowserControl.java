package Utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a page in the desktop's browser.
 */
public class BrowserControl {

	public static void displayURL(String url) throws Exception {
		Desktop.getDesktop().browse(new URI(url));
	}
}
