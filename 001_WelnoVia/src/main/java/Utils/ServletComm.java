/*
 * Sends one Java-serialized object to an HTTP endpoint and returns the object the endpoint
 * serializes back. The request body is written in 2048-byte blocks, and the response is buffered
 * fully before it is deserialized. When the shared m_Progress holds an object, such as a
 * ProgressPane, its SetProgress(Integer, String) is called by reflection to show percentages.
 */
package Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

public class ServletComm {

  private static final String HTML_CONTENT_TYPE = "text/html; charset=windows-1252";
  private static final String OCTET_STREAM_TYPE = "application/octet-stream";
 


 

  //send the parameter to the servlet and return its response
  public static Object ServletServiceComm(Object vparam, String host, String port, String service) throws Exception{
     	URLConnection con=GetHostConnection(host,port,service);
     	PassServletParam(vparam, con);
     	return ReadServletData(con);
 }
  public static Object ServletServiceComm(Object vparam, URL url) throws Exception{
   	URLConnection con=null;
   	try{
   		con=GetHostConnection(url);
     	PassServletParam(vparam, con);
     	Object obj=ReadServletData(con);
     	// Non-string replies are returned as is. A string starting with "fail" becomes an
     	// AppException, which passes through unchanged, while any other failure is replaced by a
     	// generic connection error.
     	if(!obj.getClass().equals(String.class)) return obj;
     	if(obj.toString().indexOf("fail")==0) throw new AppException(obj.toString());
     	return obj;
   	}
   	catch(AppException ex){
   		throw ex;
   		
   	}
   	catch(Exception ex){
   		ex.printStackTrace();
   		throw new Exception("Server Connection Error");
   	}
 }
  
public static URLConnection GetHostConnection(URL url) throws Exception{
    	URLConnection con = url.openConnection();
    	con.setUseCaches(false);
        con.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
     	con.setDoInput(true);
     	con.setDoOutput(true);
     	return con;
}
//get a connection to host
public static URLConnection GetHostConnection(String host, String port, String ServletName) throws Exception{
	// The port is appended straight after the host, so it must carry its own colon, e.g. ":8080".
	String servletPath="http://"+host+port+"/"+ServletName;
	System.out.println("Connecting to "+servletPath);
	
	URL url = new URL(servletPath);
	URLConnection con = url.openConnection();
	con.setUseCaches(false);
    con.setRequestProperty("CONTENT_TYPE", "application/octet-stream");
 	con.setDoInput(true);
 	con.setDoOutput(true);
 	return con;
}

//serialize the parameter and send it to the servlet in blocks
public static void PassServletParam(Object vParam, URLConnection con) throws Exception{

		if (m_Progress!=null)
			reportProgress(0,"Sending to server...");
		ByteArrayOutputStream bout=new ByteArrayOutputStream();
		ObjectOutputStream oos=new ObjectOutputStream(bout);
		oos.writeObject(vParam);
		oos.flush();
		// Serializing fully first gives the total length needed for percentages.
		byte[] bytes=bout.toByteArray();
		System.out.println(bytes.length);
		oos.close();bout.close();
		int total=bytes.length;
		try (OutputStream out=con.getOutputStream()) {
			int block=BLOCK_SIZE;
			int index=0;
			while (index<bytes.length){
				// The last block is trimmed to what is left, e.g. 5000 bytes go as 2048, 2048,
				// then 904, with progress 40, 81, then 100.
				if((index+block)>=bytes.length) block=bytes.length-index;		
				out.write(bytes, index, block);
				out.flush();
				index+=block;
	    			if (m_Progress!=null)
					reportProgress(index*100/total,null);

			}
		}
}

private static int BLOCK_SIZE=2048;
/**
 * Static and shared by every call; whatever object it holds needs a public SetProgress(Integer,
 * String).
 */
public static Object m_Progress=null;
private static void reportProgress(int percent, String status){
    	try{
	    	Class[] paramType={Integer.class,String.class};
	    	Object[] args={percent,status};
	    	m_Progress.getClass().getMethod("SetProgress",paramType).invoke(m_Progress, args);
    	}
    	catch(Exception ex){
    		System.out.println(ex.getMessage());
    	}

}




//read the serialized response object from the servlet
public static Object ReadServletData(URLConnection con) throws Exception{
	if (m_Progress!=null)
			reportProgress(0,"Receiving from server..");

	byte[] bytes=new byte[BLOCK_SIZE];
	ByteArrayOutputStream out=new ByteArrayOutputStream();
	try (InputStream in=con.getInputStream()) {
		// Reads a single byte, 0 to 255 or -1 at end, as the total for percentages; that byte is
		// not copied into the buffer. Progress is reported only when it is positive.
		int total=in.read();
	
		int byteread=0;
		int progress=0;
		while ((byteread=in.read(bytes)) > -1) {
			out.write(bytes, 0, byteread);
			out.flush();
			if (m_Progress!=null && total>0){
				progress+=byteread;
				reportProgress(progress*100/total,null);
			}
		}
	}
	bytes=out.toByteArray();
	out.close();
	ObjectInputStream ois=new ObjectInputStream(new ByteArrayInputStream(bytes));
	
	return ois.readObject();
	
}
   
public static String FormatNumber(long number){
  	NumberFormat nf=NumberFormat.getNumberInstance();
	// Pads to at least two digits and groups by the default locale, e.g. 5 gives "05".
	nf.setMinimumIntegerDigits(2);
	return nf.format(number);
  }     
  
public static void printResultSet(Vector v){
	for(int i=0; i<v.size(); i++){
		Hashtable vRow=((Hashtable)v.elementAt(i));
		// Each row is a Hashtable keyed "1", "2", and so on. Printing stops at the first missing
		// key, and values are cast to String.
		for(int j=1; vRow.get(Integer.toString(j))!=null; j++){
			System.out.print((String)vRow.get(Integer.toString(j))+"|");
		}
		System.out.println();
	}
}  
  
}
