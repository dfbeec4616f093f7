package Utils;

import javax.swing.JEditorPane;

/**
 * Read-only page view; SetUrl shows the page at that address, or the error in place of it.
 */
public class HTMLPane extends JEditorPane {

	public void SetUrl(String url) {
		try {
			setPage(url);
		} catch (Exception ex) {
			setContentType("text/html");
			setText("<html><body>" + url + "<br>" + ex + "</body></html>");
		}
	}
}
