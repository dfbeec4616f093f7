package Utils.Swings.JTableExt;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose rows HeaderListener sorts by a clicked column.
 */
public abstract class SortableTableModel extends DefaultTableModel {

	public abstract void sortByColumn(int column, boolean isAscent);
}
