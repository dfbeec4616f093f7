/*
 * A base panel for the application that registers itself for its own mouse, mouse-motion and
 * component events, and implements many other listener interfaces with empty handlers. Both
 * constructors register it in the same way. Subclasses override only the handlers they need. For
 * the interfaces it does not register, a subclass or caller must add the panel to a component
 * itself before its handlers are called.
 */
package Utils;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Base panel of the application: it is every listener its subclasses hand it to, with empty
 * handlers that the subclasses override, and it listens to its own mouse and component events.
 */
public class AppJPanel extends JPanel implements ActionListener, KeyListener, FocusListener,
	MouseListener, MouseMotionListener, ComponentListener, ItemListener, ChangeListener,
	ListSelectionListener, TreeSelectionListener, Runnable {

	public AppJPanel() {
		addListeners();
	}

	public AppJPanel(LayoutManager layout) {
		super(layout);
		addListeners();
	}

	/**
	 * Called from both constructors, so a subclass gets mouse, drag and resize events without
	 * registering anything. Keyboard, focus, action, item, change and selection events come only
	 * from components that this panel is added to as a listener.
	 */
	private void addListeners() {
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
	}

	/**
	 * Every handler below does nothing, and so does run(). An override replaces the empty body and
	 * does not need to call super.
	 */
	public void actionPerformed(ActionEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void componentResized(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}
	public void itemStateChanged(ItemEvent e) {}
	public void stateChanged(ChangeEvent e) {}
	public void valueChanged(ListSelectionEvent e) {}
	public void valueChanged(TreeSelectionEvent e) {}
	public void run() {}
}
