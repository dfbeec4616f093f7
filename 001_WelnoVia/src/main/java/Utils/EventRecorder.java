/*
 * Records mouse and key events from a global AWT event listener into a text script of NAME=value
 * lines, and replays such a script through a Robot. All state is static: the record flag and
 * output path, the time of the last delay written, the callback, the ignored source, and the
 * loaded playback lines with their resume index. enableAWTDebug must register the listener before
 * anything is captured; while recording is off, events go to the callback method instead.
 * Recording and playback both reflectively call a public no-argument GetFocusCompPos on the
 * callback object to convert between screen points and window-relative points.
 */
package Utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EventRecorder
{

    /**
     * Command names used both as script keys and, through reflection in findEventField, as
     * prefixes matched against an event's param string.
     */
    public static class EventFields
    {
        public static String DELAY = "DELAY";
        public static String MOUSE_PRESSED = "MOUSE_PRESSED";
        public static String MOUSE_RELEASED = "MOUSE_RELEASED";
        public static String KEY_PRESSED = "KEY_PRESSED";
        public static String KEY_RELEASED = "KEY_RELEASED";
        public static String Action = "Action";
        public static String Suspend = "Suspend";
    }

    public EventRecorder()
    {
    }

    // Returns the name of the EventFields field the event's param string starts with
    private static String findEventField(String str)
    {
        // Reads the nested class's public fields by name, so a param string starting with
        // MOUSE_PRESSED yields that name, and one that matches no field yields null.
        Field fields[] = EventFields.class.getFields();
        for(int i = 0; i < fields.length; i++)
        {
            String fdname = fields[i].getName();
            if(str.indexOf(fdname) == 0)
                return fdname;
        }

        return null;
    }

    public static void SetCallBack(Object obj, Method method)
    {
        m_callbackObj = obj;
        m_callbackMethod = method;
    }

    public static void RemoveCallBack()
    {
        m_callbackObj = null;
        m_callbackMethod = null;
    }

    private static void writeEvent(AWTEvent ae)
    {
        String PARAM = ae.paramString();
        String field = null;
        // Events whose param string starts with no EventFields name are dropped without writing
        // anything.
        if((field = findEventField(PARAM)) == null)
            return;
        String sout = null;
        Component comp = null;
        Point pt = null;
        Point compPt = null;
        try
        {
            if(ae.getClass().equals(MouseEvent.class))
            {
                comp = (Component)ae.getSource();
                compPt = comp.getLocationOnScreen();
                pt = ((MouseEvent)ae).getPoint();
                // Converts the point to window-relative coordinates: a click at (10,5) in a
                // component at screen (100,200), with GetFocusCompPos at (90,180), is recorded as
                // (20,25).
                Point applocation = (Point)m_callbackObj.getClass().getMethod("GetFocusCompPos", null).invoke(m_callbackObj, null);
                pt.setLocation((pt.x + compPt.x) - applocation.x, (pt.y + compPt.y) - applocation.y);
                long curStamp = System.currentTimeMillis();
                long delay = curStamp - lastEventTime;
                // A DELAY line is written only when more than 200 ms have passed, and
                // lastEventTime moves only then, so short gaps add up: for events 150 ms and 300
                // ms after the last DELAY, the first writes nothing and the second writes
                // DELAY=300.
                if(delay > 200L)
                {
                    System.out.println(sout = "DELAY=" + delay);
                    FileIOUtil.WriteLog(m_outlog, sout);
                    lastEventTime = curStamp;
                }
                System.out.println(sout = field + "=" + pt.x + "," + pt.y);
                FileIOUtil.WriteLog(m_outlog, sout);
            } else
            {
                // Any event whose class is not exactly MouseEvent is handled as a key event and
                // its key code is recorded, as in KEY_PRESSED=65; an exception in either branch is
                // printed along with the param string and is not passed on.
                long curStamp = System.currentTimeMillis();
                long delay = curStamp - lastEventTime;
                if(delay > 200L)
                {
                    System.out.println(sout = "DELAY=" + delay);
                    FileIOUtil.WriteLog(m_outlog, sout);
                    lastEventTime = curStamp;
                }
                System.out.println(sout = field + "=" + ((KeyEvent)ae).getKeyCode());
                FileIOUtil.WriteLog(m_outlog, sout);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.out.println("PARAM: " + PARAM);
        }
    }

    public static void enableRecord(String outlog, Dimension dim, Point applocation)
    {
        // The clock is reset first so the first DELAY counts from the start of recording; any
        // existing file at outlog is then deleted, so the script opens with a header such as
        // Dimension=800x600.
        lastEventTime = System.currentTimeMillis();
        (new File(outlog)).delete();
        FileIOUtil.WriteLog(outlog, "Dimension=" + dim.width + "x" + dim.height);
        m_outlog = outlog;
        m_recordMode = true;
    }

    public static void disableRecord()
    {
        m_recordMode = false;
    }

    public static void RecordEvent(String event)
    {
        if(m_recordMode)
            FileIOUtil.WriteLog(m_outlog, event);
    }

    public static void enableAWTDebug(long eventFlags)
    {
        Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, eventFlags);
        eventDebugEnabled = true;
    }

    public static void disableAWTDebug()
    {
        if(eventDebugEnabled)
        {
            Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
            eventDebugEnabled = false;
        }
    }

    /**
     * Asks the user for a window size as WxH text and for an output file, then starts recording;
     * comp becomes the callback object, so its class must provide GetFocusCompPos, and events
     * whose source equals ignore are skipped.
     */
    public static void SetupRecording(Dimension dimframe, Component comp, Object ignore)
    {
        m_callbackObj = comp;
        ignoredSource = ignore;
        JTextField jtf = new JTextField(dimframe.width + "x" + dimframe.height);
        System.out.println(comp.getSize().toString());
        JPanel f1 = new JPanel(new GridLayout(2, 1, 0, 0));
        f1.add(new JLabel("App Window Dimension"));
        f1.add(jtf);
        ((JLabel)f1.getComponent(0)).setFont(comp.getFont());
        String options[] = {
            "  Next  ", " Cancel "
        };
        while(true)
        try
        {
            // Any choice other than the first option, Next, ends setup without recording.
            if(0 != SwingAppUtil.DialogOption(comp, f1, "Recording Configuration", JOptionPane.OK_CANCEL_OPTION, options))
                return;
            // Splits the text on 'x', so 800x600 gives w=800 and h=600; missing or non-numeric
            // parts throw, which shows an error and repeats the dialog with the typed text kept.
            StringTokenizer st = new StringTokenizer(jtf.getText().trim(), "x");
            int w = Integer.parseInt(st.nextElement().toString());
            int h = Integer.parseInt(st.nextElement().toString());
            JFileChooser jfc = new JFileChooser(".");
            jfc.setDialogTitle("Set Recording File");
            jfc.setMultiSelectionEnabled(false);
            jfc.setSelectedFile(new File("app.script"));
            // Anything other than an approved selection ends setup; the default choice is
            // app.script in the working directory.
            if(JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(comp))
                return;
            enableRecord(jfc.getSelectedFile().toString(), new Dimension(w, h), comp.getLocationOnScreen());
            return;
        }
        catch(Exception ex)
        {
            String msg = ex.toString();
            if(msg == null)
                msg = "No pending message.";
            SwingAppUtil.DialogError(comp, "Record Configuration", msg);
        }
    }

    /**
     * Plays the script from playbackIndex after a one-second wait and returns true if it stopped
     * at a suspend point, or false after the last line, once all playback state and the callback
     * have been cleared.
     */
    public static boolean ProcessPlaybackEvent(Object callbackObj, StringTokenizer st, Robot robot)
        throws Exception
    {
        // Lines are read from st only on the first call after a reset; later calls resume on the
        // stored lines and ignore st.
        if(playbackEvents == null)
        {
            playbackEvents = new Vector();
            while(st.hasMoreElements())
                playbackEvents.add(st.nextElement().toString());
        }
        System.out.println("start at : " + playbackIndex);
        Thread.sleep(1000L);
        for(int i = playbackIndex; i < playbackEvents.size(); i++)
        {
            // The window position is read again for every line, so clicks still land inside the
            // window if it moves between steps.
            Point appPoint = (Point)callbackObj.getClass().getMethod("GetFocusCompPos", null).invoke(callbackObj, null);
            // Each line is split on '=' into a command and a trimmed value; a line without '='
            // throws NoSuchElementException to the caller.
            StringTokenizer stcmd = new StringTokenizer(playbackEvents.get(i).toString(), "=");
            String cmd = stcmd.nextElement().toString();
            System.out.println("line " + i + " :" + cmd);
            String val = stcmd.nextElement().toString().trim();
            if(cmd.equals(EventFields.DELAY))
            {
                int delay = Integer.parseInt(val);
                Thread.sleep(delay);
            } else
            if(cmd.equals(EventFields.MOUSE_PRESSED))
            {
                // Adds the recorded offset to the window position: MOUSE_PRESSED=20,25 with the
                // window at (300,400) moves the pointer to (320,425) before pressing.
                StringTokenizer stpt = new StringTokenizer(val, ",");
                int x = appPoint.x + Integer.parseInt(stpt.nextElement().toString());
                int y = appPoint.y + Integer.parseInt(stpt.nextElement().toString());
                robot.mouseMove(x, y);
                robot.mousePress(InputEvent.BUTTON1_MASK);
            } else
            if(cmd.equals(EventFields.MOUSE_RELEASED))
            {
                StringTokenizer stpt = new StringTokenizer(val, ",");
                int x = appPoint.x + Integer.parseInt(stpt.nextElement().toString());
                int y = appPoint.y + Integer.parseInt(stpt.nextElement().toString());
                robot.mouseMove(x, y);
                robot.mouseRelease(InputEvent.BUTTON1_MASK);
            } else
            if(cmd.equals(EventFields.KEY_PRESSED))
                robot.keyPress(Integer.parseInt(val));
            else
            if(cmd.equals(EventFields.KEY_RELEASED))
            {
                robot.keyRelease(Integer.parseInt(val));
            } else
            if(cmd.equals(EventFields.Action))
            {
                System.out.println(val);
                if(val.endsWith(EventFields.Suspend))
                {
                    playbackIndex = i + 2;
                    System.out.println("suspend at : " + i);
                    return true;
                }
            }
            // Reached after every line except a suspend; commands that match no branch, such as
            // the Dimension header, only wait here.
            robot.waitForIdle();
        }

        ResetRecorder();
        return false;
    }

    /**
     * Clears the loaded lines, the resume index and both callback fields, so the next playback
     * rereads its tokens from the start.
     */
    public static void ResetRecorder()
    {
        playbackEvents = null;
        playbackIndex = 0;
        RemoveCallBack();
    }

    private static boolean eventDebugEnabled = false;
    public static final int SHOW_ID = 1;
    public static final int SHOW_PARAM_STRING = 2;
    public static final int SHOW_TO_STRING = 4;
    private static long lastEventTime = System.currentTimeMillis();
    public static boolean m_recordMode = false;
    public static Object m_callbackObj = null;
    public static Method m_callbackMethod = null;
    /**
     * Events whose source equals this object are neither recorded nor passed to the callback.
     */
    private static Object ignoredSource;
    private static final AWTEventListener eventListener = new AWTEventListener() {

        public void eventDispatched(AWTEvent ae)
        {
            if(EventRecorder.ignoredSource != null && ae.getSource().equals(EventRecorder.ignoredSource))
                return;
            // Outside record mode, the event goes to the callback only when both the object and
            // the method are set; exceptions from the call are printed and swallowed.
            if(!EventRecorder.m_recordMode)
                try
                {
                    Object args[] = {
                        ae
                    };
                    if(EventRecorder.m_callbackObj != null && EventRecorder.m_callbackMethod != null)
                        EventRecorder.m_callbackMethod.invoke(EventRecorder.m_callbackObj, args);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            else
                EventRecorder.writeEvent(ae);
        }

    };
    public static String m_outlog;
    /**
     * Script lines loaded by ProcessPlaybackEvent; null before the first call and after
     * ResetRecorder.
     */
    private static Vector playbackEvents = null;
    private static int playbackIndex = 0;

}
