/*
 * Exercises the File menu, autosave, Options and exit of a running frame where no licence is
 * present, so every command that would write a timesheet is expected to refuse or do nothing.
 * Timesheets reach the frame by import: sample builds one, XStreamUtils turns it into XML, write
 * puts that in a file in the user's home directory, and importFile answers the warning and picks
 * the file in the chooser. The exit test catches System.exit through exitStatus, then disposes the
 * frame and launches a new one, so later tests in the class run against that new frame.
 * LicenseTest, HelpAboutTest and TrayPopupTest reuse the static helpers.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.all;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.item;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.waitFor;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import stopwatch.dialogs.ExceptionDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.XStreamUtils;

/** Save, autosave, import, export and exit; saving ones are seen refusing without a licence. */
public class FileTest {

    /**
     * Replaced by exitStoresLayoutsThatTheNextStartRestores with the relaunched frame.
     */
    static ApplicationFrame frame;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    // ---- helpers, also used by LicenseTest, HelpAboutTest and TrayPopupTest ----

    /** Picks the file in the showing file chooser and approves it, as the user's Open/Save click does. */
    static void choose(File file) throws Exception {
        // Waits until a showing dialog holds a file chooser, since the chooser appears some time
        // after the click that opens it; the first chooser found in that dialog is used.
        JFileChooser chooser = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JFileChooser.class).isEmpty())
                    return all((JDialog) w, JFileChooser.class).get(0);
            return null;
        });
        edt(() -> {
            // approveSelection after setSelectedFile makes the chooser return as if Open or Save
            // had been pressed with that file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /** Runs the exit command with System.exit refused by a SecurityManager; returns the exit status. */
    static int exitStatus(Runnable command) throws Exception {
        // Holds the exit code as text; it stays null until the command has tried to exit.
        AtomicReference<String> status = new AtomicReference<>();
        // checkPermission is overridden to allow everything, so this manager blocks nothing but
        // exit. checkExit turns the exit call into a SecurityException whose message is the code:
        // System.exit(0) gives "0".
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int code) {
                throw new SecurityException(String.valueOf(code));
            }
        });
        try {
            // The command runs on the event thread, and the exception is caught there before it
            // can reach that thread's handler.
            SwingUtilities.invokeLater(() -> {
                try {
                    command.run();
                } catch (SecurityException e) {
                    status.set(e.getMessage());
                }
            });
            // Waits for the code, then parses it back, so "0" returns 0.
            return Integer.parseInt(waitFor(status::get));
        } finally {
            // The manager is removed even when waiting fails, so System.exit behaves normally
            // afterwards.
            System.setSecurityManager(null);
        }
    }

    static File write(String name, String text) throws Exception {
        // Files go to the user's home directory, and an existing file with that name is
        // overwritten.
        File file = new File(System.getProperty("user.home"), name);
        try (Writer out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /**
     * Two clients, Globex and Acme; Globex has projects Portal and Alpha, and Portal has task
     * Build with two periods. The client sets rate 50 and increment 15, Portal sets only a rate of
     * 80, and the first period has a description and is marked not billable.
     */
    static Timesheet sample() {
        Timesheet timesheet = new Timesheet();
        Client client = new Client("Globex");
        client.setAddress("1 Main St");
        client.setHourlyRate(50);
        client.setBillingIncrement(15);
        Project project = new Project("Portal");
        project.setDescription("web");
        project.setHourlyRate(80.0);
        Task task = new Task();
        task.setName("Build");
        // The times are 3600000 ms, one hour, apart; the second period below lasts 1800000 ms,
        // half an hour.
        Period period = new Period(1000000000000L, 1000003600000L);
        period.setDescription("first");
        period.setBillable(Boolean.FALSE);
        timesheet.addClient(client);
        timesheet.addClient(new Client("Acme"));
        client.addProject(project);
        client.addProject(new Project("Alpha"));
        project.addTask(task);
        task.addPeriod(period);
        task.addPeriod(new Period(1000007200000L, 1000009000000L));
        return timesheet;
    }

    /**
     * True if any dialog at all is showing, whatever its title.
     */
    static boolean dialogShowing() throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return true;
            return false;
        });
    }

    static void importFile(File file) throws Exception {
        JMenuItem importItem = item(frame, "File", "Import...");
        // The import asks a Yes/No warning first; Yes is answered here, and the chooser then gets
        // the file.
        later(() -> {
            importItem.doClick();
            return null;
        });
        click(dialog("Warning"), "Yes");
        choose(file);
    }

    /** Save (menu and toolbar) is disabled without a licence, and Ctrl+S writes nothing. */
    @Test
    public void saveIsRefusedWithoutLicence() throws Exception {
        JMenuItem save = item(frame, "File", "Save");
        // Finds the toolbar button whose Action is the very object behind the Save menu item, so
        // both controls follow one enabled state.
        AbstractButton toolbarSave = edt(() -> {
            for (AbstractButton b : all(frame.getContentPane(), AbstractButton.class))
                if (b.getAction() == save.getAction())
                    return b;
            return null;
        });
        assertFalse(edt(save::isEnabled));
        assertFalse(edt(toolbarSave::isEnabled));
        edt(() -> {
            // A key press of S with the platform's menu shortcut modifier (Ctrl, or Command on
            // macOS), sent to the frame's root pane.
            frame.getRootPane().dispatchEvent(new KeyEvent(frame.getRootPane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        // Nothing was written to the application data path.
        assertFalse(new File(Application.appData).exists());
    }

    /** Autosave runs at the interval set in Options, but writes nothing without a licence. */
    @Test
    public void autosaveIsSilentNoOpWithoutLicence() throws Exception {
        // Importing first leaves the timesheet with unsaved changes for autosave to act on.
        importFile(write("autosave.xml", XStreamUtils.createXStreamInstance().toXML(sample())));
        waitFor(() -> frame.getClientsTable().getRowCount() == 2);
        JMenuItem optionsItem = item(frame, "Tools", "Options...");
        later(() -> {
            optionsItem.doClick();
            return null;
        });
        JDialog options = dialog("Options");
        JSpinner spinner = field(options, "autoSaveSpinner");
        edt(() -> {
            // A value of 1 in the spinner becomes a timer delay of 1000 ms, as asserted below.
            spinner.setValue(1);
            return null;
        });
        click(options, "OK");
        Timer saveTimer = field(frame, "saveTimer");
        AtomicInteger fired = new AtomicInteger();
        // A counting listener is added to the frame's own save timer; two counted ticks prove a
        // full interval passed after it was in place.
        ActionListener count = e -> fired.incrementAndGet();
        edt(() -> {
            saveTimer.addActionListener(count);
            return null;
        });
        waitFor(() -> fired.get() >= 2);
        assertEquals(1000, saveTimer.getDelay());
        // Still dirty after the ticks, with no file written and no dialog shown: the timer runs
        // but saves nothing.
        assertTrue(frame.getTimesheet().isDirty());
        assertFalse(new File(Application.appData).exists());
        assertFalse(dialogShowing());
    }

    /** File > Import replaces the timesheet with the file's, every level and link intact. */
    @Test
    public void importReplacesTimesheetWithAllLevels() throws Exception {
        // The XML of sample is kept to compare with the XML of what was imported.
        String xml = XStreamUtils.createXStreamInstance().toXML(sample());
        importFile(write("import.xml", xml));
        waitFor(() -> frame.getClientsTable().getRowCount() == 2);

        Timesheet imported = frame.getTimesheet();
        assertTrue(imported.isDirty());
        // Serializing the imported timesheet gives the same text, so every field and level came
        // through.
        assertEquals(xml, XStreamUtils.createXStreamInstance().toXML(imported));
        Client globex = imported.findClientByName("Globex");
        Task build = globex.findProjectByName("Portal").getTask(0);
        Period first = (Period) build.getPeriods().iterator().next();
        // The back links from period to task, project and client lead to the imported Globex
        // object itself.
        assertSame(globex, first.getTask().getProject().getClient());
        // The first period sets neither rate nor increment, so it gets 80 from project Portal and
        // 15 from client Globex.
        assertEquals(80.0, first.getHourlyRate(), 0);
        assertEquals(15, (int) first.getBillingIncrement());
        // Globex is in row 1 though it was added before Acme, so the clients table does not keep
        // the order of adding.
        assertEquals("Globex", edt(() -> frame.getClientsTable().getValueAt(1, 0).toString()));
        assertEquals(3, (int) edt(() -> frame.getTimesheetTreeTable().getRowCount()));
    }

    /** Import's refusals: No stops before the chooser; a file that is not a timesheet shows the error dialog. */
    @Test
    public void importKeepsCurrentTimesheetWhenDeclinedOrFileIsNotATimesheet() throws Exception {
        Timesheet current = frame.getTimesheet();
        JMenuItem importItem = item(frame, "File", "Import...");
        later(() -> {
            importItem.doClick();
            return null;
        });
        // No closes the warning, and no chooser or other dialog follows.
        click(dialog("Warning"), "No");
        closed("Warning");
        assertFalse(dialogShowing());

        // A file holding only a client element is not a timesheet: import shows an ExceptionDialog
        // titled Error and leaves the same Timesheet object in the frame.
        importFile(write("client.xml", "<client><name>X</name></client>"));
        JDialog error = dialog("Error");
        assertTrue(error instanceof ExceptionDialog);
        click(error, "OK");
        closed("Error");
        assertSame(current, frame.getTimesheet());
    }

    /** File > Export is disabled without a licence. */
    @Test
    public void exportIsDisabledWithoutLicence() throws Exception {
        assertFalse(edt(item(frame, "File", "Export...")::isEnabled));
    }

    /**
     * File > Exit with unsaved work and no licence exits without asking; the layouts it
     * stores come back on the next start.
     */
    @Test
    public void exitStoresLayoutsThatTheNextStartRestores() throws Exception {
        importFile(write("exit.xml", XStreamUtils.createXStreamInstance().toXML(sample())));
        waitFor(() -> frame.getTimesheet().isDirty());
        // Bounds, column order and width, and the first split pane's divider are all changed
        // before exit so the next start can be checked against them.
        Rectangle bounds = new Rectangle(40, 30, 900, 640);
        edt(() -> {
            frame.setBounds(bounds);
            frame.validate();
            JTable table = frame.getTimesheetTreeTable();
            // Moves column 5 to position 1 and widens it to 260.
            table.moveColumn(5, 1);
            table.getColumnModel().getColumn(1).setPreferredWidth(260);
            frame.validate();
            splits(frame).get(0).setDividerLocation(300);
            frame.validate();
            return null;
        });
        // Column names and widths are captured after layout, as the string to expect after the
        // relaunch.
        String columns = edt(() -> columns(frame.getTimesheetTreeTable()));
        JMenuItem exit = item(frame, "File", "Exit");

        // Exit with unsaved work returns status 0 without any dialog to answer.
        assertEquals(0, exitStatus(exit::doClick));

        edt(() -> {
            frame.dispose();
            return null;
        });
        // The new frame replaces the shared field, so later tests in this class use it.
        frame = AppHarness.launch();
        assertEquals(bounds, edt(frame::getBounds));
        assertEquals(300, (int) edt(() -> splits(frame).get(0).getDividerLocation()));
        assertEquals(columns, edt(() -> columns(frame.getTimesheetTreeTable())));
    }

    /**
     * Split panes in the order all finds them; the test relies on index 0 being the same pane in
     * both frames.
     */
    static List<JSplitPane> splits(ApplicationFrame frame) {
        return all(frame.getContentPane(), JSplitPane.class);
    }

    /**
     * Builds "name=width " for each column in view order, so a change of order or width changes
     * the string.
     */
    static String columns(JTable table) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < table.getColumnCount(); i++)
            text.append(table.getColumnName(i)).append('=').append(table.getColumnModel().getColumn(i).getWidth()).append(' ');
        return text.toString();
    }
}
