/*
 * Help panel that shows the assistant's HTML pages in a read-only pane. While the main window's
 * assistant checkbox is selected, clicking a link in a page runs the step action that page names.
 * The toolbar listens to its own property changes and resizes itself: small while docked in the
 * main content pane, larger elsewhere.
 */
package WelnoVia;

import Utils.HTMLPane;
import Utils.SwingAppUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Assistant extends JToolBar implements HyperlinkListener,PropertyChangeListener {

	public HTMLPane m_HTMLEditor = new HTMLPane();
	public Assistant() {
		buildUi();
		this.addPropertyChangeListener(this);
	}
	
	/**
	 * The listener is registered on this toolbar, so the source is the toolbar itself. If it is
	 * found among the frame's content pane children it is docked and gets 240x100; otherwise, such
	 * as when floating, it gets 480x400.
	 */
	public void propertyChange(PropertyChangeEvent  evt) {
		Component[] comps = WelnoVia.m_THIS.getContentPane().getComponents();
		for (int i = 0; i < comps.length; i++) {
			 if (comps[i].equals(evt.getSource())) {
			 	setPreferredSize(compactSize);
			 	return;
			 }
		}
		setPreferredSize(expandedSize);
	}
	
	/**
	 * Field initializers run before the constructor body, so both sizes already exist when buildUi
	 * reads compactSize, even though they are declared below it.
	 */
	private Dimension compactSize = new Dimension(240, 100);
	private Dimension expandedSize = new Dimension(480, 400);
	private void buildUi() {
		setName("VirtualTour Creator Assistant");
		m_HTMLEditor.setToolTipText("By dragging and dropping its left side, this panel can be floatable and dockable ");
		m_HTMLEditor.setEditable(false);
		m_HTMLEditor.setContentType("text/html");
		m_HTMLEditor.addHyperlinkListener(this);
		
		setLayout(new BorderLayout( /* Horizontal gap */ 0, /* Vertical gap */ 0));
		add(new JScrollPane(m_HTMLEditor), "Center");
		setPreferredSize(compactSize);
	}
	
	/**
	 * Only ACTIVATED events count, so hovering over a link does nothing. The linked page is always
	 * loaded first, and the step action runs after it.
	 */
	public void hyperlinkUpdate(final HyperlinkEvent e) {
		if (e.getEventType() ==  HyperlinkEvent.EventType.ACTIVATED ) {
			if (Main.m_This.m_checkboxAssistant.isSelected()) {
				String url = e.getURL().toString();
				SetUrl1(url);
				try {
					// Steps are matched by substring anywhere in the URL. For example,
					// ".../assistant/step3.html" clicks the auto-find-overlap button, and a URL
					// naming none of the three steps only loads the page.
					if (url.indexOf("step3.html") > -1) {
						Main.m_This.m_jbAutoFindOverLap.doClick();	
					} else if (url.indexOf("step5.html") > -1) {
						Main.m_This.CreateView();
					} else if (url.indexOf("step7.html") > -1) {
						Main.m_This.m_MainTab.setSelectedIndex(1);
						Main.m_This.m_PackageAndImage.CreateVirtualTour(true);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					SwingAppUtil.DialogError(this, "Assistant", ex.getMessage());
				}
			} else {
				System.out.println("no help");	
			}
		}
	}  
	
	public void SetUrl1(String url) { 
		m_HTMLEditor.SetUrl(url);
	}
	
	public void SetUrl(String url) { 
		m_HTMLEditor.SetUrl("file:///"+Main.m_workloc.replace('\\','/')+url);
	}

}
