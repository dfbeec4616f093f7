package Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

  public class FileIOUtil{
  /**
 *  Read this file as byte array
 * @param fn		String file name
 * @return        byte array of file content
 * @throws Exception
 */
  	static public byte[] ReadBinFile(String fn) throws Exception{
  		RandomAccessFile f=new RandomAccessFile(fn, "rw");
  		byte[] b=new byte[(int)f.length()];
  		f.read(b,0, b.length);
  		f.close();
  		return b;
  	}
/**
 *  Read the file in text mode 
 * @param fn		String		file name
 * @return        String		file content
 * @throws Exception
 */
  	static public String ReadTextFile(String fn) throws Exception{
  		RandomAccessFile f=new RandomAccessFile(fn, "r");
  		byte[] b=new byte[(int)f.length()];
  		f.read(b,0, b.length);
  		f.close();
  	
  		return new String(b);
  	}
  	static private void ensureParentDir(String fn) throws FileNotFoundException, IOException{
  		
  		if(fn.lastIndexOf(File.separatorChar)==-1) return;
  		
  		
	    	String dir=fn.substring(0,fn.lastIndexOf(File.separatorChar));
	    	 File file = new File(dir);
             if (!file.exists()) { // create the parent directory if missing
            	file.mkdirs();
             }
    	}

 /**
 * 	Write the data to the file in byte array
 * @param fn		String		file name
 * @param data	byte[]		binary data
 * @throws Exception
 */
  	static public void WriteBinFile(String fn, byte[] data) throws Exception{
	        ensureParentDir(fn);

  		File outputFile = new File(fn);
  		FileOutputStream out=new FileOutputStream(outputFile);
  	
  		Exception EX=null;
  		try{
	  		for(int i=0; i<data.length; i++){
	    			out.write(data[i]);
	    		}
	    		out.flush();
  		}
  		catch(Exception ex){ EX=ex; }
  		out.close();
  		if(EX!=null) throw EX;
  		System.out.println("wrote:"+data.length+":"+fn);
  	}
  	
  	static private void writeChars(FileWriter out, char[] data) throws Exception{
  		Exception EX=null;
  		try{
  			int chunk=data.length/1024;
  			int lastChunk=data.length%1024;
  			for (int i=0; i<chunk; i++)
  			{
  				out.write(data, i*1024, 1024);
  			}
  			out.write(data, chunk*1024, lastChunk);
  			out.flush();
  		}
  		catch(Exception ex){ EX=ex; }
  		out.close();
  		
  		if(EX!=null) throw EX;
  	}
/***
 * 	Write text log message to file
 * @param fn		String		file name
 * @param msg		String		log message
 */
  	static public void WriteLog(String fn, String msg){
		FileWriter out=null;
 	
  		try{
  			out=new FileWriter(fn, true);
  			msg+="\n";
			writeChars(out, msg.toCharArray());
  		}
  		catch(Exception ex){ 
  			ex.printStackTrace();
  		}
  	}
  	
  	
/**
 * 	Write text data to a file
 * @param fn	String	file name
 * @param data	char[]	char array to be written to file
 * @throws Exception
 */
  	static public void WriteTextFile(String fn, char[] data) throws Exception{
	        ensureParentDir(fn);
  		File outputFile = new File(fn);
  		FileWriter out=new FileWriter(outputFile);
		writeChars(out, data);
  		
  	}

/**
 * 	Copy the given file (full path)  to target file (full path)
 * @param src	String	full path file name of the source file
 * @param dest	String	full path file name of the destination file
 * @throws Exception
 */
  	static public void FileCopy(String src, String dest) throws Exception{
  
  		if(src.equals(dest)) return;
  		
  		File inputFile = new File(src);
 		File outputFile = new File(dest);
 		FileInputStream in = new FileInputStream(inputFile);
 		FileOutputStream out;
 		try{ out = new FileOutputStream(outputFile); }
 		catch(Exception ex){ in.close(); throw ex; }
 		
  		Exception EX=null;
 		
  		try{
  			int len=0;
  			byte[] buf=new byte[1024];
   			while((len = in.read(buf, 0, buf.length)) != -1) { 
 				out.write(buf, 0, len);
 			} 
  		}
  		catch(Exception ex){ EX=ex; }
  		in.close();
 		out.close();
 		if(EX!=null) throw EX;
  	}
  	
  	public static void DeleteDirectory(String directory, boolean delDir){
  		File fdir=new File(directory);
  		
  		File[] list=fdir.listFiles();
  		for(int i=0; list!=null && i<list.length; i++){
  			list[i].delete();
  		}
  		if(delDir)fdir.delete();
  	}
  	static public void WriteHashToProp(Hashtable h, String fn )throws Exception{

  		Enumeration enumvalue=h.elements();
  		Enumeration enumkey=h.keys();
  		String data="";
  		while(enumkey.hasMoreElements()){
  			data+=enumkey.nextElement()+"="+enumvalue.nextElement()+"\n";	
  			
  		}
  		
  		FileIOUtil.WriteTextFile(fn,data.toCharArray());
  	}
  	static public Hashtable ParsePropertyData(Hashtable h, String data){
  		if(h==null) h=new Hashtable();
  		StringTokenizer st=new StringTokenizer(data, "\n");
  		while(st.hasMoreElements()){
  			String field=st.nextElement().toString().trim();
  			if(field.length()==0) continue;
  			StringTokenizer stField=new StringTokenizer(field,"=");
  			Object key=stField.nextElement();
  			Object value="";
  			// the value is all after the first '=', itself free to hold '='
  			if(stField.hasMoreElements()) value=field.substring(field.indexOf('=')+1).trim();
  			h.put(key,value);
  		}
  		return h;
  	}
  	static public void SerializeObjectOut(String name, Object obj) throws Exception{
  		ObjectOutputStream os =
                    new ObjectOutputStream(new FileOutputStream(name));
        try {
            os.writeObject(obj);
            os.flush();
            os.close();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	throw ex;
        }
        finally
        {
        	if(os!=null)
        		os.close();
        }
  	}
  static public Object SerializeObjectIn(String name) throws Exception{
   		ObjectInputStream is=new ObjectInputStream(new FileInputStream(name));
   		try{ return is.readObject(); }
   		finally{ is.close(); }
  	}
  static private boolean containsChar(char[] rchars, char c){
  	for(int i=0; i<rchars.length; i++){
  		if(rchars[i]==c) return true;
  	}
  	return false;
  }
  // remove chars from string
  static public String RemoveChar(char[] rchars, String s){
  	if(s==null) return s;
  	StringBuffer sb=new StringBuffer(s);
  	for(int i=s.length()-1; i>=0; i--){
  			if(containsChar(rchars,sb.charAt(i))) sb.deleteCharAt(i);
  	}
  	
  	return sb.toString();
  }
  
} // end class
