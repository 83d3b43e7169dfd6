package stopwatch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Drives the running program from the tests: starts it as its main does (user.home points into
 * target/, see the pom), runs code on the event thread, and finds the windows, buttons and fields a
 * user would use.
 */
public final class AppHarness {

    public interface Job<T> {
        T run() throws Exception;
    }

    /** Clears the program's folder and preferences, then starts it. */
    public static ApplicationFrame start() throws Exception {
        clean();
        return launch();
    }

    /** Clears the program's folder and preferences. */
    public static void clean() throws Exception {
        delete(new File(Application.appHome));
        Preferences prefs = Preferences.userRoot().node("/stopwatch");
        prefs.removeNode();
        Preferences.userRoot().flush();
    }

    /** Starts the program through Application.main and waits for its window. */
    public static ApplicationFrame launch() throws Exception {
        Application.main(new String[0]);
        return waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof ApplicationFrame && f.isShowing())
                    return (ApplicationFrame) f;
            return null;
        });
    }

    public static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files)
                delete(f);
        file.delete();
    }

    /** Runs the job on the event thread and returns its result. */
    public static <T> T edt(Job<T> job) throws Exception {
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = job.run();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        if (result[1] instanceof Exception)
            throw (Exception) result[1];
        if (result[1] != null)
            throw new RuntimeException((Throwable) result[1]);
        return (T) result[0];
    }

    /** Queues the job on the event thread, for actions that open a modal dialog. */
    public static void later(Job<?> job) {
        SwingUtilities.invokeLater(() -> {
            try {
                job.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Polls until the job returns a value other than null or false. */
    public static <T> T waitFor(Callable<T> job) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T value = edt(job::call);
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(50);
        }
        fail("timed out waiting");
        return null;
    }

    /** Waits for a showing dialog whose title contains the text. */
    public static JDialog dialog(String title) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).contains(title))
                    return (JDialog) w;
            return null;
        });
    }

    /** Waits until no dialog with that title shows. */
    public static void closed(String title) throws Exception {
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).contains(title))
                    return false;
            return true;
        });
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    /** Clicks the enabled button whose text is the given one. */
    public static void click(Container root, String text) throws Exception {
        AbstractButton button = waitFor(() -> {
            for (AbstractButton b : all(root, AbstractButton.class))
                if (text.equals(b.getText()) && b.isShowing() && b.isEnabled())
                    return b;
            return null;
        });
        edt(() -> {
            button.doClick();
            return null;
        });
    }

    /** The frame's menu item menu > text. */
    public static JMenuItem item(ApplicationFrame frame, String menu, String text) throws Exception {
        return waitFor(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu m = frame.getJMenuBar().getMenu(i);
                for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
                        return m.getItem(j);
            }
            return null;
        });
    }

    /** Clicks menu > text (asserting it is enabled), queued since it may open a modal dialog. */
    public static void menu(ApplicationFrame frame, String menu, String text) throws Exception {
        JMenuItem found = item(frame, menu, text);
        assertTrue(menu + " > " + text + " enabled", edt(found::isEnabled));
        later(() -> {
            found.doClick();
            return null;
        });
    }

    /** Selects the table row whose first column shows the text, as a click would. */
    public static void select(JTable table, String text) throws Exception {
        edt(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (String.valueOf(table.getValueAt(i, 0)).equals(text)) {
                    table.setRowSelectionInterval(i, i);
                    return null;
                }
            throw new AssertionError("no row " + text);
        });
    }

    /** Reads a field of the object, such as a dialog's text field. */
    public static <T> T field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
