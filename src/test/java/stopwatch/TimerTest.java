/*
 * Tests the running timer against one shared frame. Each test loads a fresh Acme timesheet,
 * selects its Design task, and starts the timer from the Period menu. It then checks the current
 * period, the work-in-progress timer and the rows of the panes. Idle tests wind the idle check's
 * private last-activity time back by reflection instead of waiting, then answer the dialog it
 * shows. After each test the timer is stopped if still running, so the next test can start it
 * again.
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.event.TableModelEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.grid.TreeTable;

import stopwatch.dialogs.IdleTimerDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.util.GenericExpandableRow;

/** Timing the selected task, and the idle check while timing. */
public class TimerTest {

    private static ApplicationFrame frame;
    /**
     * Set by load and compared by identity with the rows' user objects.
     */
    private static Task design;

    @BeforeClass
    public static void startProgram() throws Exception {
        frame = AppHarness.start();
    }

    @After
    public void stopTimer() throws Exception {
        edt(() -> {
            // Stop Timer is enabled only while timing, so this ends any period a failed test left
            // running.
            if (frame.getStopTimerAction().isEnabled())
                frame.getStopTimerAction().actionPerformed(null);
            return null;
        });
    }

    /** A fresh timesheet with client Acme (60/hour), project Site and task Design, which is selected. */
    private static void load() throws Exception {
        // A new timesheet replaces the previous test's data; selecting client row 0 fills the
        // projects pane.
        edt(() -> {
            Timesheet timesheet = new Timesheet();
            Client client = new Client("Acme");
            client.setHourlyRate(60);
            Project project = new Project("Site");
            design = new Task();
            design.setName("Design");
            timesheet.addClient(client);
            client.addProject(project);
            project.addTask(design);
            frame.setTimesheet(timesheet);
            frame.getClientsTable().setRowSelectionInterval(0, 0);
            return null;
        });
        // Polled until Design has a row in the projects pane; that row is then selected so Start
        // Timer has a task.
        int row = waitFor(() -> row(frame.getProjectsTreeTable(), design));
        edt(() -> {
            frame.getProjectsTreeTable().setRowSelectionInterval(row, row);
            return null;
        });
    }

    /** The table's row showing the object, or null; run on the event thread. */
    private static Integer row(TreeTable table, Object userObject) {
        // Compares by identity, so an equal but distinct object is not found.
        for (int i = 0; i < table.getRowCount(); i++)
            if (((GenericExpandableRow) table.getRowAt(i)).getUserObject() == userObject)
                return i;
        return null;
    }

    private static Period startTimer() throws Exception {
        AppHarness.menu(frame, "Period", "Start Timer");
        // Waits until the frame reports a current period and returns it.
        return waitFor(frame::getCurrentPeriod);
    }

    /** Start Timer adds a period that grows every second in every pane; Stop Timer ends it. */
    @Test
    public void timerGrowsThePeriodAndItsTotalsUntilStopped() throws Exception {
        load();
        List<Integer> updated = new ArrayList<>();
        edt(() -> {
            // Records single-row updates, which the ticks must fire for day row 0 and period row
            // 1.
            frame.getTimesheetTreeTableModel().addTableModelListener(e -> {
                if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow())
                    updated.add(e.getFirstRow());
            });
            return null;
        });
        Period period = startTimer();
        assertSame(design, period.getTask());
        assertFalse(frame.getStartTimerAction().isEnabled());
        TreeTable timesheet = frame.getTimesheetTreeTable();
        // Row 0 is today's day row and row 1 the new period, which is selected.
        assertEquals(1, timesheet.getSelectedRow());
        assertSame(period, ((GenericExpandableRow) timesheet.getRowAt(1)).getUserObject());

        // Waits for at least two seconds of growth before comparing the panes.
        waitFor(() -> period.getWorkTime() >= 2000);
        edt(() -> {
            long workTime = period.getWorkTime();
            // Each pane's work-time column must equal the period's own work time: the day row, the
            // period row, the task's row in the projects pane and the client's row.
            assertEquals(workTime, timesheet.getValueAt(0, 3));
            assertEquals(workTime, timesheet.getValueAt(1, 3));
            assertEquals(workTime, frame.getProjectsTreeTable().getValueAt(row(frame.getProjectsTreeTable(), design), 1));
            assertEquals(workTime, frame.getClientsTable().getValueAt(0, 1));
            // A cost of 1.0 after a few seconds is one minute at 60 an hour, so a started minute
            // is charged whole.
            assertEquals(1.0, (Double) timesheet.getValueAt(1, 4), 0.001);
            assertEquals(1.0, (Double) frame.getClientsTable().getValueAt(0, 2), 0.001);
            assertTrue(updated.contains(0) && updated.contains(1));
            return null;
        });

        AppHarness.menu(frame, "Period", "Stop Timer");
        waitFor(() -> frame.getCurrentPeriod() == null);
        assertFalse(frame.getWipTimer().isRunning());
        assertTrue(frame.getStartTimerAction().isEnabled());
        // After Stop the period must not grow; the 1.5 s wait covers more than one tick.
        long stopped = period.getWorkTime();
        Thread.sleep(1500);
        assertEquals(stopped, period.getWorkTime());
    }

    /** The tick that crosses midnight gives the period a row under the new day and selects it. */
    @Test
    public void tickPastMidnightAddsARowUnderTheNewDay() throws Exception {
        load();
        Period period = startTimer();
        // Builds the midnight that ends the period's start day: that day's hour, minute and second
        // set to zero, plus one day.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(period.getStartTimeInMillis());
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        edt(() -> {
            // The end is put on a whole second, one second before that midnight, so the next tick
            // passes midnight.
            period.setEndTimeInMillis(midnight.getTimeInMillis() / 1000 * 1000 - 1000);
            return null;
        });
        TreeTable timesheet = frame.getTimesheetTreeTable();
        // Four rows: the start day, the period, the new day, and the period again under it.
        waitFor(() -> timesheet.getRowCount() == 4);
        edt(() -> {
            assertSame(period, ((GenericExpandableRow) timesheet.getRowAt(1)).getUserObject());
            assertEquals(midnight.getTime(), ((GenericExpandableRow) timesheet.getRowAt(2)).getUserObject());
            assertSame(period, ((GenericExpandableRow) timesheet.getRowAt(3)).getUserObject());
            // The selection moves to the period's row under the new day.
            assertEquals(3, timesheet.getSelectedRow());
            return null;
        });
    }

    /** Moves the idle check's last activity back past the threshold, as if the mouse had been still that long. */
    private static JDialog idleFor(long millis) throws Exception {
        // The idle check is the frame's private idleTimerAction.
        Object idle = field(frame, "idleTimerAction");
        // Waits until the check has recorded a mouse location before winding its time back.
        waitFor(() -> field(idle, "lastLocation") != null);
        long lastActive = System.currentTimeMillis() - millis;
        edt(() -> {
            set(idle, "lastActiveTimeMillis", lastActive);
            set(idle, "userNotified", false);
            return null;
        });
        // The idle dialog is titled Stopwatch.
        return dialog("Stopwatch");
    }

    private static void set(Object object, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there,
        // not inherited.
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(object, value);
    }

    private static void choose(JDialog dialog, String radio) throws Exception {
        // Picks one of the dialog's answers by its radio button's field name, then clicks OK and
        // waits for the dialog to close.
        edt(() -> {
            ((JRadioButton) field(dialog, radio)).setSelected(true);
            return null;
        });
        click(dialog, "OK");
        closed("Stopwatch");
    }

    /** With the idle check on in Tools > Options, idling shows the dialog; do nothing, stop, or stop at the last activity. */
    @Test
    public void idleDialogKeepsStopsOrStopsAtLastActivity() throws Exception {
        load();
        // Turns the idle check on and sets its spinner to 1; the 61000 ms used below lies past
        // that threshold.
        AppHarness.menu(frame, "Tools", "Options...");
        JDialog options = dialog("Options");
        edt(() -> {
            ((JCheckBox) field(options, "idleTimeCheckBox")).doClick();
            ((JSpinner) field(options, "idleTimeSpinner")).setValue(1);
            return null;
        });
        click(options, "OK");
        closed("Options");

        Period period = startTimer();
        // Do nothing keeps the same period and timer running.
        choose(idleFor(61000), "doNothingRadioButton");
        assertSame(period, frame.getCurrentPeriod());
        assertTrue(frame.getWipTimer().isRunning());

        // Stop ends the period at about now, within the 3 s the assert allows.
        choose(idleFor(61000), "stopRadioButton");
        assertNull(frame.getCurrentPeriod());
        assertFalse(frame.getWipTimer().isRunning());
        assertTrue(period.getEndTimeInMillis() > System.currentTimeMillis() - 3000);

        Period second = startTimer();
        edt(() -> {
            // The start moves ten minutes back, so an end 90 s before now still falls after it.
            second.setStartTimeInMillis(second.getStartTimeInMillis() - 600000);
            return null;
        });
        long before = System.currentTimeMillis();
        choose(idleFor(90000), "stopAndAdjustRadioButton");
        assertNull(frame.getCurrentPeriod());
        // Stop and adjust ends the period at the last activity, 90 s before now, within one
        // second.
        assertEquals(before - 90000, second.getEndTimeInMillis(), 1000);
    }

    /** Stopping at a last activity on the day before ends the period there and drops today's row. */
    @Test
    public void stopAtLastActivityOnAnEarlierDayEndsThePeriodThere() throws Exception {
        load();
        Period period = startTimer();
        // The last activity is 23:00:00.000 yesterday.
        Calendar lastActive = Calendar.getInstance();
        lastActive.add(Calendar.DAY_OF_MONTH, -1);
        lastActive.set(Calendar.HOUR_OF_DAY, 23);
        lastActive.set(Calendar.MINUTE, 0);
        lastActive.set(Calendar.SECOND, 0);
        lastActive.set(Calendar.MILLISECOND, 0);
        TimesheetTreeTableModel model = frame.getTimesheetTreeTableModel();
        edt(() -> {
            // The period is removed and added again so the model places it under its new start
            // day.
            model.removePeriod(period);
            // Starting at 22:00 yesterday and still running, the period shows under both yesterday
            // and today: four rows.
            period.setStartTimeInMillis(lastActive.getTimeInMillis() - 3600000);
            model.addPeriod(period);
            return null;
        });
        assertEquals(4, frame.getTimesheetTreeTable().getRowCount());
        later(() -> {
            // The dialog is built directly with the last-activity time, skipping the idle check,
            // and shown through later because it is modal.
            new IdleTimerDialog(frame, lastActive.getTimeInMillis()).setVisible(true);
            return null;
        });
        choose(dialog("Stopwatch"), "stopAndAdjustRadioButton");

        assertNull(frame.getCurrentPeriod());
        assertEquals(lastActive.getTimeInMillis(), period.getEndTimeInMillis());
        // Ending at 23:00 yesterday drops today's rows, leaving yesterday's day row and the
        // period, which is selected.
        assertEquals(2, (int) edt(() -> frame.getTimesheetTreeTable().getRowCount()));
        assertEquals(1, frame.getTimesheetTreeTable().getSelectedRow());
    }
}
