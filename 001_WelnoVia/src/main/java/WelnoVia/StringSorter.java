package WelnoVia;

import Utils.SwingAppUtil;
import Utils.Swings.JTableExt.AbstractTableSorter;

/**
 * Orders table rows by the text of a column, ignoring case; empty cells come first.
 */
public class StringSorter extends AbstractTableSorter {

	protected int compare(Object o1, Object o2) {
		return SwingAppUtil.compare(o1 == null ? "" : o1.toString(), o2 == null ? "" : o2.toString());
	}
}
