/*
 * Shows a user's server-stored assets, images and virtual tours, in two sortable tables that a
 * small tree switches between, with a bar for the disk quota still free. InitData must run after
 * login: it reads the quota from Main.m_This.m_UserInfo, builds fresh table models, fetches the
 * asset list from the AppServlet and splits each "|"-separated record into an image row or a tour
 * row. Toolbar clicks reach actionPerformed, which starts a WorkThread that marks the application
 * busy and runs the matching create, edit, delete, link or preview operation. Those operations
 * post Hashtable requests to the servlet and then update the table rows and the free-space bar.
 * Image thumbnails are kept in a flat Vector of name and byte pairs and also as local files in the
 * work folder.
 */
package WelnoVia;

import Utils.AppJPanel;
import Utils.BrowserControl;
import Utils.DateTime;
import Utils.FileIOUtil;
import Utils.ServletComm;
import Utils.SwingAppUtil;
import Utils.Swings.JTableExt.AbstractTableSorter;
import Utils.Swings.JTableExt.HeaderListener;
import Utils.Swings.JTableExt.SortButtonRenderer;
import Utils.Swings.JTableExt.SortableTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class PackageAndImage extends AppJPanel 
{
	/**
	 * Editor for the Publish column of the tour table; focusLost saves the selected tour when this
	 * box loses focus.
	 */
	JCheckBox yesCheckBox = new JCheckBox(" Yes");
	private JButton getMoreDiskButton;

	private JTable virtualTourTable = new JTable();
	JTable imageTable = new JTable();
	private JScrollPane tableScrollPane = new JScrollPane();
	private JButton publishButton = new JButton("Publish");
	
	/**
	 * Range is 0 to 5120 in KB units until InitData sets the quota as its maximum;
	 * CalculateAvailSpace sets the value to the free KB.
	 */
	private JProgressBar diskSpaceBar = new JProgressBar(JProgressBar.HORIZONTAL,0,5*1024); //max storage 5MB
	JLabel thumbnailLabel = new JLabel()
	{
		// A non-null icon drops the black placeholder border; an ImageIcon is rescaled to a width
		// of at most 200 pixels with its loaded height kept, so a 640x480 image is drawn 200x480.
		public void setIcon(Icon icon)
		{
			if(icon != null)
				setBorder(BorderFactory.createEmptyBorder());
            if(icon instanceof ImageIcon)
            {
                java.awt.Image image = ((ImageIcon)icon).getImage();
                int width;
                int height;
                width = image.getWidth(null);
                if( width > 200 )
                    width = 200;
                height = image.getHeight(null);            
                super.setIcon(new ImageIcon(image.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH)));
            }
            else
                super.setIcon(icon);
		}
	};
	/**
	 * These labels are also the commands that WorkThread.run compares against, so a change here
	 * must keep the button setup and the dispatch in step.
	 */
	private String createVtLabel = "Create Virtual Tour";
	private String editVtLabel = "Edit Virtual Tour";
	private String deleteVtLabel = "Delete Virtual Tour";
	private String previewVtLabel = "Preview Virtual Tour";
	private String deleteImageLabel = "Delete Image";
	private String addImageLabel = "Add Image";
	private String getLinkLabel = "Get virtual tour link";
	
	/**
	 * Total quota in KB, taken from "Storage Size" in InitData; it is 0 until then.
	 */
	private int storageSizeKb = 0;
	private JPanel imageToolPanel = new JPanel(new BorderLayout(2,2));
	private JPanel vtToolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * Its view is swapped between imageToolPanel and vtToolPanel by showTable.
	 */
	private JScrollPane toolScrollPane = new JScrollPane(imageToolPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	private AppJPanel rightPanel = new AppJPanel(new BorderLayout(10, 10));
	private JLabel diskSpaceLabel;
	/**
	 * Builds only the layout; no rows are loaded until InitData runs.
	 */
	public PackageAndImage()
	{
		setLayout(new BorderLayout(4, 4));
		setBorder(BorderFactory.createLineBorder(Color.gray));
		//available diskspace
		JPanel  spaceAvailPanel = new JPanel(new BorderLayout(10, 10));
		diskSpaceLabel = new JLabel("  Disk Space - Total "+NumberFormat.getInstance().format(storageSizeKb)+" KB");
		diskSpaceLabel.setForeground(Color.black);
		spaceAvailPanel.add(diskSpaceLabel, BorderLayout.WEST);
		spaceAvailPanel.add(diskSpaceBar, BorderLayout.CENTER);
		diskSpaceBar.setStringPainted(true);
		// This panel is the listener, and the command "Get More Disk" is matched literally in
		// WorkThread.run.
		spaceAvailPanel.add(getMoreDiskButton = Main.m_This.CreateButton("Get More Disk", "Get More Disk", "Get More Disk Space", Main.GetImage("img/disk.gif"), this, null), BorderLayout.EAST);
		getMoreDiskButton.setForeground(Color.red);
		add(spaceAvailPanel, BorderLayout.NORTH);

		JSplitPane jsplitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		jsplitpane.setLeftComponent(new JScrollPane(createTree()));
		jsplitpane.setRightComponent(rightPanel);
		jsplitpane.setDividerLocation(120);

		imageToolPanel.add(Main.m_This.CreateButton(deleteImageLabel, deleteImageLabel, deleteImageLabel, Main.GetImage("img/imageDelete.gif"), this, null), BorderLayout.WEST);
		imageToolPanel.add(thumbnailLabel, BorderLayout.CENTER);
		
		Dimension dim = new Dimension(64,48);
		vtToolPanel.add(Main.m_This.CreateButton("Create", createVtLabel, createVtLabel, Main.GetImage("img/createVirtualTour.gif"), this, dim));
		vtToolPanel.add(Main.m_This.CreateButton("Edit", editVtLabel, editVtLabel, Main.GetImage("img/picture.gif"), this, dim));
		vtToolPanel.add(Main.m_This.CreateButton("Delete", deleteVtLabel, deleteVtLabel, Main.GetImage("img/deleteVT.gif"), this, dim));
		vtToolPanel.add(Main.m_This.CreateButton("Preview", previewVtLabel, previewVtLabel, Main.GetImage("img/preview.gif"), this, dim));
		vtToolPanel.add(Main.m_This.CreateButton("Get Link", getLinkLabel, getLinkLabel, Main.GetImage("img/vtlink.gif"), this, dim));

		thumbnailLabel.setPreferredSize(new Dimension(200,60));
		thumbnailLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		thumbnailLabel.setName("na");
		// A click on the thumbnail goes to mouseClicked, which previews the image in the selected
		// table row.
		thumbnailLabel.addMouseListener(this);
		thumbnailLabel.setHorizontalAlignment(JLabel.CENTER);
		thumbnailLabel.setVerticalAlignment(JLabel.CENTER);
		thumbnailLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		imageTable.getSelectionModel().addListSelectionListener(this);
		
		rightPanel.add(toolScrollPane,BorderLayout.NORTH);
		rightPanel.add(tableScrollPane, BorderLayout.CENTER);

		add(jsplitpane,BorderLayout.CENTER);
	}
	/**
	 * Appended to a row's name to form the server file name, for example "beach" becomes
	 * "beach.jpg".
	 */
	public final String m_VTExt = ".desc"; 
        public final static String m_ImageExt = ".jpg";

	/**
	 * Holds pairs: a file name at index i and its thumbnail bytes at i+1; removeCachedThumbnail
	 * relies on this layout.
	 */
	private Vector thumbnailCache = new Vector();
	/**
	 * Looks in the memory cache first, then for a local file "thumbnail_<user>_<fn>.jpg" in
	 * Main.m_workloc, then asks the servlet. A local-file hit is returned without being cached. A
	 * server reply is written to that local file and cached as a name and bytes pair. The request
	 * sends the label's current size as PreviewDimension.
	 */
	final byte[] getThumbnail(String fn) throws Exception
	{
		// Vector.indexOf calls fn.equals on each element, and a String never equals a byte array,
		// so only name entries can match.
		int index = thumbnailCache.indexOf(fn);
		if( index == -1 )
		{
			//see if this thumbnail is on local
			if(new File(Main.m_workloc+"thumbnail_"+WelnoVia.m_Username+"_"+fn+m_ImageExt).exists())
			{
				return Utils.FileIOUtil.ReadBinFile(Main.m_workloc+"thumbnail_"+WelnoVia.m_Username+"_"+fn+m_ImageExt);
			}
			//not in local, get it from server
			Hashtable hparam = new Hashtable();
			hparam.put("action", "GetUserThumbnail");
			hparam.put("Username", WelnoVia.m_Username);
			hparam.put("Filename", fn+m_ImageExt);
			hparam.put("PreviewDimension", thumbnailLabel.getSize());
			byte imageData[] = (byte[])ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet"));
			FileIOUtil.WriteBinFile(Main.m_workloc+"thumbnail_"+WelnoVia.m_Username+"_"+fn+m_ImageExt, imageData);
			thumbnailCache.add(fn);
			thumbnailCache.add(imageData);
			return imageData;
		}
		// The element right after the name is its byte array.
		return (byte[])thumbnailCache.get(index+1);
	}
	private int lastRow = -1;
	/**
	 * Shows the thumbnail of the image table's selected row, fetched once each time the row
	 * changes; no selected row clears the label.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int row = imageTable.getSelectedRow();
		if(e.getValueIsAdjusting() || row == lastRow)
			return;
		lastRow = row;
		try
		{
			thumbnailLabel.setIcon(row == -1 ? null : new ImageIcon(getThumbnail(imageTable.getValueAt(row, 0).toString())));
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * Uses the table's selected row, not the click position, and adds ".jpg" to column 0 to name
	 * the file to preview.
	 */
	public void mouseClicked(MouseEvent e)
	{
		int row = imageTable.getSelectedRow();
		if(row == -1)
			return;
		String file = imageTable.getValueAt(row, 0) + m_ImageExt;
		try
		{
			Main.m_This.PreviewPanoImage(file);
		}
		catch(Exception ex)
		{
			SwingAppUtil.DialogError(this, "Preview Panoramic Image", ex.getMessage());
			ex.printStackTrace();
		}
	}
		
	/**
	 * Replaces any row with the same name and appends the new row at the end, so a re-upload moves
	 * to the bottom. The cached thumbnail is dropped so that the next request fetches a fresh one.
	 */
	public void AddImageToTable(String filename, long length, long time) throws Exception
	{
		int i = findRow(imageTable, filename);
		if(i > -1)
		{
			((DefaultTableModel)imageTable.getModel()).removeRow(i);
		}
		Object obj[] = new Object[3];
		obj[0] = filename;
		// Integer division drops the remainder, so 1,536,000 bytes shows as "1,500 KB" and
		// anything under 1024 bytes shows as "0 KB".
		long flength = length/1024;
		obj[1] = NumberFormat.getInstance().format(flength)+" KB";
		obj[2] = DateTime.ConvertDtTime(time, null);
		AddRowData(imageTable, obj, -1);
		CalculateAvailSpace();
		//delete the thumbnail
		removeCachedThumbnail(filename);
	}
	/**
	 * A row of -1 appends; any other value inserts before that index.
	 */
	public void AddRowData(JTable table, Object vdata[], int row)
	{
		if(row == -1)
			((DefaultTableModel)table.getModel()).addRow(vdata);
		else
			((DefaultTableModel)table.getModel()).insertRow(row, vdata);
	}
	/**
	 * The quota in storageSizeKb is not reset, so the recalculated bar shows the whole quota free
	 * once the image table is empty.
	 */
	public void ClearData() throws Exception
	{
		thumbnailCache.removeAllElements();
		diskSpaceLabel.setText("  Disk Space - Total 0 KB");
		clearTable(imageTable);
		clearTable(virtualTourTable);
		thumbnailLabel.setIcon(null);
		CalculateAvailSpace();
	}
	/**
	 * Rows are removed from last to first so the indices still to be removed stay valid.
	 */
	private void clearTable(JTable table)
	{
		table.getTableHeader().removeAll();
		int count = table.getRowCount();
		try
		{
			for(int i = count-1; i >= 0; i--)
				((DefaultTableModel)table.getModel()).removeRow(i);
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	/**
	 * Each call installs new models through InitTable, so rows from an earlier load are discarded
	 * before the server list is read.
	 */
	public void InitData()
	{
		String storage = (String)Main.m_This.m_UserInfo.get("Storage Size");
		if(storage != null)
		{
			// Expects a value such as "10MB": the last two characters are cut off and 10 * 1024
			// gives 10240 KB; text that is not a number throws here, outside the try below.
			storage = storage.substring(0, storage.length()-"MB".length());
			storageSizeKb = Integer.parseInt(storage)*1024;
			diskSpaceBar.setMaximum(storageSizeKb);
			diskSpaceLabel.setText("  Disk Space - Total "+NumberFormat.getInstance().format(storageSizeKb)+" KB");
		}
		else
			storageSizeKb = 0;
		AbstractTableSorter sorter = new StringSorter();
		// Shows each cell's full text as its tooltip, so narrowed columns can still be read.
		DefaultTableCellRenderer cellrender = new DefaultTableCellRenderer()
		  {
		    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		    {
		      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			  setToolTipText(value == null ? null : value.toString());
		      return c;
		    }
		  };
		// Column 0 (file name) is the only editable column of the image table.
		int editable[] = {0};
		int widths[] = {150, 100, 50};		
		InitTable(imageTable, m_headerImage, editable, sorter, cellrender, widths);
		tableScrollPane.getViewport().add(imageTable);
		
		sorter = new StringSorter();
		cellrender = new DefaultTableCellRenderer()
		  {
		    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		    {
		      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			  setToolTipText(value == null ? null : value.toString());
		      return c;
		    }
		  };
		int editable1[] = {2};
		// The zero width, plus the min and max widths set below, hides the Data column, which
		// holds each tour's property Hashtable.
		int widths1[] = {250, 100, 50, 50, 0};
		InitTable(virtualTourTable, m_headerVirtualTour, editable1, sorter, cellrender, widths1);
		virtualTourTable.getColumnModel().getColumn(m_headerVirtualTour.length-1).setMinWidth(0);
		virtualTourTable.getColumnModel().getColumn(m_headerVirtualTour.length-1).setMaxWidth(0);
		yesCheckBox.removeFocusListener(this);
		yesCheckBox.addFocusListener(this);
		DefaultCellEditor celleditor = new DefaultCellEditor(yesCheckBox)
		{
			public boolean stopCellEditing()
			{
				return super.stopCellEditing();//editor = check box
			}
		};
		// Column 2 is Publish, edited through the yes check box.
		virtualTourTable.getColumnModel().getColumn(2).setCellEditor(celleditor);
		
		Vector vdata;
		try
		{
			// Image records read as name|size in bytes|time; any record whose name does not end in
			// ".jpg" is read as a tour: name|skipped field|time|description.
			vdata = getServerAssets();
			int useSpace = 0;
			for(int i= 0; i < vdata.size(); i++)
			{
				String sdata = vdata.get(i).toString();
				StringTokenizer st = new StringTokenizer(sdata, "|");
				String fname = st.nextElement().toString();
				if(fname.endsWith(m_ImageExt))
				{
					Object obj[] = new Object[m_headerImage.length];
					// Strips the extension: "beach.jpg" becomes "beach".
					obj[0] = fname.substring(0, fname.indexOf(m_ImageExt));
					long size = Long.parseLong(st.nextElement().toString());
					useSpace += size/1024;
					obj[1] = NumberFormat.getInstance().format(size/1024)+" KB";
					obj[2] = DateTime.ConvertDtTime(Long.parseLong(st.nextElement().toString()), null);
					AddRowData(imageTable, obj, -1);
				}
				else
				{
					Object obj[] = new Object[m_headerVirtualTour.length];
					obj[0] = fname.substring(0, fname.indexOf(m_VTExt));
					st.nextElement();
					obj[1] = DateTime.ConvertDtTime(Long.parseLong(st.nextElement().toString()), null);
					String desc = st.nextElement().toString();
					Hashtable hvt = new Hashtable();
					// The description is parsed into properties; Publish fills column 2 and
					// Counter fills column 3, or "0" when it is missing.
					FileIOUtil.ParsePropertyData(hvt, desc);
					obj[2] = hvt.get("Publish");
					obj[3] = hvt.get("Counter")==null?"0":hvt.get("Counter");
					// The whole Hashtable is stored in the hidden last column, where
					// CreateVirtualTour and saveVirtualTour read it back.
					obj[4] = hvt;
					AddRowData(virtualTourTable, obj, -1);
				}
			}
			CalculateAvailSpace();
			// Row 0 is the "On Server" root and row 1 is "Images", so this fires valueChanged and
			// shows the image table.
			assetTree.setSelectionRow(1);
		}
		catch (Exception e){ e.printStackTrace();SwingAppUtil.DialogError(this, "Loading your assets from server.", e.getMessage()+"\nPlease login again. Or send us and email.");}
	}
	/**
	 * Parses the Size column back from text such as "1,500 KB" with the locale number format and
	 * subtracts the total from the quota. For example, a 5120 KB quota with rows of 1,500 KB and
	 * 2,000 KB leaves 1620. Returns false when nothing is left (avail <= 0). A non-Active account
	 * status overrides the bar text before the full-disk message is considered.
	 */
	public boolean CalculateAvailSpace() throws Exception
	{
		int useSpace = 0;
		for(int r = 0; r < imageTable.getRowCount(); r++)
		{
			String value = imageTable.getValueAt(r, 1).toString();
			value = value.substring(0, value.length()-" KB".length());
			useSpace += NumberFormat.getNumberInstance().parse(value).intValue();
		}
		int avail = storageSizeKb-useSpace;
		String Avail = "Available "+NumberFormat.getNumberInstance().format(avail)+" KB";
		Object status = Main.m_This.m_UserInfo.get("Account Status");
		
                if(status != null && !status.equals("Active"))
			Avail = "Account is currently Invactive";
		else if( avail <= 0)
			Avail = "Remove image(s); Or for $5/5MB/month get more space.";
		diskSpaceBar.setValue(avail);
		diskSpaceBar.setString(Avail);
		if(avail <= 0)
			return false;
		return true;
	}
	/**
	 * The servlet reply is cast to a Vector of "|"-separated record strings, parsed by InitData.
	 */
	private Vector getServerAssets() throws Exception
	{
		Hashtable hparam = new Hashtable();
		hparam.put("action", "GetUserAsset");
		hparam.put("Username", WelnoVia.m_Username);
		return (Vector)ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet"));
	}
	/**
	 * Row arrays are sized from these headers; index 4 of the tour header is the hidden Data
	 * column.
	 */
	String m_headerImage[] = {"File Name", "Size", "Create Date"};
	String m_headerVirtualTour[] = {"Name", "Create Date", "Publish", "View Count", "Data"};
	
	/**
	 * The model is set before columns are added so that JTable builds its column model from them;
	 * the second loop depends on those columns already existing.
	 */
	public void InitTable(JTable table, String header[], int[] editableCol, AbstractTableSorter sorter, DefaultTableCellRenderer cellrender, int widths[])
	{
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The owner is passed as null; ThisTableModel does not read it in the code shown.
		ThisTableModel tmodel = new ThisTableModel(null, editableCol, sorter);
		//table header
		JTableHeader theader = table.getTableHeader();
		table.setModel(tmodel);
		theader.setReorderingAllowed( false );
		SortButtonRenderer headerRender = new SortButtonRenderer(40);
		for(MouseListener l : theader.getMouseListeners())
			if(l instanceof HeaderListener) theader.removeMouseListener(l);
		theader.addMouseListener(new HeaderListener(theader, headerRender));
		int i = 0;
		for(i=0; i< header.length; i++)
			tmodel.addColumn(header[i]);
		for(i=0; i< header.length; i++)
		{
			table.getColumnModel().getColumn(i).setHeaderRenderer(headerRender);
			table.getColumnModel().getColumn(i).setCellRenderer(cellrender);
		}
	}
	/**
	 * Editable columns are kept sorted so isCellEditable can test membership with a binary search;
	 * sorting is done by the supplied sorter and then announced to the table.
	 */
	static class ThisTableModel extends SortableTableModel
	{
		final PackageAndImage owner; 
		int[] m_EditableColumn;
		AbstractTableSorter m_Sorter;

		public ThisTableModel(PackageAndImage owner, int[] editable, AbstractTableSorter sorter)
		{this.owner=owner;
		    sorter.SetModel(this);
		    m_Sorter = sorter;
		    // Sorts the caller's array in place.
		    if(editable != null)
		      Arrays.sort(editable);
		    m_EditableColumn = editable;
		}
		public boolean isCellEditable(int row, int column)
		{
		    if(m_EditableColumn == null)
		      return false;
		    // binarySearch returns a negative index when the column is absent: with {2}, column 2
		    // gives 0 (editable) and column 1 gives a negative value.
		    int index = Arrays.binarySearch(m_EditableColumn, column);
		    if(index < 0)
		      return false;
		    return true;
		}
		public void sortByColumn(int column, boolean isAscent)
		{
		    m_Sorter.sort(column, isAscent);
		    fireTableDataChanged();
		}
	}
	/**
	 * Returns column col for every row in the table's current order; CreateVirtualTour uses it to
	 * pass all image names.
	 */
	private Object[] getColumnValues(JTable table, int col)
	{
		int count = table.getRowCount();
		Object obj[] = new Object[count];
		for(int i = 0; i < count; i++)
			obj[i] = table.getValueAt(i, col);
		return obj;
	}
	private boolean hasVtName(String name)
	{
		if(findRow(virtualTourTable, name) > -1 )
			return true;
		return false;
	}
	public boolean hasImageName(String name)
	{
		if(findRow(imageTable, name) > -1 )
			return true;
		return false;
	}
	/**
	 * Linear search on column 0 with equals; returns the first matching row or -1.
	 */
	private int findRow(JTable table, Object value)
	{
		for(int i = 0; i < table.getRowCount(); i++)
		{
			Object data = table.getValueAt(i, 0);
			if(data.equals(value))
				return i;
		}
		return -1;
	}
	
	/**
	 * With bcreate false (edit), a tour row must be selected and its saved data is loaded into the
	 * creator. After Ok, a row with the resulting VTName is replaced at the same index, keeping
	 * its Publish and Counter values; a new name is inserted at row 0 with Publish "true" and
	 * Counter "0". The data is then saved to the server under the name plus ".desc".
	 */
	public void CreateVirtualTour(boolean bcreate) throws Exception
	{
		VirtualTourCreator vt = new VirtualTourCreator(getColumnValues(imageTable, 0), bcreate);
		int row = virtualTourTable.getSelectedRow();
		if(!bcreate)
		{//edit
			if(row == -1)
				return;//return and do nothing
			vt.LoadViewData(virtualTourTable.getValueAt(row,0).toString(), (Hashtable)virtualTourTable.getValueAt(row, m_headerVirtualTour.length-1));
		}
		
		Object options[] = new Object[]{"  Ok  ", "  Cancel  "};
		// Any choice other than option 0 ("Ok"), including closing the dialog, stops here.
		if(0 != SwingAppUtil.DialogOption(this, vt, createVtLabel, JOptionPane.OK_CANCEL_OPTION, options))
			return;

		// The demoLive account may open the dialog, but nothing is stored.
		if(WelnoVia.m_Username.equals("demoLive"))
			return;
			
		Hashtable hdata = vt.CreateSaveData();
		String bpublish = "true";
		// Lookup is by name, so an edit that renames a tour adds a row instead of replacing the
		// old one.
		int i = findRow(virtualTourTable, hdata.get("VTName"));
		String counter = "0";
		if(i > -1)
		{
			bpublish = virtualTourTable.getValueAt(i, 2).toString();
			counter = virtualTourTable.getValueAt(i, 3).toString();
			((DefaultTableModel)virtualTourTable.getModel()).removeRow(i);
		}
		Object obj[] = new Object[]{hdata.get("VTName"), DateTime.ConvertDtTime(System.currentTimeMillis(), null), bpublish, counter, hdata.get("Data")};
		AddRowData(virtualTourTable, obj, i<0?0:i);
		vt = null;
		System.gc();
		// Selects the row index that was selected before the dialog, or row 0 when none was.
		row = row==-1?0:row;
		virtualTourTable.setRowSelectionInterval(row, row);
		Hashtable h = (Hashtable)hdata.get("Data");
		// The server name carries the ".desc" extension; the table row keeps the bare name.
		h.put("VTName", hdata.get("VTName")+m_VTExt);//attache extension
		h.put("Publish", bpublish);
		h.put("Counter", counter);
		saveVirtualTour(h);
		vt = null;
		System.gc();
	}
	/**
	 * With a null argument, the selected tour row supplies the hidden Data table, its name plus
	 * ".desc" and its current Publish value; the Counter is not refreshed on that path. A reply
	 * other than "pass" becomes an exception for the caller's error dialog.
	 */
	private void saveVirtualTour(Hashtable h) throws Exception
	{
		if(WelnoVia.m_Username.equals("demoLive"))
			return;

		if(h==null)
		{
			int row = virtualTourTable.getSelectedRow();
			h = (Hashtable)virtualTourTable.getValueAt(row, m_headerVirtualTour.length-1);
			String name = virtualTourTable.getValueAt(row,0).toString();
			String bpublish = virtualTourTable.getValueAt(row,2).toString();
			h.put("VTName", name+m_VTExt);//attached extension
			h.put("Publish", bpublish);
			saveVirtualTour(h);
			return;
		}
		Hashtable hparam = new Hashtable();
		hparam.put("action", "AddUserVT");
		hparam.put("Username", WelnoVia.m_Username);
		hparam.put("Vtdata", h);

		// The servlet must answer with the string "pass" for the save to count as successful.
		if(!ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet")).equals("pass"))
			throw new Exception("Error saving virtual tour to server. Please try again.");
	}
	private void updateUserInfo() throws Exception
	{
		Main.m_This.UpdateUserInfo(2);
	}
	/**
	 * Does nothing when no tour is selected; otherwise opens the tour link in the browser.
	 */
	private void previewVirtualTour() throws Exception
	{
		String url = getVirtualTourLink(false);
		if(url == null)
			return;
		BrowserControl.displayURL(url);
	}
	/**
	 * Builds m_Url + "AppHTMLServlet?action=GetVirtualTour&Username=<user>&vt=<tour name>&title=1"
	 * from the selected row and returns null when none is selected. With bdialog set, each "Copy
	 * to Clipboard" press (option 1) copies the link and reopens the dialog; Ok or closing it ends
	 * the loop.
	 */
	private String getVirtualTourLink(boolean bdialog) throws Exception
	{
		int row = virtualTourTable.getSelectedRow();
		if( row == -1)
			return null;
		Object vtname = virtualTourTable.getValueAt(row,0);
		String url = WelnoVia.m_Url + "AppHTMLServlet?action=GetVirtualTour&Username=" + URLEncoder.encode(WelnoVia.m_Username, "UTF-8") + "&vt="+URLEncoder.encode(vtname.toString(), "UTF-8")+"&title=1";
		if(bdialog)
		{
			JTextArea jta = new JTextArea(url)
			{
				// Not focusable, so the text area shows the link without taking keyboard focus.
				public boolean isFocusable()
				{
					return false;
				}
			};
			jta.setLineWrap(true);
			jta.setPreferredSize(new Dimension(100,80));
			String options[] = new String[]{" Ok ", " Copy to Clipboard"};
			while(1 == SwingAppUtil.DialogOption(this, jta, "VirtualTour Link: Save link for your website", JOptionPane.OK_CANCEL_OPTION, options))
			{
				Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection contents = new StringSelection(url);
				cb.setContents(contents, null);
			}
		}
		return url;
	}
	
	/**
	 * Removing twice at the same index deletes the name and then the bytes that shifted into its
	 * place. The local thumbnail file goes too, so that getThumbnail asks the server again.
	 */
	private void removeCachedThumbnail(String fn)
	{
		new File(Main.m_workloc+"thumbnail_"+WelnoVia.m_Username+"_"+fn+m_ImageExt).delete();
		int index = thumbnailCache.indexOf(fn);
		if( index == -1 )
			return ;//not in cache
		thumbnailCache.remove(index);
		thumbnailCache.remove(index);//data location, so have to remove 2 times
	}
	/**
	 * The file name gets ".jpg" or ".desc" depending on which table is passed. After the user
	 * confirms and the servlet answers "pass", the row is removed and free space is recalculated;
	 * a refused request throws before the row is touched.
	 */
	private void deleteSelected(JTable table) throws Exception
	{
		if(WelnoVia.m_Username.equals("demoLive"))
			return;

		int row = table.getSelectedRow();
		if(row == -1)
			return;
		String file = table.getValueAt(row, 0) + (table.equals(imageTable)?m_ImageExt:m_VTExt);
		String options[] = {" Confirm ", " Cancel "};
		// The prompt shows the name up to the first '.', so "beach.jpg" shows as "beach".
		if(0 != SwingAppUtil.DialogOption(this, "Confirm deletion of \""+file.substring(0, file.indexOf('.'))+"\"", "Delete Comfirmation", JOptionPane.OK_CANCEL_OPTION, options))
			return;
		removeCachedThumbnail(table.getValueAt(row, 0).toString());

		Hashtable hparam = new Hashtable();
		hparam.put("action", "DeleteUserFile");
		hparam.put("Username", WelnoVia.m_Username);
		hparam.put("Filename", file);

		if(!ServletComm.ServletServiceComm(hparam, new URL(WelnoVia.m_Url + "AppServlet")).equals("pass"))
			throw new Exception("Error deleting file from server. Please try again.");
		((DefaultTableModel)table.getModel()).removeRow(row);//delete table row
		CalculateAvailSpace();
	}

	/**
	 * Starts itself from its constructor, so creating one runs the command at once. run marks the
	 * application busy, dispatches on the command string, shows any Throwable in an error dialog
	 * and clears the busy flag in finally.
	 */
	static class WorkThread extends Thread
	{
		final PackageAndImage owner;
		private String function;
		private JPanel parent;
		private Vector params;
		public WorkThread(PackageAndImage owner, String function, JPanel parent, Vector vparam)
		{this.owner=owner;
			this.function = function;
			this.parent = parent;
			this.params = vparam;
			start();
		}
		public void run()
		{
		  WelnoVia.m_THIS.SetBusy(true);
		  try
		  {
		    // Uses endsWith, so any command ending in "Create Virtual Tour" selects create; the
		    // other commands must match exactly.
		    if (function.endsWith(owner.createVtLabel))
		      owner.CreateVirtualTour(true);
		    else if (function.equals(owner.editVtLabel))
		      owner.CreateVirtualTour(false);
		    else if (function.equals(owner.deleteImageLabel))
		      owner.deleteSelected(owner.imageTable);
		    else if (function.equals(owner.deleteVtLabel))
		      owner.deleteSelected(owner.virtualTourTable);
		    else if (function.equals(owner.getLinkLabel))
		      owner.getVirtualTourLink(true);
		    else if (function.equals(owner.previewVtLabel))
		      owner.previewVirtualTour();
		    else if (function.equals("Get More Disk"))
		      owner.updateUserInfo();
		  }
		  catch (Throwable ex)
		  {
		    SwingAppUtil.DialogError(parent, function, ex.getMessage());
		    ex.printStackTrace();
		    // The finally block still runs after this return, so the busy flag is cleared on
		    // errors too.
		    return;
		  }
		  finally
		  {
		    WelnoVia.m_THIS.SetBusy(false);
		  }
		}
	}
	/**
	 * Clicks are ignored while the login button text contains "Login"; otherwise each click runs
	 * its command on a new WorkThread.
	 */
	public void actionPerformed( ActionEvent e )
	{		
	    if( Main.m_This.m_jbLogin.getText().indexOf("Login") > -1)
		  return;

	    String action  = e.getActionCommand();
		new WorkThread(this, action, this, null);
	}
	private JTree assetTree;
	private DefaultMutableTreeNode serverNode;
    /**
     * The root "On Server" has two children, "Images" and "Virtual Tours"; valueChanged matches
     * these exact names.
     */
    private JTree createTree()
    {
		serverNode       = new DefaultMutableTreeNode(new NodeObject("On Server", Main.GetImage("img/server.gif"),null, null));
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NodeObject("Images", Main.GetImage("img/butterfly.gif"),null, null));
		serverNode.add(node);
		node = new DefaultMutableTreeNode(new NodeObject("Virtual Tours", Main.GetImage("img/virtualtour.gif"),null, null));
		serverNode.add(node);
		assetTree = new JTree(serverNode);
		assetTree.putClientProperty("JTree.lineStyle", "Angled");
		assetTree.setCellRenderer(new AppTreeCellRenderer(this));
		assetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		assetTree.addTreeSelectionListener(this);
		ToolTipManager.sharedInstance().registerComponent(assetTree);
		return assetTree;
    }

	/**
	 * Losing focus on the Publish check box first commits the edit into the table model, then
	 * saves the selected tour so the new Publish value reaches the server.
	 */
	public void focusLost(FocusEvent e)
	{
		Object src = e.getSource();
		try
		{
			if(src.equals(yesCheckBox))
			{
				// Auto save when use click on preview/edit/delete/createvt button
				virtualTourTable.editingStopped(new ChangeEvent(src));
				saveVirtualTour(null);
			}
		}
		catch(Exception ex){SwingAppUtil.DialogError(this, "Application Internal", ex.toString());}
	}
	/**
	 * Puts the table and its tool panel into the two shared scroll panes and selects the first row
	 * when one exists.
	 */
	private void showTable(JTable table, JPanel toolPane)
	{
		tableScrollPane.getViewport().add(table);
		toolScrollPane.getViewport().add(toolPane);
		if(table.getRowCount() > 0)
		  table.setRowSelectionInterval(0, 0);
	}
	/**
	 * Chooses by node name; selecting the root shows no table and only keeps its path visible.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		NodeObject nodeObject = (NodeObject)((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject();
		if (nodeObject.m_Name.equals("Images"))
			showTable(imageTable, imageToolPanel);
		else if (nodeObject.m_Name.equals("Virtual Tours"))
			showTable(virtualTourTable, vtToolPanel);
		else 
			assetTree.makeVisible(new TreePath(serverNode.getPath()));
	}

	/**
	 * Uses the node's icon when it has one, and its tooltip; the nodes built in createTree all
	 * pass a null tooltip.
	 */
	static private class AppTreeCellRenderer extends DefaultTreeCellRenderer
	{
		final PackageAndImage owner;
      private NodeObject nodeObject;
      public AppTreeCellRenderer(PackageAndImage owner)
      {
	  this.owner=owner;}
      
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        nodeObject = (NodeObject)((DefaultMutableTreeNode)value).getUserObject();
        if(nodeObject.m_Image != null)
          setIcon(nodeObject.m_Image);
        setToolTipText(nodeObject.m_Tooltip);
        return this;
      }
	}
	/**
	 * toString returns the name, which is the text JTree shows for each node.
	 */
	class NodeObject
	{
	  public String m_Name;
	  public ImageIcon m_Image;
	  public String m_Tooltip;
	  public Object m_Data;	  
	  public NodeObject(String name, ImageIcon img, String tooltip, Object data)
	  { 
	    m_Name = name;
	    m_Image = img;
	    m_Tooltip = tooltip;
	    m_Data = data;
	  }
	  public String toString()
	  {
	    return m_Name;
	  }
	}
}
