/*
 * A header renderer that draws every column title with one reused button. The button looks pressed
 * only for pushedColumn. A separate table keeps the sort direction, NONE, DOWN or UP, for a single
 * column.
 */
package Utils.Swings.JTableExt;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer drawn as a button; each click on a column toggles it between ascending (1)
 * and descending (2), and the pressed column is drawn pushed in.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer {
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;

	private int pushedColumn = -1;
	private Hashtable state = new Hashtable();

	public SortButtonRenderer(int height) {
		setMargin(new java.awt.Insets(0, 0, 0, 0));
		setHorizontalTextPosition(SwingConstants.LEFT);
		setPreferredSize(new java.awt.Dimension(10, height / 2));
		setIcon(new BlankIcon());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setFont(UIManager.getFont("TableHeader.font"));
		// Pressed and armed together make the button draw pushed in, and only for the column last
		// given to setPressedColumn.
		getModel().setPressed(column == pushedColumn);
		getModel().setArmed(column == pushedColumn);
		return this;
	}

	public void setPressedColumn(int col) {
		pushedColumn = col;
	}

	public void setSelectedColumn(int col) {
		if (col < 0)
			return;
		// A column at NONE or UP becomes DOWN, and a column at DOWN becomes UP. Clearing the table
		// first means that choosing a new column drops the direction of the old one. A negative
		// col, such as a click outside any column, changes nothing.
		Integer value = getState(col) == DOWN ? UP : DOWN;
		state.clear();
		state.put(col, value);
	}

	public int getState(int col) {
		Object value = state.get(col);
		return value == null ? NONE : ((Integer)value).intValue();
	}
}
