/*
 * Checks the Timesheet pane's model without a window. A helper builds a one-task timesheet with
 * the given periods, later periods reach the model through addPeriod, and the rows are flattened
 * to strings for one comparison.
 */
package stopwatch;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import stopwatch.TimesheetTreeTableModel.TreeTableRow;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

/** The Timesheet pane's rules: day rows in date order, day totals. */
public class TimesheetTreeTableModelTest {

    /**
     * New for each test instance; model() names it and adds it to a fresh timesheet.
     */
    private final Task task = new Task();

    private TimesheetTreeTableModel model(Period... periods) {
        Timesheet timesheet = new Timesheet();
        Client client = new Client("Acme");
        client.setHourlyRate(60);
        Project project = new Project("Site");
        task.setName("Design");
        timesheet.addClient(client);
        client.addProject(project);
        project.addTask(task);
        for (Period period : periods)
            task.addPeriod(period);
        // Only the periods passed in are in the task when the model is built, so later ones must
        // also go through addPeriod.
        return new TimesheetTreeTableModel(timesheet);
    }

    private static long at(int day, int hour, int minute, int second) {
        // Local time in March 2024, built from fields, so no milliseconds are left over.
        return new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute, second).getTimeInMillis();
    }

    /** The rows in display order: a day as its formatted date, a period as its start day and hour. */
    private static List<String> rows(TimesheetTreeTableModel model) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            Object node = ((TreeTableRow) model.getRowAt(i)).getUserObject();
            if (node instanceof Period) {
                Calendar start = Calendar.getInstance();
                start.setTime(((Period) node).getStartTime());
                // Two leading spaces mark a period row under its day.
                rows.add("  " + start.get(Calendar.DAY_OF_MONTH) + "@" + start.get(Calendar.HOUR_OF_DAY));
            } else {
                // Day rows show their formatted date in the node column.
                rows.add((String) model.getValueAt(i, TimesheetTreeTableModel.NODE_COL));
            }
        }
        return rows;
    }

    /** Days stay in date order and periods in start order whatever order they are added in; a day totals its periods. */
    @Test
    public void daysAndPeriodsKeepTheirOrderAndDaysTotalTheirPeriods() {
        // The model starts with only 14:00-15:30 on 4 March; a 9:00 period on the same day and one
        // on 2 March are added after it.
        TimesheetTreeTableModel model = model(new Period(at(4, 14, 0, 0), at(4, 15, 30, 0)));
        Period morning = new Period(at(4, 9, 0, 0), at(4, 9, 20, 10));
        Period earlierDay = new Period(at(2, 9, 0, 0), at(2, 10, 0, 0));
        task.addPeriod(morning);
        task.addPeriod(earlierDay);
        model.addPeriod(morning);
        model.addPeriod(earlierDay);

        // Day 2 comes first although its period was added last, and 9:00 comes before 14:00 on day
        // 4.
        assertEquals("[02/03/2024,   2@9, 04/03/2024,   4@9,   4@14]", rows(model).toString());
        // Row 2 is 4 March: 20 min 10 s plus 90 min gives 110 min 10 s. Its cost of 111.0 at 60 an
        // hour is 111 minutes, so the 10 s count as a whole minute.
        assertEquals(110 * 60000L + 10000, model.getValueAt(2, TimesheetTreeTableModel.WORK_TIME_COL));
        assertEquals(111.0, (Double) model.getValueAt(2, TimesheetTreeTableModel.COST_COL), 0.001);
    }
}
