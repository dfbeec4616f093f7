/*
 * Builds a panel with two radio-button groups, view type in the centre and lens type below.
 * Callers read the user's choice through the public ButtonGroup fields.
 */
package WelnoVia;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ViewOption extends JPanel {
    public ViewOption() {
        try {
            buildLayout();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each button's action command is its label, so getSelection().getActionCommand() returns that
     * label. Each new button is selected as it is made, so the last one added in each group starts
     * selected: 360 and Flat.
     */
    private JRadioButton createRadio(String label,ButtonGroup bgroup ) {
        JRadioButton jrb = new JRadioButton ( label );
        bgroup.add(jrb);
        jrb.setActionCommand(label);
        bgroup.setSelected(jrb.getModel(),true);
        return jrb;
    }
    public ButtonGroup m_View = new ButtonGroup();
    public ButtonGroup m_Lense = new ButtonGroup();
    private void buildLayout() throws Exception {
        setLayout(new BorderLayout());
        JPanel jPanel1 = new JPanel();
        jPanel1.setBorder(BorderFactory.createTitledBorder("Views Type"));
        jPanel1.setLayout(new GridLayout(3,1));
        jPanel1.add(createRadio("Slide Show",m_View));
        jPanel1.add(createRadio("Partial 360",m_View));
        jPanel1.add(createRadio("360",m_View));
        add(jPanel1,BorderLayout.CENTER);
        jPanel1 = new JPanel();
        jPanel1.setBorder(BorderFactory.createTitledBorder("Lense Type"));
        // The lens grid has three rows but only two buttons, which leaves the bottom row empty.
        jPanel1.setLayout(new GridLayout(3,1));
        jPanel1.add(createRadio("Lense Effect",m_Lense));
        jPanel1.add(createRadio("Flat",m_Lense));
        add(jPanel1,BorderLayout.SOUTH);
    }
}
