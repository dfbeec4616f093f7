/*
 * Action listener that keeps a caller-supplied parameter array for subclasses; its own
 * actionPerformed does nothing.
 */
package Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AppActionListener
    implements ActionListener
{

    public AppActionListener(Object mparam[])
    {
        m_param = mparam;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
    }

    protected Object m_param[];
}
