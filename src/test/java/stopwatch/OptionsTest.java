/*
 * Drives the Tools > Options dialog of a running program and checks that format, backup,
 * auto-save, idle-time and tray choices are stored, shown again on reopening and applied to every
 * pane. One program window is started once for the class and shared by both tests, which leave it
 * in whatever state their choices produce. Each Swing access goes through the harness's edt or
 * later calls, while the test thread waits for dialogs to appear and close. Cells are read through
 * the tables' renderers, so assertions see formatted text rather than raw values. The second test
 * reads the stored date format before acting, so it holds whichever test runs first.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.waitFor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

/** Tools > Options. */
public class OptionsTest {

    /**
     * Shared by both tests, so options applied by one test are still in force in the other.
     */
    static ApplicationFrame frame;

    /**
     * Starts the program, with a time format stored by an earlier run, and gives it one client whose
     * single period, on 1 March 2026 from 14:05, lasts 2 hours at 600 an hour.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        // Clearing first and storing the time format before launch makes the program read "h:mm a"
        // at start-up, which the first assertion of the first test relies on.
        AppHarness.clean();
        Preferences.userRoot().node("/stopwatch").put("option.timeFormat", "h:mm a");
        frame = AppHarness.launch();
        Timesheet timesheet = new Timesheet();
        Client client = new Client("Acme");
        client.setHourlyRate(600);
        Project project = new Project("Site");
        Task task = new Task();
        task.setName("Design");
        timesheet.addClient(client);
        client.addProject(project);
        project.addTask(task);
        // Calendar months are zero-based, hence the constant; the period runs 14:05 to 16:05, and
        // 2 hours at 600 an hour gives the 1,200 asserted after Apply.
        long start = new GregorianCalendar(2026, Calendar.MARCH, 1, 14, 5, 0).getTimeInMillis();
        task.addPeriod(new Period(start, start + 2 * 3600000L));
        edt(() -> {
            frame.setTimesheet(timesheet);
            return null;
        });
        // Blocks until the projects tree has two rows, so tests never read panes that have not yet
        // been filled.
        waitFor(() -> frame.getProjectsTreeTable().getRowCount() == 2);
    }

    static JDialog openOptions() throws Exception {
        // Queued with later instead of edt, so the test thread goes straight on to dialog() to
        // find the window rather than waiting for the click to return; menu index 5 is assumed to
        // be Tools.
        later(() -> {
            JMenu tools = frame.getJMenuBar().getMenu(5);
            for (int i = 0; i < tools.getItemCount(); i++)
                if ("Options...".equals(tools.getItem(i).getText()))
                    tools.getItem(i).doClick();
            return null;
        });
        return dialog("Options");
    }

    /** The text the table's renderer shows in the cell. */
    static String shown(JTable table, int row, int column) throws Exception {
        // The renderer's JLabel text is the formatted value, so this follows the chosen date,
        // time, duration and cost patterns, unlike getValueAt.
        return edt(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
    }

    static void select(JDialog dialog, String combo, String item) throws Exception {
        edt(() -> {
            ((JComboBox) field(dialog, combo)).setSelectedItem(item);
            return null;
        });
    }

    static String text(JDialog dialog, String label) throws Exception {
        return edt(() -> ((JLabel) field(dialog, label)).getText());
    }

    /**
     * Lists the OK and Apply buttons in component order as "text enabled", comma-separated with no
     * leading separator, e.g. "OK false, Apply false".
     */
    static String okAndApply(JDialog dialog) throws Exception {
        return edt(() -> {
            String states = "";
            for (AbstractButton b : AppHarness.all(dialog, AbstractButton.class))
                if ("OK".equals(b.getText()) || "Apply".equals(b.getText()))
                    states += (states.isEmpty() ? "" : ", ") + b.getText() + " " + b.isEnabled();
            return states;
        });
    }

    /** Every option is stored, shown again on reopening, and Apply and OK reformat the panes. */
    @Test
    public void applyAndOkStoreEveryOptionAndReformatThePanes() throws Exception {
        JTable timesheet = frame.getTimesheetTreeTable();
        // Row 0 is the day row and row 1 its period; column 1 is the period's start time.
        assertEquals("01/03/2026", shown(timesheet, 0, 0));
        assertEquals("the stored time format from the start", "2:05 PM", shown(timesheet, 1, 1));

        JDialog dialog = openOptions();
        // The idle-time spinner is checked as the page's last component: its visible rectangle
        // must equal its full size, so nothing is clipped.
        assertTrue("the page shows in full", edt(() -> {
            JComponent last = field(dialog, "idleTimeSpinner");
            return last.isShowing() && last.getHeight() > 0 && last.getVisibleRect().getSize().equals(last.getSize());
        }));
        select(dialog, "dateFormatComboBox", "yyyy-MM-dd");
        select(dialog, "timeFormatComboBox", "HH:mm");
        select(dialog, "durationFormatComboBox", "h:mm");
        select(dialog, "costFormatComboBox", "#,##0");
        // The sample labels format fixed example values, not timesheet data, so they change as
        // soon as a pattern is selected, before Apply.
        assertEquals("e.g. 2007-02-28 | e.g. 14:15 | e.g. 3:20 | e.g. 1,235",
                text(dialog, "sampleDateLabel") + " | " + text(dialog, "sampleTimeLabel") + " | "
                        + text(dialog, "sampleDurationLabel") + " | " + text(dialog, "sampleCostLabel"));
        // doClick toggles each check box: backup ends up false and idle time true, as asserted on
        // reopening.
        edt(() -> {
            ((JCheckBox) field(dialog, "createBackupCheckBox")).doClick();
            ((JSpinner) field(dialog, "autoSaveSpinner")).setValue(90);
            ((JCheckBox) field(dialog, "idleTimeCheckBox")).doClick();
            ((JSpinner) field(dialog, "idleTimeSpinner")).setValue(5);
            ((JRadioButton) field(dialog, "minimizeToTrayOnCloseRadioButton")).doClick();
            return null;
        });
        // Ticking the idle-time check box enables its spinner.
        assertTrue(edt(() -> ((JSpinner) field(dialog, "idleTimeSpinner")).isEnabled()));
        click(dialog, "Apply");

        assertEquals("2026-03-01", shown(timesheet, 0, 0));
        assertEquals("14:05", shown(timesheet, 1, 1));
        assertEquals("16:05", shown(timesheet, 1, 2));
        // Duration 2 hours shows as 2:00 under h:mm, and 2 hours at 600 shows as 1,200 under
        // #,##0.
        assertEquals("2:00 1,200", shown(timesheet, 1, 3) + " " + shown(timesheet, 1, 4));
        assertEquals("2:00 1,200", shown(frame.getClientsTable(), 0, 1) + " " + shown(frame.getClientsTable(), 0, 2));
        assertEquals("2:00 1,200", shown(frame.getProjectsTreeTable(), 1, 1) + " " + shown(frame.getProjectsTreeTable(), 1, 2));
        // An auto-save value of 90 becomes a 90000 ms timer delay, so the spinner counts seconds.
        assertEquals(90000, ((Timer) field(frame, "saveTimer")).getDelay());

        select(dialog, "dateFormatComboBox", "dd MMM yyyy");
        // OK applies the date pattern changed after Apply, as the day row's new text shows.
        click(dialog, "OK");
        closed("Options");
        assertEquals("01 Mar 2026", shown(timesheet, 0, 0));

        JDialog again = openOptions();
        String shownAgain = edt(() -> ((JComboBox) field(again, "dateFormatComboBox")).getSelectedItem() + " "
                + ((JComboBox) field(again, "timeFormatComboBox")).getSelectedItem() + " "
                + ((JComboBox) field(again, "durationFormatComboBox")).getSelectedItem() + " "
                + ((JComboBox) field(again, "costFormatComboBox")).getSelectedItem() + " "
                + ((JCheckBox) field(again, "createBackupCheckBox")).isSelected() + " "
                + ((JSpinner) field(again, "autoSaveSpinner")).getValue() + " "
                + ((JCheckBox) field(again, "idleTimeCheckBox")).isSelected() + " "
                + ((JSpinner) field(again, "idleTimeSpinner")).getValue() + " "
                + ((JRadioButton) field(again, "minimizeToTrayOnCloseRadioButton")).isSelected());
        // Reopening reads back every stored choice, including the date pattern set just before OK.
        assertEquals("dd MMM yyyy HH:mm h:mm #,##0 false 90 true 5 true", shownAgain);
        click(again, "Cancel");
        closed("Options");
    }

    /** An invalid date or time pattern shows its error and disables OK and Apply; Cancel stores nothing. */
    @Test
    public void invalidPatternDisablesOkAndApplyAndCancelStoresNothing() throws Exception {
        Preferences preferences = Preferences.userRoot().node("/stopwatch");
        // The stored date pattern depends on which test ran first, so it is captured rather than
        // assumed.
        String storedDate = preferences.get("option.dateFormat", "dd/MM/yyyy");
        String dayShown = shown(frame.getTimesheetTreeTable(), 0, 0);
        JDialog dialog = openOptions();

        select(dialog, "dateFormatComboBox", "dd qq");
        // 'q' is not a SimpleDateFormat pattern letter; the sample label shows the exception
        // message in place of a sample.
        assertEquals("Illegal pattern character 'q'", text(dialog, "sampleDateLabel"));
        assertEquals("OK false, Apply false", okAndApply(dialog));

        select(dialog, "dateFormatComboBox", "yyyy");
        // A valid pattern re-enables both buttons at once.
        assertEquals("OK true, Apply true", okAndApply(dialog));

        // 'b' is also not a pattern letter, so an invalid time pattern disables the buttons just
        // as a date pattern does.
        select(dialog, "timeFormatComboBox", "HH:mm:ss zzzz b");
        assertEquals("OK false, Apply false", okAndApply(dialog));

        select(dialog, "timeFormatComboBox", "HH:mm");
        // The last edits left both patterns valid, so Cancel is the only thing keeping them from
        // being stored.
        click(dialog, "Cancel");
        closed("Options");
        assertEquals(storedDate, preferences.get("option.dateFormat", "dd/MM/yyyy"));
        assertEquals(dayShown, shown(frame.getTimesheetTreeTable(), 0, 0));
    }
}
