/*
 * A file chooser accessory that watches the chooser for changes to the selected file. On each
 * change it loads the file as an icon, shrinks it if it is wide, and repaints the thumbnail
 * centred in its 100 by 50 area.
 */
package Utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a thumbnail of the selected image.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
	private ImageIcon thumbnail = null;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(100, 50));
		fc.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
			return;
		File file = (File)e.getNewValue();
		thumbnail = null;
		if (file != null && file.isFile()) {
			ImageIcon icon = new ImageIcon(file.getPath());
			// A height of -1 keeps the aspect ratio. For example, a 300x200 image becomes 90x60.
			// Images 90 pixels wide or narrower are shown at full size.
			if (icon.getIconWidth() > 90)
				icon = new ImageIcon(icon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
			thumbnail = icon;
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail != null)
			thumbnail.paintIcon(this, g, Math.max(5, getWidth() / 2 - thumbnail.getIconWidth() / 2),
				Math.max(0, getHeight() / 2 - thumbnail.getIconHeight() / 2));
	}
}
