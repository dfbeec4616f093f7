/*
 * Runs a loop that sleeps m_Timer milliseconds and then, unless m_Pause is set, calls the panel's
 * doThreadWork. It ends when m_End is set, when doThreadWork returns true, or when the thread is
 * interrupted.
 */
package BrilaDex;

public class WorkThread extends Thread
{
   public long m_Timer;
   private int count = 0;
   public boolean m_Pause = false;
   public boolean m_End = false;
   private BasePanel panel;
   public WorkThread(long timer , BasePanel basepanel){
      this.m_Timer = timer;
      panel = basepanel;
   }
   public void run()    {
      try
      {
         while (!this.m_End)
         {
            Thread.sleep(this.m_Timer);
            if (!m_Pause)
            if (panel.doThreadWork())
               break;
         }
         System.out.println("ThreadEnd");
      }
      catch (InterruptedException ex)
      {
         System.out.println("Thread Interrupted");
      }
    }
}
