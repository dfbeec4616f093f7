/*
 * A table-header mouse listener that ties clicks to sorting. A press stops any open cell edit. A
 * click marks the column as pressed and selected in a SortButtonRenderer, repaints the header and
 * asks the table model to sort on it. A release clears the pressed mark.
 */
package Utils.Swings.JTableExt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

//------------------------------------
// HeaderListener
//------------------------------------
public class HeaderListener
	extends MouseAdapter
	{

	JTableHeader m_header;
	SortButtonRenderer m_renderer;

	//------------------------------------
	// HeaderListener
	//------------------------------------
	public HeaderListener(JTableHeader header, SortButtonRenderer renderer)
		{
		m_header = header;
		m_renderer = renderer;
		}

	//------------------------------------
	// mouseClicked
	//------------------------------------
	public void mouseClicked(MouseEvent e)
		{
		int col = m_header.columnAtPoint(e.getPoint());
		m_renderer.setPressedColumn(col);
		m_renderer.setSelectedColumn(col);
		m_header.repaint();

		// A renderer state of DOWN for this column sorts ascending; any other state sorts descending.
		boolean isAscent = SortButtonRenderer.DOWN == m_renderer.getState(col);

		// The view index is converted to the model index because columns may have been moved. The
		// table's model must be a SortableTableModel, or the cast throws.
		int sortCol = m_header.getTable().convertColumnIndexToModel(col);
		((SortableTableModel) m_header.getTable().getModel())
			.sortByColumn(sortCol, isAscent);
		}

	//------------------------------------
	// mousePressed
	//------------------------------------
	public void mousePressed(MouseEvent e)
		{
		if (m_header.getTable().isEditing())
			m_header.getTable().getCellEditor().stopCellEditing();
		}

	//------------------------------------
	// mouseReleased
	//------------------------------------
	public void mouseReleased(MouseEvent e)
		{
		m_renderer.setPressedColumn(-1);
		m_header.repaint();
		}
	}
