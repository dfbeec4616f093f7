package Utils;

/**
 * 	This is to adjust the thread for the UI display for ToolTip and others
 * 	that need to run a thread other than the swing thread
 */

public class UIRequest implements Runnable{
      protected Object[] m_param;
      public UIRequest(Object[] param) {
           m_param=param;
           
      }
      public void run() {}
  }
