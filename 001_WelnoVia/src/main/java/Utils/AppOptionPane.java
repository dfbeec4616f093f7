/*
 * Modal dialog that shows a given component above a row of buttons, one per option string, and
 * reports which button closed it. Each button's name holds its index, so actionPerformed parses
 * the name back into selectedOption and hides the dialog, which lets the blocking ShowDialog call
 * return that index.
 */
package Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class AppOptionPane extends JDialog implements ActionListener {
  public AppOptionPane( Component comp, String header, String[] options){
    super();
    this.setTitle(header);
    setResizable( false );
    setModal( true );
    this.getContentPane().setLayout( new BorderLayout(1,1));
    this.getContentPane().add( comp, BorderLayout.CENTER );
    // One grid cell per option, so three options give a 1x3 grid of equal-width buttons.
    JPanel jp = new JPanel(new GridLayout(1,options.length));
    for( int i=0; i<options.length; i++){
       JButton jb = new JButton( options[i] );
       jb.setName( Integer.toString( i ) );
       jb.addActionListener( this );
       jp.add( jb );
    }
    JPanel jptool = new JPanel();
    jptool.add(jp);
    this.getContentPane().add( jptool, BorderLayout.SOUTH );
    this.pack();
  }
  /**
   * Starts at -1 and is set only by a button press, so on a first showing, closing the window
   * another way returns -1.
   */
  private int selectedOption=-1;

  public int ShowDialog( Component parent){
     this.setLocation( parent.getLocationOnScreen() );
     // Because the dialog is modal, show blocks until actionPerformed hides it.
     this.show();
     return selectedOption;
  }

  public void setLocation( Point p ){
    super.setLocation( p );
  }

  public void setLocationRelativeTo( Component c ){
    super.setLocationRelativeTo( c );
  }
  public void actionPerformed( ActionEvent ae ){
         selectedOption = Integer.parseInt( ( (JButton) ae.getSource() ).getName());
         setVisible( false );
  }

  public static void main( String arr[] ){
     JFrame f = new JFrame();
     f.setSize( 100,100 );
     f.setLocation( 0,0 );
     JDialog d = new JDialog( f, "test", true );
     f.setVisible(true);
     d.setLocation( 0,0 );
     System.out.println( "shit" + d.getBounds().toString() );
     d.show();
  }
}
