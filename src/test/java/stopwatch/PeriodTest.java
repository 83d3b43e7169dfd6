/*
 * Exercises the Period menu: adding a period through the Period dialog, editing it, moving it to
 * another task and deleting several periods or a whole day. Each test starts by calling load,
 * which builds a fresh timesheet on the event thread and hands it to the one shared program
 * window, so tests do not depend on one another's data. Rows of the timesheet tree table are found
 * by the identity of their user object, and the same row lookup drives selection and cell reads.
 * Column 0 holds the path or day, 1 the start, 2 the end, 3 the work time in milliseconds, 4 the
 * cost and 5 the description.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static stopwatch.AppHarness.click;
import static stopwatch.AppHarness.closed;
import static stopwatch.AppHarness.dialog;
import static stopwatch.AppHarness.edt;
import static stopwatch.AppHarness.field;
import static stopwatch.AppHarness.later;
import static stopwatch.AppHarness.waitFor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.grid.TreeTable;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.GenericExpandableRow;

/** Adding, editing, moving and deleting periods through the Period menu. */
public class PeriodTest {

    private static ApplicationFrame frame;
    /**
     * Reassigned by each load call, so they always refer to the tasks of the timesheet currently
     * shown.
     */
    private static Task design;
    private static Task build;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    /** A fresh timesheet: client Acme (60/hour), project Site, tasks Design and Build, periods given to Design. */
    private static void load(Period... periods) throws Exception {
        // Built entirely inside one edt call, so the window never sees a half-built timesheet;
        // selecting client row 0 makes its projects and tasks appear.
        edt(() -> {
            Timesheet timesheet = new Timesheet();
            Client client = new Client("Acme");
            client.setHourlyRate(60);
            Project project = new Project("Site");
            design = new Task();
            design.setName("Design");
            build = new Task();
            build.setName("Build");
            timesheet.addClient(client);
            client.addProject(project);
            project.addTask(design);
            project.addTask(build);
            for (Period period : periods)
                design.addPeriod(period);
            frame.setTimesheet(timesheet);
            frame.getClientsTable().setRowSelectionInterval(0, 0);
            return null;
        });
        // Three rows are the project Site and its two tasks.
        waitFor(() -> frame.getProjectsTreeTable().getRowCount() == 3);
    }

    /**
     * Every date falls in March 2024; the calendar is lenient, so an hour past 23 rolls over into
     * the next day.
     */
    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute).getTime();
    }

    /**
     * For example period(4, 9, 1) runs from 4 March 09:00 to 10:00.
     */
    private static Period period(int day, int hour, int hours) {
        return new Period(at(day, hour, 0).getTime(), at(day, hour + hours, 0).getTime());
    }

    /**
     * Compares with == so a period is matched only by its own row; returns -1 once the object no
     * longer has a row, which the delete test asserts.
     */
    private static int row(TreeTable table, Object userObject) throws Exception {
        return edt(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (((GenericExpandableRow) table.getRowAt(i)).getUserObject() == userObject)
                    return i;
            return -1;
        });
    }

    /**
     * Clears the selection first, then adds one row per object, so earlier selections do not
     * linger.
     */
    private static void select(TreeTable table, Object... userObjects) throws Exception {
        edt(() -> {
            table.clearSelection();
            return null;
        });
        for (Object userObject : userObjects) {
            int row = row(table, userObject);
            edt(() -> {
                table.addRowSelectionInterval(row, row);
                return null;
            });
        }
    }

    private static Object cell(Object userObject, int column) throws Exception {
        TreeTable table = frame.getTimesheetTreeTable();
        int row = row(table, userObject);
        return edt(() -> table.getValueAt(row, column));
    }

    /**
     * Lets the target type of the caller pick the component type, so casts are avoided where the
     * result is assigned.
     */
    private static <T> T in(JDialog dialog, String name) throws Exception {
        return field(dialog, name);
    }

    /** Period > Add with the Now button, the work-time field, a description and a billing override. */
    @Test
    public void addsAPeriodToTheSelectedTask() throws Exception {
        load();
        select(frame.getProjectsTreeTable(), design);
        AppHarness.menu(frame, "Period", "Add Period...");
        JDialog dialog = dialog("Period");
        // Rounded down to a whole second so the check still holds if the start time set by Now
        // carries no milliseconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        edt(() -> {
            ((DateComboBox) in(dialog, "startTimeField")).setDate(at(4, 9, 0));
            ((JButton) in(dialog, "startNowButton")).doClick();
            JTextField workTime = in(dialog, "workTimeField");
            // A plain number is read as hours: 1.5 gives 90 minutes, and postActionEvent commits
            // it as Enter would.
            workTime.setText("1.5");
            workTime.postActionEvent();
            ((JTextArea) in(dialog, "descriptionTextArea")).setText("Wireframes");
            ((JCheckBox) in(dialog, "overrideTaskSettingsCheckBox")).doClick();
            ((JFormattedTextField) in(dialog, "hourlyRateTextField")).setValue(100.0);
            return null;
        });
        click(dialog, "OK");
        closed("Period");

        assertEquals(1, design.getPeriodCount());
        Period period = design.getPeriod(0);
        assertTrue(period.getStartTimeInMillis() >= before && period.getStartTimeInMillis() <= System.currentTimeMillis());
        assertEquals(90 * 60000L, period.getWorkTime());
        assertEquals(Boolean.TRUE, period.getBillable());
        assertEquals("Acme / Site / Design", cell(period, 0).toString());
        assertEquals(period.getStartTime(), cell(period, 1));
        assertEquals(period.getEndTime(), cell(period, 2));
        assertEquals(90 * 60000L, cell(period, 3));
        // The override's rate of 100 replaces the client's 60: 1.5 hours at 100 is 150.
        assertEquals(150.0, (Double) cell(period, 4), 0.001);
        assertEquals("Wireframes", cell(period, 5));
        // After OK the new period's row is the selected one.
        assertEquals(row(frame.getTimesheetTreeTable(), period), frame.getTimesheetTreeTable().getSelectedRow());
    }

    /** In the work-time field, hh:mm:ss sets the end; an end before the start disables OK. */
    @Test
    public void workTimeFieldSetsTheEndAndEndBeforeStartIsRefused() throws Exception {
        load();
        select(frame.getProjectsTreeTable(), design);
        AppHarness.menu(frame, "Period", "Add Period...");
        JDialog dialog = dialog("Period");
        DateComboBox start = in(dialog, "startTimeField");
        DateComboBox end = in(dialog, "endTimeField");
        JTextField workTime = in(dialog, "workTimeField");
        // waitFor returns the OK button once the loop finds it, so later checks can read its
        // enabled state directly.
        JButton ok = waitFor(() -> {
            for (JButton b : AppHarness.all(dialog, JButton.class))
                if ("OK".equals(b.getText()))
                    return b;
            return null;
        });
        edt(() -> {
            start.setDate(at(4, 9, 0));
            workTime.setText("2:15:30");
            workTime.postActionEvent();
            return null;
        });
        // 2:15:30 is read as hours, minutes and seconds: 09:00 plus 2 h 15 min 30 s puts the end
        // at 11:15:30.
        assertEquals(new Date(at(4, 11, 15).getTime() + 30000), end.getDate());

        edt(() -> {
            end.setDate(at(4, 8, 0));
            return null;
        });
        assertFalse(ok.isEnabled());
        edt(() -> {
            // An end equal to the start (zero length) is accepted.
            end.setDate(at(4, 9, 0));
            return null;
        });
        assertTrue(ok.isEnabled());
        edt(() -> {
            // The previous day at 23:00 is still before the start, so OK is disabled again.
            end.setDate(at(3, 23, 0));
            return null;
        });
        assertFalse(ok.isEnabled());
        click(dialog, "Cancel");
        closed("Period");
        assertEquals(0, design.getPeriodCount());
        // Cancel adds nothing, so the timesheet table has no day or period rows.
        assertEquals(0, frame.getTimesheetTreeTable().getRowCount());
    }

    /** Period > Edit moves the period's row to its new day and shows the new description. */
    @Test
    public void editsThePeriodAndItsRowFollows() throws Exception {
        Period period = period(4, 9, 1);
        // The period starts on 4 March 09:00–10:00 and is moved to 6 March 10:00–13:00.
        load(period);
        select(frame.getTimesheetTreeTable(), period);
        AppHarness.menu(frame, "Period", "Edit Period...");
        JDialog dialog = dialog("Period");
        edt(() -> {
            ((DateComboBox) in(dialog, "startTimeField")).setDate(at(6, 10, 0));
            ((DateComboBox) in(dialog, "endTimeField")).setDate(at(6, 13, 0));
            ((JTextArea) in(dialog, "descriptionTextArea")).setText("Review");
            return null;
        });
        click(dialog, "OK");
        closed("Period");

        assertEquals(at(6, 10, 0), period.getStartTime());
        assertEquals(3 * 3600000L, cell(period, 3));
        assertEquals("Review", cell(period, 5));
        // The day row now reads the new day; with the default dd/MM/yyyy pattern that is
        // 06/03/2024.
        assertEquals("06/03/2024", edt(() -> frame.getTimesheetTreeTable().getValueAt(0, 0)));
        // One day row plus its period row: the old 4 March day vanished because it has no periods
        // left.
        assertEquals(2, (int) edt(() -> frame.getTimesheetTreeTable().getRowCount()));
        // The edited period stays selected at its new row, just under its day.
        assertEquals(1, frame.getTimesheetTreeTable().getSelectedRow());
    }

    /** Period > Move puts the period under the chosen task of its project. */
    @Test
    public void movesThePeriodToAnotherTaskOfItsProject() throws Exception {
        Period period = period(4, 9, 1);
        load(period);
        select(frame.getTimesheetTreeTable(), period);
        AppHarness.menu(frame, "Period", "Move Period...");
        JDialog dialog = dialog("Move Period");
        edt(() -> {
            JComboBox<?> tasks = AppHarness.all(dialog, JComboBox.class).get(0);
            // The combo offers the two tasks of the period's project, with the current task
            // preselected.
            assertEquals(2, tasks.getItemCount());
            assertSame(design, tasks.getSelectedItem());
            tasks.setSelectedItem(build);
            return null;
        });
        click(dialog, "OK");
        closed("Move Period");

        assertSame(build, period.getTask());
        assertEquals(0, design.getPeriodCount());
        assertEquals(1, build.getPeriodCount());
        assertEquals("Acme / Site / Build", cell(period, 0).toString());
        assertEquals(row(frame.getTimesheetTreeTable(), period), frame.getTimesheetTreeTable().getSelectedRow());
    }

    /** Period > Delete removes several selected periods, and a selected day removes its periods. */
    @Test
    public void deletesSelectedPeriodsAndTheSelectedDaysPeriods() throws Exception {
        Period first = period(4, 9, 1);
        Period second = period(4, 14, 1);
        Period third = period(5, 9, 1);
        Period kept = period(6, 9, 1);
        // Rows are day 4 with first and second, day 5 with third, and day 6 with kept: seven in
        // all.
        load(first, second, third, kept);
        TreeTable table = frame.getTimesheetTreeTable();
        select(table, first, third);
        AppHarness.menu(frame, "Period", "Delete Period");
        click(dialog("Delete Period"), "Yes");
        closed("Delete Period");
        assertEquals(2, design.getPeriodCount());
        assertEquals(-1, row(table, first));
        assertEquals(-1, row(table, third));
        // Deleting first and third leaves day 4 with second and day 6 with kept; day 5 lost its
        // only period, so its row goes too, leaving four.
        assertEquals(4, (int) edt(() -> table.getRowCount()));

        edt(() -> {
            // Row 0 is now the 4 March day row; deleting it removes its remaining period, second.
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        AppHarness.menu(frame, "Period", "Delete Period");
        click(dialog("Delete Period"), "Yes");
        closed("Delete Period");
        assertEquals(1, design.getPeriodCount());
        assertSame(kept, design.getPeriod(0));
        assertEquals(2, (int) edt(() -> table.getRowCount()));
        // A deleted period no longer refers to a task.
        assertNull(second.getTask());
    }
}
