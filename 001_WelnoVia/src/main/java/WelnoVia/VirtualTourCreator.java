/*
 * Edits a virtual tour in a Swing panel: a list of named views on the left, and on the right an
 * editor for the selected view with a type combo, a lense checkbox, an image table and a
 * description. Each view's settings live as one delimited string in m_Views, kept index-aligned
 * with the titles in m_listViews, and each add, delete and move of a view changes both. Switching
 * views writes the editor back with buildViewData through storeView and then fills it from the
 * next string with loadView. LoadViewData builds those strings from a hashtable of numbered keys,
 * and CreateSaveData turns them back into the same keys. For a new tour, a resize event starts
 * Wizard, which prompts for the name, then the title, then the first view.
 */
package WelnoVia;

import Utils.AppJPanel;
import Utils.SwingAppUtil;
import Utils.UIRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

/**
 * The panel registers itself as the list-selection, item, change, focus and button listener, so
 * all user events reach the handler methods below.
 */
public class VirtualTourCreator
	extends AppJPanel
{

	public JTable m_Table = new JTable() {
		public void editingStopped(ChangeEvent e) {
			super.editingStopped(e);
		}
	};

	/**
	 * Shared editor for the description column; the cell editor sets its name to the row being
	 * edited, and focusLost commits the edit when it loses focus.
	 */
	public JTextField m_TableEditor = new JTextField();

	public JTextField m_Name = new JTextField();

	public JTextField m_Address = new JTextField();

	/**
	 * Only the item "Slide Show" lets a view hold several images; any other type keeps a single
	 * image.
	 */
	public JComboBox m_Type = new JComboBox(Main.ViewSelector.m_sType);

	public JCheckBox m_Lense = new JCheckBox("Lense Effect");

	public JTextArea m_Description = new JTextArea("Enter view description");

	/**
	 * Titles shown here are index-aligned with m_Views, so position i in the list names the string
	 * at m_Views.get(i).
	 */
	JList m_listViews = new JList(new DefaultListModel());

	/**
	 * Choices offered by the image pickers; when null, adding and editing images do nothing.
	 */
	Object[] m_ImageList;

	/**
	 * When true, componentResized queues the creation wizard.
	 */
	private boolean m_bNew;

	/**
	 * Gives the anonymous dialog components a handle on this panel; their removeNotify passes it
	 * to RemoveFocusComp.
	 */
	public VirtualTourCreator m_This;

	public VirtualTourCreator(Object[] imglist, boolean bnew) {
		m_This = this;
		m_ImageList = imglist;
		m_bNew = bnew;

		setLayout(new BorderLayout(4, 4));
		setPreferredSize(new Dimension(420, 300));

		JPanel jp = new JPanel(new BorderLayout(2, 2));

		JPanel jp1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

		// The action commands given here ("Add View" and so on) are the strings actionPerformed
		// compares against.
		jp1.add(Main.m_This.CreateButton(" Add ", "Add View", "Add a view",
			null, this, null));
		jp1.add(Main.m_This.CreateButton(" Edit ", "Edit View", "Edit a view",
			null, this, null));
		jp1.add(Main.m_This.CreateButton(" Delete ", "Delete View",
			"Delete a view", null, this, null));

		jp.setBorder(BorderFactory.createTitledBorder(" Views "));
		jp.add(jp1, BorderLayout.NORTH);

		// A 17-pixel-wide column that holds the up and down arrow buttons for reordering views.
		Dimension dim = new Dimension(17, 44);
		jp1 = new JPanel(new FlowLayout(FlowLayout.TRAILING, 1, 1));
		jp1.setPreferredSize(dim);
		jp1.add(Main.m_This.CreateButton("", "ViewUp", "Move view up 1 position",
			Main.m_This.m_MoveUp, this, null));
		jp1.add(Main.m_This.CreateButton("", "ViewDown", "Move view down 1 position",
			Main.m_This.m_MoveDown, this, null));
		jp.add(jp1, BorderLayout.WEST);

		m_listViews.addListSelectionListener(this);

		jp.add(new JScrollPane(m_listViews), BorderLayout.CENTER);
		jp.setPreferredSize(new Dimension(160, 300));
		add(jp, BorderLayout.WEST);

		// The "Title" label is paired with m_Address and the "Name" label with m_Name; the name
		// row is added to the grid first, so it appears above the title.
		JLabel jlabel = new JLabel("Virtual Tour Title    ");
		jp1 = new JPanel(new BorderLayout(4, 4));
		jp1.add(jlabel, BorderLayout.WEST);
		jp1.add(m_Address, BorderLayout.CENTER);

		jlabel = new JLabel("Virtual Tour Name ");
		JPanel jp2 = new JPanel(new BorderLayout(4, 4));
		jp2.add(jlabel, BorderLayout.WEST);
		jp2.add(m_Name, BorderLayout.CENTER);

		jp = new JPanel(new GridLayout(2, 1, 2, 2));

		jp.add(jp2);
		jp.add(jp1);

		add(jp, BorderLayout.NORTH);

		jp = new JPanel(new BorderLayout(2, 2));
		jp.setBorder(BorderFactory.createTitledBorder(" View Information "));
		jp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));

		jp1.add(new JLabel("Type"));
		m_Type.setForeground(Color.blue);
		m_Type.addItemListener(this);
		jp1.add(m_Type);

		m_Type.setFont(Main.m_fontJButton);
		m_Lense.addChangeListener(this);
		jp1.add(m_Lense);

		jp.add(jp1, BorderLayout.NORTH);

		jp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jp1.add(Main.m_This.CreateButton("  Add  ", "Add Image", "Add Image",
			null, this, null));
		jp1.add(Main.m_This.CreateButton("  Edit  ", "Edit Image", "Edit Image",
			null, this, null));
		jp1.add(Main.m_This.CreateButton("  Delete  ", "Delete Image",
			"Delete Image", null, this, null));

		// Only the description column can be edited in place
		DefaultTableModel tablemodel = new DefaultTableModel() {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (columnIndex == 0)
					return false;
				return true;
			}
		};

		m_Table.setCellSelectionEnabled(true);

		m_Table.setModel(tablemodel);
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.getTableHeader().setReorderingAllowed(false);

		tablemodel.addColumn("Image file");
		tablemodel.addColumn("Description");

		// Setting both the minimum and maximum width of column 1 to 0 hides the description
		// column: descriptions stay in the model and in buildViewData, but they are not drawn.
		m_Table.getColumnModel().getColumn(1).setMinWidth(0);
		m_Table.getColumnModel().getColumn(1).setMaxWidth(0);

		m_TableEditor.addFocusListener(this);
		m_TableEditor.setMargin(new Insets(0, 0, 0, 0));

		// Seeds the shared text field from the cell value, so the value must be non-null, and
		// records the row in the field's name.
		DefaultCellEditor celleditor = new DefaultCellEditor(m_TableEditor) {
			public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
				m_TableEditor.setText(value.toString());
				m_TableEditor.setName(Integer.toString(row));
				return m_TableEditor;
			}
		};

		m_Table.getColumnModel().getColumn(1).setCellEditor(celleditor);

		jp2 = new JPanel(new BorderLayout());
		jp2.add(jp1, BorderLayout.NORTH);
		jp2.add(new JScrollPane(m_Table), BorderLayout.CENTER);
		jp2.setBorder(BorderFactory.createTitledBorder("  Image(s)  "));
		jp.add(jp2, BorderLayout.CENTER);
		m_Description.setRows(4);
		jp.add(new JScrollPane(m_Description), BorderLayout.SOUTH);

		// Arrow buttons for reordering images, placed to the right of the table.
		dim = new Dimension(17, 44);
		jp1 = new JPanel(new FlowLayout(FlowLayout.TRAILING, 1, 1));
		jp1.setPreferredSize(dim);
		jp1.add(Main.m_This.CreateButton("", "ImageUp", "Move image up 1 position",
			Main.m_This.m_MoveUp, this, null));
		jp1.add(Main.m_This.CreateButton("", "ImageDown",
			"Move image down 1 position", Main.m_This.m_MoveDown, this, null));
		jp2.add(jp1, BorderLayout.EAST);

		jp.setPreferredSize(new Dimension(300, 300));

		add(jp, BorderLayout.CENTER);
	}

	/**
	 * Queues Wizard on the event thread after a 300 ms pause, once the panel has been laid out
	 * the first time; exceptions thrown by Wizard are dropped.
	 */
	public void componentResized(ComponentEvent e) {
		try {
			if (m_bNew) {
				m_bNew = false;
				SwingUtilities.invokeLater(new UIRequest(null) {
					public void run() {
						try {
							Thread.sleep(300);
							Wizard();
						} catch (Exception e) {
						}
					}
				});
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Shows txt in a text field inside an Ok/Cancel dialog and returns the edited text only when
	 * option 0 (Ok) is chosen; any other choice returns null.
	 */
	final String promptText(String txt, final String title) throws Exception {
		JTextField jtf = new JTextField(txt) {
			public void addNotify() {
				Main.m_This.SetFocusComp(this);
				super.addNotify();
			}

			public void removeNotify() {
				Main.m_This.RemoveFocusComp(m_This);
				super.removeNotify();
			}
		};

		Main.m_This.RequestCompFocus(jtf);

		String[] options = {"  Ok  ", " Cancel "};
		if (0 != SwingAppUtil.DialogOption(this, jtf, title,
			JOptionPane.OK_CANCEL_OPTION, options))
			return null;

		return jtf.getText();

	}

	/**
	 * The two nested invokeLater requests open each prompt only after the previous one has
	 * returned: first the tour name into m_Name, then the title into m_Address, then addView for
	 * the first view.
	 */
	public void Wizard() throws Exception {
		SwingUtilities.invokeLater(new UIRequest(null) {
			public void run() {
				try {
					Thread.sleep(300);
					String s = promptText(" Virtual Tour name", "Enter Virtual Tour Name");
					m_Name.setText(s);
					SwingUtilities.invokeLater(new UIRequest(null) {
						public void run() {
							try {
								Thread.sleep(300);
								String s =
									promptText(
										" Virtual Tour title (ex. 111 Street Ave, City, State 99999)",
										"Enter Virtual Tour Title");

								m_Address.setText(s);
								addView();
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Removes rows from last to first, so each removal leaves the indices still to visit
	 * unchanged.
	 */
	private void clearImageRows() {
		int count = m_Table.getRowCount();
		for (int i = count - 1; i >= 0; i--) {
			removeImageRow(i);
		}
	}

	/**
	 * Does nothing on an empty table, so addImages can call removeImageRow(0) before the table has
	 * any rows.
	 */
	private void removeImageRow(int row) {
		if (m_Table.getRowCount() == 0)
			return;
		((DefaultTableModel) m_Table.getModel()).removeRow(row);
	}

	private void addImageRow(Object[] obj) {
		((DefaultTableModel) m_Table.getModel()).addRow(obj);
	}

	/**
	 * Reacts only to the SELECTED event, ignoring the deselection of the old item, and saves the
	 * new type into the current view; the warning only informs the user and removes no rows.
	 */
	public void itemStateChanged(ItemEvent e) {

		if (e.getStateChange() != ItemEvent.SELECTED)
			return;

		storeView(m_listViews.getSelectedIndex());

		int count = m_Table.getRowCount();
		if (count > 1
			&& !((JComboBox) e.getSource()).getSelectedItem().equals("Slide Show")) {
			SwingAppUtil.DialogMsg(this,
				"By modifying to a single image view, only the first image will be save.");
		}
	}

	/**
	 * The check compares exact classes, so the plain m_TableEditor matches but the anonymous
	 * JTextField subclasses used in dialogs do not; calling editingStopped commits the typed
	 * description into the model.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource().getClass().equals(JTextField.class)) {
			JTextField jtf = (JTextField) e.getSource();
			// editingStopped is called directly with the editor field as the event source.
			m_Table.editingStopped(new ChangeEvent(jtf));
		}
	}

	/**
	 * Fired by the lense checkbox; writes the change into the selected view's string.
	 */
	public void stateChanged(ChangeEvent e) {
		storeView(m_listViews.getSelectedIndex());
	}

	private boolean m_bViewSelected = false;

	/**
	 * Index of the view whose data is loaded in the editor, or -1 when none is loaded.
	 */
	private int m_iCurView = -1;

	/**
	 * Acts while the selection is adjusting, as during a mouse press or drag, and when another view
	 * than the loaded one gets selected, as with the arrow keys: it stores the editor into the old
	 * view, then loads the newly picked one. Code that selects a view sets m_iCurView first, so
	 * deleteView, moveView and LoadViewData pass by this and load the view themselves.
	 */
	public void valueChanged(ListSelectionEvent e) {
		boolean b = e.getValueIsAdjusting();
		int index = ((JList) e.getSource()).getSelectedIndex();
		if (b == true || (index > -1 && index != m_iCurView)) {

			if (m_iCurView > -1) {
				storeView(m_iCurView);
			}

			m_iCurView = index;
			loadView(index);
			m_bViewSelected = true;
		}
	}

	/**
	 * Any exception from an action is shown in an error dialog titled with the action command, and
	 * its stack trace is printed.
	 */
	public void actionPerformed(ActionEvent ae) {

		String action = ae.getActionCommand();
		try {
			if (action.equals("Add View")) {
				addView();
			} else if (action.equals("Edit View")) {
				editView();
			} else if (action.equals("Delete View")) {
				deleteView();
			} else if (action.equals("Add Image")) {
				addImages(true);
			} else if (action.equals("Delete Image")) {
				deleteImage();
			} else if (action.equals("Edit Image")) {
				editImage();
			} else if (action.equals("ImageUp")) {
				moveImage(true);
			} else if (action.equals("ImageDown")) {
				moveImage(false);
			} else if (action.equals("ViewUp")) {
				moveView(true);
			} else if (action.equals("ViewDown")) {
				moveView(false);
			}
		} catch (Exception ex) {
			SwingAppUtil.DialogError(this, action, ex.toString());
			ex.printStackTrace();
		}

	}

	/**
	 * Moves the selected view one place and wraps at the ends. With 3 views, moving up from index
	 * 0 goes to 2, and moving down from index 2 goes to 0. The data vector and the list model are
	 * both reordered so they stay aligned.
	 */
	private void moveView(boolean bup) {

		int sel = m_listViews.getSelectedIndex();

		if (sel == -1)
			return;

		int maxrow = m_Views.size() - 1;

		int next = sel - 1;

		if (next < 0)
			next = maxrow;

		if (bup == false) {
			next = sel + 1;
			if (next > maxrow)
				next = 0;

		}

		Object obj = m_Views.get(sel);
		m_Views.remove(sel);
		m_Views.add(next, obj);

		obj = m_listViews.getSelectedValue();
		((DefaultListModel) m_listViews.getModel()).removeElementAt(sel);
		((DefaultListModel) m_listViews.getModel()).insertElementAt(obj, next);

		// the editor's view moved with it
		if (m_iCurView == sel)
			m_iCurView = next;
		m_listViews.setSelectedIndex(next);

	}

	/**
	 * Moves the selected image row one place and wraps like moveView: with 4 rows, moving down
	 * from row 3 goes to row 0. The view string is then rebuilt so it keeps the new order.
	 */
	private void moveImage(boolean bup) {

		int view = m_listViews.getSelectedIndex();
		int sel = m_Table.getSelectedRow();

		if (sel == -1 || view == -1)
			return;

		int maxrow = m_Table.getRowCount() - 1;

		int next = sel - 1;

		if (next < 0)
			next = maxrow;

		if (bup == false) {
			next = sel + 1;
			if (next > maxrow)
				next = 0;
		}

		((DefaultTableModel) m_Table.getModel()).moveRow(sel, sel, next);

		// Selects the moved row again, so repeated clicks keep moving the same image.
		m_Table.setRowSelectionInterval(next, next);

		m_Views.set(view, buildViewData());
	}

	/**
	 * Deletes the selected view from both the data vector and the list, then loads the first
	 * remaining view, or clears the editor when no view is left.
	 */
	private void deleteView() {
		int sel = m_listViews.getSelectedIndex();
		if (sel == -1)
			return;

		m_Views.remove(sel);

		// The listener is detached during the removal, so the resulting selection change never
		// reaches valueChanged.
		m_listViews.removeListSelectionListener(this);
		((DefaultListModel) m_listViews.getModel()).removeElementAt(sel);
		m_listViews.addListSelectionListener(this);
		if (m_listViews.getModel().getSize() > 0) {
			m_iCurView = 0;
			m_listViews.setSelectedIndex(m_iCurView);
			loadView(m_iCurView);
		} else {
			m_iCurView = -1;
			clearImageRows();
			m_Description.setText("");
		}

	}

	/**
	 * Renames the selected view in the list only; the stored view string holds no name, so nothing
	 * else needs to change.
	 */
	private void editView() {
		if (m_listViews.getSelectedIndex() == -1)
			return;

		JTextField jtf = new JTextField(m_listViews.getSelectedValue().toString()) {
			public void addNotify() {
				Main.m_This.SetFocusComp(this);
				super.addNotify();
			}

			public void removeNotify() {
				Main.m_This.RemoveFocusComp(m_This);
				super.removeNotify();
			}
		};

		Main.m_This.RequestCompFocus(jtf);

		Object[] options = {"  Ok  ", "  Cancel  "};
		if (0 != SwingAppUtil.DialogOption(this, jtf, "Enter View Name",
			JOptionPane.OK_CANCEL_OPTION, options))
			return;

		((DefaultListModel) m_listViews.getModel()).setElementAt(jtf.getText(),
			m_listViews.getSelectedIndex());
	}

	/**
	 * A view always keeps at least one image: nothing is deleted when the table has fewer than 2
	 * rows.
	 */
	private void deleteImage()
		throws Exception {

		int sel = m_Table.getSelectedRow();

		if (sel == -1 || m_Table.getRowCount() < 2)
			return;

		removeImageRow(sel);
	}

	/**
	 * Replaces the image in the selected cell with the one picked from m_ImageList, but only when
	 * that cell is in column 0 (the file column), and then saves the view.
	 */
	private void editImage()
		throws Exception {

		if (m_ImageList == null)
			return;

		JList jlist = new JList(m_ImageList);
		jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		int col = m_Table.getSelectedColumn();
		int row = m_Table.getSelectedRow();

		if (col != 0 || row == -1)
			return;

		JScrollPane jscroll = new JScrollPane(jlist) {
			public void addNotify() {
				Main.m_This.SetFocusComp(this);
				super.addNotify();
			}

			public void removeNotify() {
				Main.m_This.RemoveFocusComp(m_This);
				super.removeNotify();
			}
		};

		Object[] options = {"  Ok  ", "  Cancel  "};
		if (0 != SwingAppUtil.DialogOption(this, jscroll, "Select Image(s)",
			JOptionPane.OK_CANCEL_OPTION, options))
			return;

		int index = jlist.getSelectedIndex();
		if (index == -1)
			return;

		m_Table.getModel().setValueAt(m_ImageList[index], row, col);
		storeView(m_listViews.getSelectedIndex());
		return;
	}

	/**
	 * With bsetEditor true the call comes from the Add Image button and needs an existing view;
	 * addView passes false because its view is not in the list yet. Picking is single-select
	 * unless the type is "Slide Show". Each picked image is appended with the placeholder text
	 * "Enter description". The method returns true only when at least one image was added.
	 */
	private boolean addImages(boolean bsetEditor)
		throws Exception {

		if (bsetEditor == true && m_listViews.getModel().getSize() == 0)
			return false;
		if (m_ImageList == null)
			return false;

		JList jlist = new JList(m_ImageList);
		if (m_Type.getSelectedItem().equals("Slide Show") == false)
			jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		else
			jlist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JScrollPane jscroll = new JScrollPane(jlist) {
			public void addNotify() {
				Main.m_This.SetFocusComp(this);
				super.addNotify();
			}

			public void removeNotify() {
				Main.m_This.RemoveFocusComp(m_This);
				super.removeNotify();
			}
		};

		Object[] options = {"  Ok  ", "  Cancel  "};
		if (0 != SwingAppUtil.DialogOption(this, jscroll, "Select Image(s)",
			JOptionPane.OK_CANCEL_OPTION, options))
			return false;

		int[] sel = jlist.getSelectedIndices();
		if (sel.length == 0)
			return false;

		// Row count before appending, which is the index of the first new row.
		int selrow = m_Table.getRowCount() - 0;
		if (selrow < 0)
			selrow = 0;

		// A single image view keeps only one image
		if (m_Type.getSelectedItem().equals("Slide Show") == false)
			removeImageRow(0);

		for (int i = 0; i < sel.length; i++) {
			Object[] obj = {m_ImageList[sel[i]], "Enter description"};
			addImageRow(obj);
		}

		if (bsetEditor)
			setImageEditor(selrow, 1);

		return true;
	}

	/**
	 * Overwrites slot selindex with the editor's current state; -1 is ignored, and any other value
	 * must be a valid index into m_Views.
	 */
	private void storeView(int selindex) {
		if (selindex > -1) {
			m_Views.set(selindex, buildViewData());

		}
	}

	/**
	 * One string per view, in the format built by buildViewData and parsed by loadView.
	 */
	public Vector m_Views = new Vector();

	/**
	 * Asks for the view's name, type and lense, then for its images. A view is added only when
	 * both dialogs end with images chosen; the new view becomes the selected, current one.
	 */
	final void addView()
		throws Exception {

		// No view stays selected, so the type and lense set below are stored into none;
		// setSelectedIndex(-1) would leave the selection as it was.
		m_listViews.clearSelection();

		JPanel jp = new JPanel(new GridLayout(3, 1)) {
			public void addNotify() {
				Main.m_This.SetFocusComp(this);
				super.addNotify();
			}

			public void removeNotify() {
				Main.m_This.RemoveFocusComp(m_This);
				super.removeNotify();
			}
		};

		JTextField jtf = new JTextField("Enter view name here");
		JComboBox type = new JComboBox(Main.ViewSelector.m_sType);
		JCheckBox jcheck = new JCheckBox("Lense Effect  ");
		jp.add(jtf);
		jp.add(type);
		jp.add(jcheck);

		Main.m_This.RequestCompFocus(jtf);

		String[] options = {"  Ok  ", " Cancel "};
		if (0 != SwingAppUtil.DialogOption(this, jp, "Create a view",
			JOptionPane.OK_CANCEL_OPTION, options))
			return;

		// The current view is kept before the editor is cleared, and the picker follows the new
		// view's type; a cancelled picker brings the current view back.
		storeView(m_iCurView);
		clearImageRows();
		m_Type.setSelectedIndex(type.getSelectedIndex());
		m_Lense.setSelected(jcheck.isSelected());
		if (addImages(false) == false) {
			m_listViews.setSelectedIndex(m_iCurView);
			loadView(m_iCurView);
			return;
		}

		m_Description.setText("Enter view description");

		// The listener is detached while the title is added and selected, so valueChanged does not
		// store or load during the addition; m_iCurView is set by hand instead.
		m_listViews.removeListSelectionListener(this);
		((DefaultListModel) m_listViews.getModel()).addElement(jtf.getText());
		m_Views.add(buildViewData());

		m_iCurView = m_Views.size() - 1;
		m_listViews.setSelectedIndex(m_iCurView);
		m_listViews.addListSelectionListener(this);

		setImageEditor(0, 1);

	}

	private void setImageEditor(int row, int col) {

	}

	// Format: type;lense;image|text^image|text^...;description
	private String buildViewData() {
		// These four characters are passed to Main.ControlChar with each image name and with the
		// description; the description cell from column 1 is appended as it is. For a Slide Show
		// without lense and rows a/x and b/y, the string has the shape "Slide
		// Show;false;a|x^b|y^;desc".
		char[] cchar = new char[] {';', '|', '^', '\n'};
		String data =
			m_Type.getSelectedItem().toString() + ";" + m_Lense.isSelected() + ";";
		int count = m_Table.getRowCount();
		for (int i = 0; i < count; i++) {
			data +=
				Main.ControlChar(m_Table.getValueAt(i, 0).toString(), cchar) + "|" +
					m_Table.getValueAt(i, 1) + "^";
		}
		data += ";" + Main.ControlChar(m_Description.getText(), cchar);
		return data;
	}

	/**
	 * Rebuilds the editor from one view string. The type and lense listeners are detached while
	 * the fields are set, so the half-loaded state is not written back through storeView.
	 */
	private void loadView(int index) {
		if (index == -1)
			return;

		m_Type.removeItemListener(this);
		m_Lense.removeChangeListener(this);

		clearImageRows();

		String viewdata = m_Views.get(index).toString();

		// StringTokenizer merges adjacent delimiters and returns no empty tokens, so the string
		// needs a non-empty image pack, or the fields shift and nextElement throws; an empty
		// description leaves no last token.
		StringTokenizer st = new StringTokenizer(viewdata, ";");

		m_Type.setSelectedItem(st.nextElement());
		String lense = st.nextElement().toString();
		m_Lense.setSelected(Boolean.parseBoolean(lense));

		String imgs = st.nextElement().toString();

		// Each '^' chunk is split on '|' into an image and its text, and each chunk must have both
		// parts.
		StringTokenizer stimgs = new StringTokenizer(imgs, "^");
		while (stimgs.hasMoreElements()) {
			String img = stimgs.nextElement().toString();
			StringTokenizer st1 = new StringTokenizer(img, "|");
			Object[] obj = {st1.nextElement(), st1.nextElement()};
			addImageRow(obj);
		}

		m_Description.setText(st.hasMoreElements() ? st.nextElement().toString() : "");

		m_Type.addItemListener(this);
		m_Lense.addChangeListener(this);

	}

	/**
	 * Reads "Name", "ViewCount" and, for each view i from 1, the keys Title, Type, Lense, Image,
	 * Text and Description with i appended. The Image and Text lists are ';'-separated and paired
	 * by position. Each image loses its last four characters, the length of ".jpg": "a.jpg;b.jpg;"
	 * with "x;y;" becomes "a|x^b|y^".
	 */
	public void LoadViewData(String name, Hashtable hdata) {
		m_Name.setText(name);
		m_Address.setText(hdata.get("Name").toString());
		int viewCount = Integer.parseInt(hdata.get("ViewCount").toString());

		DefaultListModel listmodel = (DefaultListModel) m_listViews.getModel();
		listmodel.removeAllElements();
		m_Views.removeAllElements();

		for (int i = 1; i <= viewCount; i++) {
			listmodel.addElement(hdata.get("Title" + i));
			String data =
				hdata.get("Type" + i) + ";" + hdata.get("Lense" + i);

			String imgs = hdata.get("Image" + i).toString();
			String texts = hdata.get("Text" + i).toString();

			StringTokenizer st = new StringTokenizer(texts, ";");
			StringTokenizer st1 = new StringTokenizer(imgs, ";");

			String imgPack = "";
			int extLength = ".jpg".length();
			while (st1.hasMoreElements()) {
				String simg = st1.nextElement().toString();

				imgPack +=
					simg.substring(0, simg.length() - extLength) + "|" + st.nextElement() +
						"^";
			}

			m_Views.add(data + ";" + imgPack + ";" + hdata.get("Description" + i));
		}

		// With m_iCurView set first, selecting from code passes valueChanged by, so the first view
		// is loaded explicitly.
		if (m_listViews.getModel().getSize() > 0) {
			m_iCurView = 0;
			m_listViews.setSelectedIndex(0);
			loadView(0);
		}

	}

	/**
	 * Saves the current view first so unsaved edits are included, then returns "VTName" and a
	 * "Data" table whose keys match those read by LoadViewData.
	 */
	public Hashtable CreateSaveData() {
		storeView(m_listViews.getSelectedIndex());

		Hashtable hpack = new Hashtable();
		hpack.put("VTName", m_Name.getText());
		Hashtable hdata = new Hashtable();
		hdata.put("Name", m_Address.getText());
		hdata.put("ViewCount", Integer.toString(m_Views.size()));
		for (int i = 0; i < m_Views.size(); i++) {
			// Takes the title from the list model at the same index, which relies on the list and
			// m_Views staying aligned.
			hdata.put("Title" + (i + 1), m_listViews.getModel().getElementAt(i));
			String data = m_Views.get(i).toString();
			StringTokenizer st = new StringTokenizer(data, ";");
			hdata.put("Type" + (i + 1), st.nextElement());
			hdata.put("Lense" + (i + 1), st.nextElement());
			String imgs = st.nextElement().toString();
			StringTokenizer st1 = new StringTokenizer(imgs, "^");
			String img = "";
			String text = "";
			while (st1.hasMoreElements()) {
				StringTokenizer st2 = new StringTokenizer(st1.nextElement().toString(), "|");
				// Puts back the ".jpg" removed on load and ends every entry with ';': "a|x^b|y^"
				// gives Image "a.jpg;b.jpg;" and Text "x;y;".
				img += st2.nextElement() + ".jpg" + ";";
				text += st2.nextElement() + ";";
			}

			hdata.put("Image" + (i + 1), img);
			hdata.put("Text" + (i + 1), text);
			hdata.put("Description" + (i + 1), st.hasMoreElements() ? st.nextElement() : "");

		}
		hpack.put("Data", hdata);
		return hpack;
	}
}
