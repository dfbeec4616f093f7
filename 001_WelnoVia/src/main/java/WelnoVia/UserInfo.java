/*
 * A panel with one labelled text field per entry of a value table. The labels come from the keys
 * and the fields are filled with the values. GetValues reads the fields back under the same keys,
 * with each text trimmed.
 */
package WelnoVia;

import Utils.AppJPanel;

import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * One labelled field for each user value; GetValues returns the edited values under the same keys.
 */
public class UserInfo extends AppJPanel {
	private Hashtable fields = new Hashtable();

	public UserInfo(Hashtable values) {
		// The grid has one row per key. Rows appear in the table's enumeration order, which need
		// not match the order the keys were put in.
		setLayout(new GridLayout(values.size(), 2, 4, 4));
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// Any key containing "Password" gets a masked field. getText still returns its text,
			// so GetValues can read it like the others.
			JTextField jtf = key.toString().indexOf("Password") > -1 ? new JPasswordField() : new JTextField();
			jtf.setText(values.get(key).toString());
			add(new JLabel(key.toString()));
			add(jtf);
			fields.put(key, jtf);
		}
	}

	public Hashtable GetValues() {
		Hashtable h = new Hashtable();
		Enumeration keys = fields.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			h.put(key, ((JTextField)fields.get(key)).getText().trim());
		}
		return h;
	}
}
