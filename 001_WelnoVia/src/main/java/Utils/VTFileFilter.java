package Utils;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * file filter for file chooser
 *
 */
/*
*	A simple file filter class for file extension specific filter
*/

public class VTFileFilter
  extends FileFilter
{

  private String      description = "All Files";
  private String[]    extensions  = null;

  ///////////////////////////////////////////////////////////////

  //
  //  Get the extension of a file.
  //

  /**
 * 	Get the extension of a file.  
 * @param f		File
 * @return		String extension
 */
private String getExtension (File f){
    String ext = null;
    String s = f.getName ();
    int i = s.lastIndexOf ('.');

    if (i > 0 && i < s.length () - 1){
      ext = s.substring (i+1).toLowerCase ();
    }
    return ext;
  }

  ///////////////////////////////////////////////////////////////

  //
  //  Accept all directories and files with one of the set extensions.
  //

  /**
 * 	accept all directories and files with one of the set extensions
 */
 public boolean accept (File f){
    if (! f.isDirectory() && extensions != null){
      String ext = getExtension (f);

      if (ext == null){
        return false;
      }
      if (Arrays.binarySearch (extensions, ext) > -1){
      		return true;
      }
      return false;
    }
    return true;
  }

  ///////////////////////////////////////////////////////////////

  //
  //  The description of this filter
  //

  /**
 * 	The description of this filter
 */
 public String getDescription(){
    return description;
  }

  ///////////////////////////////////////////////////////////////

  /**
 *    Set the description of this filter. 
 * @param desc	String	filter description
 */
 public void SetDescription (String desc){
    description = desc;
  }

 /**
 *  Set the extensions that represent this filter.
 * @param exts	String[]	filter extensions
 */
public void SetExtensions (String[] exts){
    Arrays.sort (exts);
    extensions = exts;
  }

  ///////////////////////////////////////////////////////////////

}
