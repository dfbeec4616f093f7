package Utils.Swings.JTableExt;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts the rows of a SortableTableModel in place; subclasses say how two cells compare.
 */
public abstract class AbstractTableSorter {
	protected SortableTableModel m_Model;

	public void SetModel(SortableTableModel model) {
		m_Model = model;
	}

	protected abstract int compare(Object o1, Object o2);

	public void sort(final int column, final boolean ascending) {
		Collections.sort(m_Model.getDataVector(), new Comparator<Vector>() {
			public int compare(Vector r1, Vector r2) {
				int result = AbstractTableSorter.this.compare(r1.get(column), r2.get(column));
				return ascending ? result : -result;
			}
		});
	}
}
