/*
 * An AWT dialog for picking one or more image files, with a drive choice and path field on top, a
 * multi-select list of subdirectories and image files, a file-name field, and OK and Cancel
 * buttons. listDirectory is the single refresh point: it fills the list, enables the up button,
 * sets currentDir and rewrites the path field. It runs from the constructor, the drive choice, the
 * up button and a directory picked in the list. List items carry indentation that handlers trim
 * away. After OK, m_bOK is true and getSelectFile joins the drive, path and each selected name.
 */
package WelnoVia;

import Utils.AppJPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

public class AppFileDialog
	extends Dialog
	implements ActionListener, ComponentListener, ItemListener
{

	private BorderLayout borderLayout = new BorderLayout();
	private AppJPanel mainPanel = new AppJPanel();
	private Button cancelButton = new Button();
	private Button okButton = new Button();
	private TextField fileNameField = new TextField();
	private Label fileNameLabel = new Label();
	private Label lookInLabel = new Label();
	private String dialogTitle;
	private String currentDir = ".";

	public AppFileDialog( Frame parent, String title, boolean modal )
	{
		super( parent, title, modal );
		// The image loads asynchronously; the up button's paint method centres whatever size the
		// image reports at that moment.
		dirUpImage = Toolkit.getDefaultToolkit().getImage( AppFileDialog.class.getResource( "img/dirUp.gif" ) );

		// Button that draws the "directory up" image centred on itself
		dirUpButton = new Button()
		{
			public void paint( Graphics g )
			{
				super.paint( g );

				Dimension dim = getSize();
				// Centres the image in the button: for the 40 by 22 button and a 16 by 16 image,
				// the offsets are 12 and 3.
				int x = ( dim.width - dirUpImage.getWidth( this ) ) / 2;
				int y = ( dim.height - dirUpImage.getHeight( this ) ) / 2;
				g.drawImage( dirUpImage, x, y, this );
			}
		};

		// Start loading the image
		int i = dirUpImage.getWidth( this );

		dialogTitle = title;
		// Window events must be enabled for processWindowEvent to receive the closing event.
		enableEvents( AWTEvent.WINDOW_EVENT_MASK );
		try
		{
			initComponents();
			File f = new File( currentDir );
			// currentDir starts as ".", so this resolves the working directory; a path that is not
			// a directory falls back to its parent.
			if ( !f.exists() )
			{
				// use default dir (no longer the one with name 'currentDir')
				f = new File( "." );
			}

			if ( !f.isDirectory() )
				currentDir = f.getParent();
			else
				currentDir = f.getAbsolutePath();
			// For /home/u/. the trailing '.' is stripped, giving /home/u/; a path without a
			// trailing separator gets one appended.
			currentDir = normalizePath( currentDir );

			// Must run before addDrives and listDirectory, since getDrives and driveOf read
			// isWindows.
			detectOs();
			// Build list of drives (windows only)
			addDrives();
			// Show files and directories
			listDirectory( currentDir );
			// Set focus to drive list and then pass it to the file list.
			driveChoice.transferFocus();
			fileList.requestFocus();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	private void initComponents() throws Exception
	{
		setLayout( borderLayout );
		setSize( new Dimension( 533, 340 ) );
		setResizable( false );
		setTitle( "Select image files" );
		// With a null layout, every component in mainPanel is placed by the absolute bounds set
		// below, inside the fixed 533 by 340 dialog, which cannot be resized.
		mainPanel.setLayout( null );

		// Create the components
		//---- cancelButton ----
		cancelButton.setBounds( new Rectangle( 262, 245, 115, 25 ) );
		cancelButton.setLabel( "Cancel" );
		cancelButton.setActionCommand( "Cancel" );
		cancelButton.addActionListener( this );

		//---- okButton ----
		okButton.setBounds( new Rectangle( 142, 245, 115, 25 ) );
		okButton.setLabel( "OK" );
		okButton.setActionCommand( "OK" );
		okButton.addActionListener( this );

		//---- fileNameField ----
		fileNameField.setText( "" );
		fileNameField.setBounds( new Rectangle( 98, 210, 418, 25 ) );

		//---- fileNameLabel ----
		fileNameLabel.setText( "File name(s):" );
		fileNameLabel.setBounds( new Rectangle( 15, 210, 80, 25 ) );

		//---- pathPanel ----
		pathPanel.setBounds( new Rectangle( 81, 14, 390, 21 ) );
		pathPanel.setLayout( pathLayout );
		driveChoice.addItemListener( this );

		dirUpButton.setBounds( new Rectangle( 477, 13, 40, 22 ) );
		dirUpButton.setActionCommand( "DirUp" );
		dirUpButton.addActionListener( this );
		//---- lookInLabel ----
		lookInLabel.setText( "Look in:" );
		lookInLabel.setBounds( new Rectangle( 14, 9, 45, 25 ) );

		//---- fileList ----
		fileList.setBounds( new Rectangle( 14, 43, 502, 150 ) );
		// Several files can be chosen, and each select or deselect reaches itemStateChanged.
		fileList.setMultipleMode( true );
		fileList.addItemListener( this );

		pathPanel.add( currentPathField, BorderLayout.CENTER );
		pathPanel.add( driveChoice, BorderLayout.WEST );

		mainPanel.add( dirUpButton, null );
		mainPanel.add( pathPanel, null );
		mainPanel.add( lookInLabel, null );
		mainPanel.add( fileNameLabel, null );
		mainPanel.add( fileNameField, null );
		mainPanel.add( okButton, null );
		mainPanel.add( cancelButton, null );
		mainPanel.add( fileList, null );

		add( mainPanel, BorderLayout.CENTER );
		// The dialog listens to its own show events, so it can reset m_bOK and centre itself.
		addComponentListener( this );
	}

	/**
	 * Closing the window acts like Cancel but only hides the dialog, leaving m_bOK as
	 * componentShown last set it.
	 */
	protected void processWindowEvent( WindowEvent e )
	{
		if ( e.getID() == WindowEvent.WINDOW_CLOSING )
		{
			cancel();
		}
		super.processWindowEvent( e );
	}

	/**
	 * Hides rather than disposes, so the same dialog keeps its current directory when shown again.
	 */
	void cancel()
	{
		setVisible( false );
	}

	/**
	 * Centres frame from its current size; on a 1024 by 768 screen, this 533 by 340 dialog goes to
	 * (245, 214).
	 */
	static public void centerWindow( Window frame )
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = frame.getSize();

		frame.setLocation( ( d.width - size.width ) / 2, ( d.height - size.height ) / 2 );
	}

	/**
	 *  Returns the drive root ("X:\") of a Windows path, or null.
	 */
	private String driveOf( String dir )
	{
		if ( !isWindows )
			return null;

		// Only a colon at index 1 counts as a drive letter: c:\dir gives c:\ and /a:b gives null.
		// The letter keeps its case, which is why selectDrive upper-cases first.
		String dr = dir.trim();
		int i = dr.indexOf( ":" );
		if ( i != -1 )
		{
			if ( i == 1 )
			{
				dr = dr.substring( 0, 1 );
				dr = dr + ":\\";
				return dr;
			}
		}
		return null;
	}

	/**
	 * Name of the current directory, stripped from path ends by normalizePath.
	 */
	private final String currentDirName = ".";
	/**
	 * Parent directory name, shown as the list's first item whenever the listed directory has a
	 * parent.
	 */
	private final String parentDirName = "..";

	private static final boolean TRUE_FLAG = true;
	private static final boolean FALSE_FLAG = false;
	private static final Color normalColor = Color.white;
	private static final Color errorColor = Color.red;

	public static String m_STR_FILES = "file(s)";
	/**
	 * Matched by isImageFile against the text from the last dot onward, dot included.
	 */
	private static String[] imageExtensions =  {".jpg",
		                                   ".jpeg",
		                                   ".gif",
		                                   ".giff",
		                                   ".tif",
		                                   ".tiff"};

	/**
	 *  Sets the drive attribute of the filedialog object
	 *
	 *@param  dir  The new drive value
	 */
	private void selectDrive( String dir )
	{
		// Upper-casing matches the X:\ items that getDrives puts in driveChoice. Off Windows,
		// driveOf returns null and no drive is selected.
		String dr = driveOf( dir.toUpperCase() );
		if ( dr != null )
		{
			driveChoice.select( dr );
		}
	}

	/**
	 * The selected drive item, or "" off Windows, where the drive choice has no items.
	 */
	private String selectedDrive()
	{
		String dr = driveChoice.getSelectedItem();
		return dr == null ? "" : dr;
	}

	private String normalizePath( String d )
	{
		String nd = "";
		if ( d == null )
		{
			return nd;
		}
		if ( d.endsWith( currentDirName ) )
			nd = d.substring( 0, d.length() - currentDirName.length() );
		else
		if ( d.endsWith( parentDirName ) )
			nd = d.substring( 0, d.length() - parentDirName.length() );
		else
			nd = d;
		if ( !nd.endsWith( File.separator ) )
		{
			nd = d + File.separator;
		}
		return nd;
	}

	/**
	 *  Gets the selectFile attribute of the filedialog object
	 *
	 *@return    The selectFile value
	 */
	public String[] getSelectFile()
	{
		// Each path is the drive item, the path field text and the trimmed list item joined
		// together, for example C:\ + photos\ + a.jpg.
		String[] files = fileList.getSelectedItems();
		for ( int i = 0; i < files.length; i++ )
		{
			files[i] = selectedDrive().trim() + currentPathField.getText().trim() + files[i].trim();
		}
		return files;
	}

	/**
	 * Lists dir: a '..' item when dir has a parent, then each subdirectory, then only the files
	 * that isImageFile accepts, in the order File.list returns. A missing dir only reselects the
	 * drive and leaves the list and currentDir unchanged. currentDir is set before the path field,
	 * so it holds the new dir even if the path text cannot be built.
	 */
	private void listDirectory( String dir )
	{
		// Treat NULL as CANCEL
		if ( dir == null )
			return;

		// Set current directory & update path
		File p = new File( dir );

		// Directory exists?
		if ( !p.exists() )
		{
			// No, compute & set default drive & exit
			selectDrive( driveChoice.getSelectedItem() + currentPathField.getText() );
			return;
		}

		// Yes, set & correct selected drive
		selectDrive( dir );

		// Empty list box
		fileList.removeAll();

		// Go one directory up if possible
		if ( p.getParent() != null )
		{
			// The '..' item is indented like every other item and is trimmed again before use.
			fileList.add( indent( parentDirName ) );
			dirUpButton.setEnabled( TRUE_FLAG );
		}
		else
			dirUpButton.setEnabled( FALSE_FLAG );

		// Now show directories & files
		String[] fl = p.list();
		// list returns null when the directory cannot be read, leaving at most the '..' item.
		if ( fl != null )
		{
			// Just protect against null exeptions
			int dirCount = 0;
			for ( int i = 0; i < fl.length; i++ )
			{
				File file = new File( p, fl[i] );
				if ( file.isDirectory() )
				{
					dirCount++;
					// Directories are marked with a leading separator
					fileList.add( File.separator + indent( file.getName() ) );
				}
				else
				{
					String fname = indent( file.getName() );
					if ( isImageFile( fname ) )
						fileList.add( fname );
				}
			}
		}

		// Set list attributes & overwrite class variables
		currentDir = dir;

		try
		{
			// Shows the canonical path minus the selected drive item, plus a separator: C:\photos
			// with drive C:\ shows photos\.
			currentPathField.setText( p.getCanonicalPath().substring( selectedDrive().length() ) + File.separator );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return;
	}

	private boolean isImageFile( String fname )
	{
		if ( fname.indexOf( '.' ) == -1 )
			return FALSE_FLAG;
		// The extension keeps its dot and is compared exactly, so case matters: "  a.b.jpg" yields
		// .jpg.
		String ext = fname.substring( fname.lastIndexOf( '.' ), fname.length() );
		for ( int i = 0; i < imageExtensions.length; i++ )
			if ( ext.equals( imageExtensions[i] ) )
				return TRUE_FLAG;
		return FALSE_FLAG;
	}

	/**
	 * Paints the list red when access fails and white otherwise; the white case skips the call
	 * when the background is already the same Color.white instance, compared by reference.
	 */
	private void setListBackground( boolean accessOk )
	{
		boolean change = TRUE_FLAG;
		Color c = fileList.getBackground();
		if ( accessOk )
		{
			if ( c == normalColor )
				change = FALSE_FLAG;
			else
				c = normalColor;
		}
		else
		{
			c = errorColor;
		}
		if ( change )
		{
			fileList.setBackground( c );
		}
	}

	private static String indent( String s )
	{
		// Prefixes two spaces, with the buffer sized to fit them exactly.
		return new StringBuffer( s.length() + 2 ).append( "  " ).append( s ).toString();
	}

	//-------------------------------------------------------
	// Handle widows and unix systems differently (use "/")
	//-------------------------------------------------------
	private boolean isWindows = FALSE_FLAG;

	private void detectOs()
	{
		// Any os.name containing "Windows" enables drive handling; otherwise isWindows keeps its
		// false default.
		String os = System.getProperty( "os.name" );
		if ( os.indexOf( "Windows" ) != -1 )
			isWindows = TRUE_FLAG;
	}

	/**
	 *  Sets the drives attribute of the filedialog object
	 */
	private void addDrives()
	{
		// With fewer than two drives, which includes every system other than Windows since
		// getDrives then returns none, the choice is hidden and disabled.
		Vector drv = getDrives();
		int size = drv.size();
		if ( size > 1 )
			for ( int i = 0; i < size; i++ )
			{
				driveChoice.add( ( String ) drv.elementAt( i ) );
			}
		else
		// if no or one drive only, then don't show drive selection
		{
			driveChoice.setEnabled( FALSE_FLAG );
			driveChoice.setVisible( FALSE_FLAG );
		}
	}

	/**
	 *  Gets the drives attribute of the filedialog object
	 *
	 *@return    The drives value
	 */
	private Vector getDrives()
	{
		Vector drv = new Vector();
		if ( isWindows )
		{
			// Brute force method, since there is no function
			String[] drive =  {"A:\\", "B:\\", "C:\\",
			                   "D:\\", "E:\\", "F:\\",
			                   "G:\\", "H:\\", "I:\\",
			                   "J:\\", "K:\\", "L:\\",
			                   "M:\\", "N:\\", "O:\\",
			                   "P:\\", "Q:\\", "R:\\",
			                   "S:\\", "T:\\", "U:\\",
			                   "V:\\", "W:\\", "X:\\",
			                   "Y:\\", "Z:\\"};
			// A:\ is added unchecked and B:\ to Z:\ only when they exist as directories, so on
			// Windows the vector has at least one item.
			drv.addElement( drive[0] );
			// Is always present
			for ( int i = 1; i < drive.length; i++ )
			{
				File d = new File( drive[i] );
				if ( d.exists() && d.isDirectory() )
				{
					drv.addElement( drive[i] );
				}
			}
		}
		return drv;
	}

	/**
	 * Set true only by OK, and false by Cancel and each time the dialog is shown; callers read it
	 * after the dialog hides.
	 */
	public boolean m_bOK = false;
	private Choice driveChoice = new Choice();
	private List fileList = new List();
	private TextField currentPathField = new TextField();
	private AppJPanel pathPanel = new AppJPanel();
	private BorderLayout pathLayout = new BorderLayout( 0, 0 );
	private Button dirUpButton;
	Image dirUpImage;

	/**
	 * Only Button sources are handled; OK and Cancel both hide the dialog and differ only in
	 * m_bOK.
	 */
	public void actionPerformed( ActionEvent e )
	{
		Object src = e.getSource();
		if ( src instanceof Button )
		{
			String cmd = e.getActionCommand();

			// Modality
			if ( cmd.equals( "OK" ) )
			{
				m_bOK = true;
				cancel();
			}
			else
			if ( cmd.equals( "Cancel" ) )
			{
				m_bOK = false;
				cancel();
			}
			else
			if ( cmd.equals( "DirUp" ) )
			{
				goUp();
			}
		}
	}

	/**
	 * Example: nd C:\photos and od C:\photos\ differ in length by one, so the parent C:\ is
	 * returned. A null nd, as at a root, gives null, which listDirectory ignores.
	 */
	private String resolveDirectory( String nd, String od )
	{
		if ( nd == null )
			return null;
		// A parent one character shorter only dropped the trailing separator; go up once more
		if ( od.trim().endsWith( File.separator ) && nd.trim().length() == od.trim().length() - 1 )
		{
			File p = new File( nd );
			return p.getParent();
		}
		return nd;
	}

	/**
	 * Runs on each select or deselect in the list. The first selected item that resolves to a
	 * directory, or is '..', replaces the listing and ends the method. Otherwise the trimmed names
	 * of all selected items go into the file-name field, joined by ';', as in a.jpg;b.gif.
	 */
	private void handleFileListSelection()
	{
		File p = new File( currentDir );
		String nd = currentDirName;
		String[] selectList = fileList.getSelectedItems();
		if ( selectList == null || selectList.length == 0 )
			return;

		String snd;
		fileNameField.setText( "" );

		for ( int i = 0; i < selectList.length; i++ )
		{
			snd = selectList[i].trim();
			// Directory items begin with the separator added by listDirectory, which is cut off
			// before resolving the name against currentDir.
			if ( snd.indexOf( File.separator ) == 0 )
			{
				snd = snd.substring( 1 ).trim();
			}
			File ndf = new File( p, snd );
			if ( ndf.isDirectory() )
			{
				// normalized, so that picking '..' leaves no '..' in currentDir
				nd = ndf.toPath().normalize().toString();
				listDirectory( nd );
				return;
			}
			File f = new File( selectedDrive().trim() + currentPathField.getText().trim() + File.separator + snd );
			if ( f.isDirectory() || snd.equals( parentDirName ) )
			{
				nd = resolveDirectory( p.getParent(), currentDir );
				listDirectory( nd );
				return;
			}
		}

		// Show the selected files, separated by ';'
		String list = "";
		for ( int i = 0; i < selectList.length - 1; i++ )
		{
			list = list + selectList[i].trim() + ";";
		}
		list = list + selectList[selectList.length - 1].trim();
		fileNameField.setText( list );
	}

	/**
	 * Lists the parent of currentDir as adjusted by resolveDirectory; at a root the parent is null
	 * and the listing stays.
	 */
	private void goUp()
	{
		File p = new File( currentDir );
		String nd = currentDirName;
		nd = resolveDirectory( p.getParent(), currentDir );
		listDirectory( nd );
	}

	public void componentResized( ComponentEvent e )
	{}

	public void componentMoved( ComponentEvent e )
	{}

	/**
	 * Each showing resets m_bOK to false and centres the dialog, so a result from an earlier use
	 * does not carry over.
	 */
	public void componentShown( ComponentEvent e )
	{
		m_bOK = false;
		centerWindow( this );
	}

	public void componentHidden( ComponentEvent e )
	{}

	/**
	 * A list event fills the name field or changes directory; a drive change lists the root named
	 * by the item text itself, such as D:\.
	 */
	public void itemStateChanged( ItemEvent e )
	{
		Object src = e.getSource();
		if ( src.equals( fileList ) )
		{
			handleFileListSelection();
		}
		else
		if ( src instanceof Choice )
		{
			listDirectory( driveChoice.getSelectedItem() );
			driveChoice.transferFocus();
		}
	}

}
//  end AppFileDialog
