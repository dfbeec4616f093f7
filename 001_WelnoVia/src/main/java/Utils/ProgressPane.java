/*
 * Runs a long task on a background thread while a modal dialog shows a progress bar, a message log
 * and a Cancel button. The constructor builds and shows the dialog. Once the window opens, run
 * calls the first named callback on the given panel, passing this pane, so the task can report
 * through SetProgress. When the task ends, fails or is cancelled, the dialog is disposed and the
 * optional second callback runs.
 */
package Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ProgressPane extends AppJPanel implements Runnable{
	public JProgressBar m_ProgressBar=new JProgressBar(0,100);
	public JTextArea m_Text=new JTextArea();
    public Thread m_RunThread;
    private AppJPanel callbackPanel;
    private String[] callbackMethods;
    public Object[] m_param;
    private JDialog dialog;
    private String dialogTitle;
    
	 public ProgressPane(AppJPanel appPanel, String[] callbackmethod, String title, Object[] param, JFrame parent){
	 	Dimension dim=new Dimension(300, 300);
	 	callbackPanel=appPanel;
	 	callbackMethods=callbackmethod;
	 	m_param=param;
	 	dialogTitle=title;
	 	m_ProgressBar.setValue(0);
		m_ProgressBar.setStringPainted(true);
		m_Text.setEditable(false);
	 	setLayout(new BorderLayout(6, 6));
	 	add(m_ProgressBar,BorderLayout.NORTH);
	 	add(new JScrollPane(m_Text), BorderLayout.CENTER);
	 	setPreferredSize(dim);
	 	// Modal, so the show call at the end of the constructor blocks until TerminateDialog
	 	// disposes the dialog.
	 	dialog=parent==null?new JDialog():new JDialog(parent);
	 	dialog.setTitle(title);
	 	dialog.setModal(true);
	 	dialog.setSize(dim);
	 	dialog.getContentPane().setLayout(new BorderLayout(10,10) );
	 	JButton jbutton=new JButton("     Cancel     ");//Add a button, press this button to cancel the task
	 	jbutton.addActionListener(this);
	 	dialog.getContentPane().add(jbutton, BorderLayout.SOUTH);
        dialog.getContentPane().add( this, BorderLayout.CENTER );
        
        // Created here but started only from windowOpened. Its interrupt flag is what Cancel uses
        // to stop the task.
        m_RunThread=new Thread(this);
        // the task starts once the dialog is open, so that its end can close the dialog
        dialog.addWindowListener(new WindowAdapter(){
        	public void windowOpened(WindowEvent e){ m_RunThread.start(); }
        });
        dialog.setLocationRelativeTo(appPanel);
         dialog.show();
     }
	 public void HideDialog(boolean bvisible){
	 	dialog.setVisible(bvisible);
     }
	 
	 public void actionPerformed(ActionEvent ae){//for canceling this task
	 	StopThread();
    }
    /**
     * Interrupting does not halt the task by itself: the task must hit a sleep or check the flag,
     * for example through SetProgress's sleep.
     */
    public void StopThread(){
    	m_RunThread.interrupt();
    	TerminateDialog();
    	
    }
	public void TerminateDialog(){
		dialog.dispose();
		 System.out.println("Close dialog.");
		
		
	}


 //float: 0 <percentDone<1
 public void SetProgress(float percentDone,String message)throws Exception{
 	
 	// Scales a fraction to a whole percent by truncation, e.g. 0.456f gives 45.
 	int done=(int)(percentDone*100);
 	SetProgress(done,message);
 	
 }
 /**
  * This Integer, String signature is the one ServletComm's progress reporting looks up by
  * reflection.
  */
 public void SetProgress(Integer percentDone,String message) throws Exception{
 	SetProgress(percentDone.intValue(),message);
 }
 
 public void SetProgress(int percentDone,String message)throws Exception{
     	SwingUtilities.invokeLater(() -> { //the components change on the event thread
            m_ProgressBar.setValue(percentDone);
      		
           if(message!=null) //to append more messages to the end
         		m_Text.append(message+"\n");
          
       // The text area's parent is the scroll pane's viewport, whose parent is the scroll pane
       // itself; scrolling to the maximum keeps the newest line in view.
       JScrollPane jscroll=(JScrollPane)m_Text.getParent().getParent();
        jscroll.getVerticalScrollBar().setValue(jscroll.getVerticalScrollBar().getMaximum());
     	});
        try{//to yield to the UI display
        	// A pending interrupt from Cancel makes this sleep throw InterruptedException into the
        	// task.
        	Thread.sleep(5);
        }
        catch(Exception ex){ throw ex; }
    }
    private void invokeCallback(String method) throws Exception{
    	// The method is looked up with this object's runtime class as its only parameter type, so
    	// the callback must be public and declared with exactly that type.
    	Class[] paramType={this.getClass()};
    	Object[] param={this};
    	callbackPanel.getClass().getMethod(method,paramType).invoke(callbackPanel, param);
    }
    public void run(){
    	try{
	    	// callbackMethods must hold at least two entries, because the finally block reads
	    	// index 1.
	    	invokeCallback(callbackMethods[0]);
       	}
	    catch(InvocationTargetException ex){
	    	//wraps what the task threw, an interruption when the cancel button was clicked
	    	Throwable cause=ex.getCause();
	    	// Reflection wraps the task's exception, so the cause is examined; an
	    	// InterruptedException means Cancel was pressed.
	    	SwingAppUtil.DialogError(this, dialogTitle, cause instanceof InterruptedException ? "Process was interrupted." : cause.getMessage());
	    	ex.printStackTrace();
	    }
	    catch(Exception ex){
	    	SwingAppUtil.DialogError(this, dialogTitle, ex.getMessage());
	    	ex.printStackTrace();
	    }
	    finally {
	    	TerminateDialog();
	    	if(callbackMethods[1]!=null)//the second callback is needed
	    	try{
	    		invokeCallback(callbackMethods[1]);
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    } 
    }
}
