package Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SwingAppUtil{
    static public int compare(Object o1, Object o2,Class classtype)//classtype is a wrapper class
    {
    	if(classtype.equals(Long.class)){
    		return compare(Long.parseLong(o1.toString()), Long.parseLong(o2.toString()));
    	}
    	else if(classtype.equals(Date.class)){//compare date for both data type and standard date types
    		try{
		    	return compare(new Date(DateTime.GetDtInMilli(o1.toString(),null)),
		    	new Date(DateTime.GetDtInMilli(o2.toString(),null)));
    		}
    		catch(Exception ex){
    			return 0;
    		}
    	}
    	else 
    		return compare(o1.toString().trim(), o2.toString().trim());
    }
    static public int compare(long o1, long o2)
    {
      return Long.compare(o1, o2);
    }
    static public int compare(java.util.Date o1, java.util.Date o2)
    {
    	long result=o1.getTime()-o2.getTime();
    	if(result>0) return 1;
    	else if(result<0) return -1;
      return 0;
    }
 
    static public int compare(String o1, String o2)
    {
      return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
    }

/**
 * popup a colorchooser dialog and return a color selected 
 * @param parent		dialog's parent
 * @param curColor		current color
 * @return				the selected color from the color chooser dialog
 */
	static public Color GetColorChooser(JComponent parent, Color curColor){
    	JColorChooser colorChooser=new JColorChooser();
    	colorChooser.setColor(curColor);
	Object[] options = {   "    Ok   ",  "  Cancel  "};
    	
    	if (0!=SwingAppUtil.DialogOption(parent,colorChooser,"Pick a color",
    		JOptionPane.OK_CANCEL_OPTION, options))
    		return null;
    	

    	return colorChooser.getColor();
    }
static public int DialogOption1(Component parent, Component comp, String header,
	String[] options ){
	AppOptionPane op=new AppOptionPane(comp, header, options);
	return op.ShowDialog(parent);
}
 /**
  * option dialog 
  * @param parent		dialog's parent
  * @param jPanel		panel to display
  * @param header		header message
  * @param optionType	optiontype
  * @param options		option label
  * @return				selected option
  */
	static public int DialogOption(Component parent, Object jPanel, String header,
		int optionType, Object[] options ){
		int bOK=JOptionPane.showOptionDialog(parent,jPanel,header,
			optionType,
			JOptionPane.PLAIN_MESSAGE,
			null,
			options,
			options[0]);
		return bOK;	
	}
 
	static public Dimension m_dimMessage=new Dimension(200,160);
/**
 * popup an error dialog
 * @param parent	dialog's parent
 * @param header	header message
 * @param msg		error message
 */
	static public void DialogError(Component parent, String header, String msg){
		msg=(msg==null||msg.length()==0)?"No pending error message":msg;
		JEditorPane jta=new JEditorPane("text/html",msg);
		jta.setForeground(java.awt.Color.red);
		jta.setEditable(false);
		JScrollPane js=new JScrollPane(jta);
		
		Object[] obj={js};

	    SwingUtilities.invokeLater(
	                    new UIRequest(obj) {
	                    public void run() {
	                    	((JScrollPane)m_param[0]).getVerticalScrollBar().setValue(0);
	                                                  
	                    }
	  	  		});
		js.setPreferredSize(m_dimMessage);
		JOptionPane.showMessageDialog(parent,js,"Error - "+header,JOptionPane.ERROR_MESSAGE);
	}
	private static String dialogTitle="Message";
// dialogs-message
	static public void DialogMsg(Component parent, String title, String msg){
		String temp = dialogTitle;
	    dialogTitle = title;
	    DialogMsg( parent, msg );
	    dialogTitle = temp;
	}
	
	static public int DialogMsg(Component parent, String title, String msg,int style, String[] options, Dimension dim, Color color){
		JEditorPane jta=new JEditorPane("text/html",msg);
		jta.setEditable(false);
		JScrollPane js=new JScrollPane(jta);
		Object[] obj={js};

	    SwingUtilities.invokeLater(
	                    new UIRequest(obj) {
	                    public void run() {
	                    	((JScrollPane)m_param[0]).getVerticalScrollBar().setValue(0);
	                                                  
	                    }
	  	  		});
		
		if (dim!=null)
			js.setPreferredSize(dim);
		else	
			js.setPreferredSize(m_dimMessage);

		int bOK=JOptionPane.showOptionDialog(parent, js, title, style,
			JOptionPane.PLAIN_MESSAGE,
			null,
			options,//options is an array of strings, which often should be shown on the dialog box
			options[0]);
		return bOK;
	}
	static public void DialogMsg(Component parent, String msg){
		JTextArea jta=new JTextArea(msg);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		jta.setEditable(false);
		JScrollPane js=new JScrollPane(jta);
		Object[] obj={js};

	    SwingUtilities.invokeLater(
	                    new UIRequest(obj) {
	                    public void run() {
	                    	((JScrollPane)m_param[0]).getVerticalScrollBar().setValue(0);
	                                                  
	                    }
	  	  		});
		js.setPreferredSize(m_dimMessage);
		JOptionPane.showMessageDialog(parent,js,dialogTitle,JOptionPane.INFORMATION_MESSAGE);//use Dialog msg target as a title
		
	}
	//files
/**
 * 	use file chooser to select a list files or a single file
 * @param parent		dialog's parent
 * @param m_FileChooser	filchooser
 * @param m_Ipreview	image previewer
 * @param m_FileFilter	file filter
 * @param desc			filter description
 * @param exts			filter extensions
 * @param bmulti		true to allow selection for multiple files
 * @param bOpen			true if it is opening file otherwise it is saving
 * @param bdir			true only show dir
 * @return				the selected file or file list
 */
	static public File[] ShowFileChooser(Component parent, JFileChooser m_FileChooser,
			ImagePreview m_Ipreview,
			VTFileFilter m_FileFilter,
			String desc,
			String[] exts,
			boolean bmulti,
			boolean bOpen,
			boolean bdir){
		
		m_FileChooser.setFileFilter(m_FileFilter);
	
	m_FileFilter.SetDescription(desc);
	m_FileFilter.SetExtensions(exts);
	m_FileChooser.setMultiSelectionEnabled(bmulti);
	 int approve=-1;
	 if (bOpen) approve=m_FileChooser.showOpenDialog(parent);
     	else
     		approve=m_FileChooser.showSaveDialog(parent);
     	File[] file=null;
     	if(approve==JFileChooser.APPROVE_OPTION){
    		if(bmulti)
    			file=m_FileChooser.getSelectedFiles();
    		else{
	    		file=new File[1];
	    		file[0]=m_FileChooser.getSelectedFile();
    		}
	}
	return file;
	}
	
	static public int ShowFileChooser(Component parent, JFileChooser chooser, boolean bMutiSel, VTFileFilter filter){
		
		chooser.setMultiSelectionEnabled(bMutiSel);
		chooser.setFileFilter(filter);
		
		return chooser.showOpenDialog(parent);
		
	}
	
	static public void ShowPopupMenu(Component comp, JPopupMenu popup, String[] menuItems, Point pt){
		popup.removeAll();
		for(int i=0; i<menuItems.length; i++){
			JMenuItem menuItem=new JMenuItem(menuItems[i]);
			popup.add(menuItem);
		}
		popup.show(comp, pt.x, pt.y);
	}
	static public void CreatePopupMenu(JPopupMenu menu,String[] menuItems, String[] cmds, ActionListener listener){
		for(int i=0; i<menuItems.length; i++){
			if(menuItems[i].equals("SEP")){
				menu.addSeparator();
				continue;
			}
			JMenuItem menuItem=new JMenuItem(menuItems[i]);
			menuItem.setActionCommand(cmds[i]);
			menuItem.addActionListener(listener);
			menu.add(menuItem);
		}
	}

}
