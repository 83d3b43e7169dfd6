/*
 * Checks the help viewer opened from the menu and by F1, the macOS About, Preferences and Quit
 * events passed through OSXListener, and the demo main of ExceptionDialog. The frame is started
 * once for the class, and the Quit check borrows exitStatus from FileTest to catch the exit.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.all;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.waitFor;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.help.JHelp;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simplericity.macify.eawt.ApplicationEvent;

import stopwatch.dialogs.ExceptionDialog;

/** Help contents, the macOS application menu and the error dialog's demo. */
public class HelpAboutTest {

    static ApplicationFrame frame;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    /** Help > Help Contents and F1 open the help viewer on the Introduction page. */
    @Test
    public void helpContentsAndF1ShowTheIntroduction() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Any exception no thread catches is collected, so a failure while the help opens shows up
        // in the final assert even when it happens off the test thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        javax.swing.JMenuItem contents = AppHarness.item(frame, "Help", "Help Contents");
        edt(() -> {
            contents.doClick();
            return null;
        });
        JFrame viewer = helpShowingIntroduction();
        edt(() -> {
            // The viewer is hidden first, so the second wait only succeeds if F1 shows it again.
            viewer.setVisible(false);
            frame.getRootPane().dispatchEvent(new KeyEvent(frame.getRootPane(), KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        helpShowingIntroduction();
        assertEquals("[]", errors.toString());
    }

    /**
     * Waits for a showing frame that contains a JHelp and checks that its current ID is
     * Introduction. It then waits until the first editor pane's text contains a phrase from that
     * page, instead of reading the text once.
     */
    static JFrame helpShowingIntroduction() throws Exception {
        JFrame viewer = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JFrame && w.isShowing() && !all((JFrame) w, JHelp.class).isEmpty())
                    return (JFrame) w;
            return null;
        });
        JHelp help = all(viewer, JHelp.class).get(0);
        assertEquals("Introduction", edt(() -> help.getModel().getCurrentID().id));
        waitFor(() -> all(viewer, JEditorPane.class).get(0).getText().contains("records the time you work"));
        return viewer;
    }

    /** The macOS About, Preferences and Quit events reach the frame's own actions. */
    @Test
    public void macApplicationMenuRunsAboutOptionsAndExit() throws Exception {
        // A new listener pointed at the shared frame, called directly instead of through the macOS
        // runtime.
        OSXListener listener = new OSXListener();
        listener.setApplicationFrame(frame);
        ApplicationEvent about = event();
        later(() -> {
            listener.handleAbout(about);
            return null;
        });
        click(dialog("About"), "OK");
        closed("About");
        // handleAbout must mark the event handled.
        assertTrue(about.isHandled());

        later(() -> {
            listener.handlePreferences(event());
            return null;
        });
        click(dialog("Options"), "Cancel");
        closed("Options");

        // Quit ends in System.exit(0), caught by exitStatus.
        assertEquals(0, FileTest.exitStatus(() -> listener.handleQuit(event())));
    }

    /**
     * A minimal event with no file name, itself as source, and a handled flag the listener can set
     * and the test can read.
     */
    static ApplicationEvent event() {
        return new ApplicationEvent() {
            boolean handled;

            public String getFilename() {
                return null;
            }

            public boolean isHandled() {
                return handled;
            }

            public void setHandled(boolean handled) {
                this.handled = handled;
            }

            public Object getSource() {
                return this;
            }
        };
    }

    /** ExceptionDialog.main shows the error dialog; its details button shows and hides the trace. */
    @Test
    public void errorDialogDemoTogglesTheStackTrace() throws Exception {
        // main runs on its own thread and returns once the dialog is closed, as the join below
        // checks.
        Thread demo = new Thread(() -> ExceptionDialog.main(new String[0]));
        demo.start();
        JDialog dialog = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ExceptionDialog && w.isShowing())
                    return (JDialog) w;
            return null;
        });
        // The stack trace area is found by its text, which starts with the demo exception.
        JTextArea trace = edt(() -> {
            for (JTextArea area : all(dialog, JTextArea.class))
                if (area.getText().startsWith("java.lang.Exception: This is a test"))
                    return area;
            return null;
        });
        // Hidden at first; each press of the toggle shows or hides it, and the button's label
        // switches between "Details >>" and "<< Details".
        assertFalse(edt(trace::isShowing));
        click(dialog, "Details >>");
        assertTrue(edt(trace::isShowing));
        click(dialog, "<< Details");
        assertFalse(edt(trace::isShowing));
        click(dialog, "OK");
        // OK closes the dialog, and main must end within five seconds.
        demo.join(5000);
        assertFalse(demo.isAlive());
    }
}
