/*
 * Tree table model that shows a timesheet's periods by day: the top-level rows are days in date
 * order, each with the rows of the periods that touch that day as children, in start order. A
 * period that runs past midnight has a row under every day from its start to its end. Period rows
 * report the period's own values; a day row shows its date in the day format and totals the work
 * time and cost of its period rows. Period events from the bus mark the period's rows and their
 * day rows as updated, so a running period repaints every second.
 */
package stopwatch;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.util.GenericExpandableRow;

public class TimesheetTreeTableModel extends TreeTableModel {

    public static final int NODE_COL = 0;
    public static final int START_COL = 1;
    public static final int END_COL = 2;
    public static final int WORK_TIME_COL = 3;
    public static final int COST_COL = 4;
    public static final int DESCRIPTION_COL = 5;

    /**
     * The headers are loaded once from the message bundle and indexed by the column constants.
     */
    public static final String[] columnNames = new String[6];
    static {
        columnNames[NODE_COL] = Messages.getString("TimesheetTreeTableModel.nodeColumnName"); //$NON-NLS-1$
        columnNames[START_COL] = Messages.getString("TimesheetTreeTableModel.startColumnName"); //$NON-NLS-1$
        columnNames[END_COL] = Messages.getString("TimesheetTreeTableModel.endColumnName"); //$NON-NLS-1$
        columnNames[WORK_TIME_COL] = Messages.getString("TimesheetTreeTableModel.workTimeColumnName"); //$NON-NLS-1$
        columnNames[COST_COL] = Messages.getString("TimesheetTreeTableModel.costColumnName"); //$NON-NLS-1$
        columnNames[DESCRIPTION_COL] = Messages.getString("TimesheetTreeTableModel.descriptionColumnName"); //$NON-NLS-1$
    }

    private SimpleDateFormat dayFormat = new SimpleDateFormat(Prefs.dateFormatDefault);

    public TimesheetTreeTableModel(Timesheet timesheet)
    {
        setTimesheet(timesheet);
        AnnotationProcessor.process(this);
    }

    /**
     * Rebuilds the rows from every period of the timesheet; a null timesheet leaves no rows.
     */
    public void setTimesheet(Timesheet timesheet)
    {
        List periods = new ArrayList();
        if (timesheet != null) {
            for (Iterator clientIter = timesheet.clientIterator(); clientIter.hasNext();) {
                Client client = (Client) clientIter.next();
                for (Iterator projectIter = client.projectIterator(); projectIter.hasNext();) {
                    Project project = (Project) projectIter.next();
                    for (Iterator taskIter = project.taskIterator(); taskIter.hasNext();) {
                        Task task = (Task) taskIter.next();
                        for (int i = 0; i < task.getPeriodCount(); i++)
                            periods.add(task.getPeriod(i));
                    }
                }
            }
        }

        // Placing the periods in start order appends almost every row at the end of its parent.
        Collections.sort(periods);
        setOriginalRows(new ArrayList());
        for (Object period : periods)
            placePeriod((Period) period);
        refresh();
    }

    public void setDayFormatPattern(String pattern)
    {
        dayFormat = new SimpleDateFormat(pattern);
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public void addPeriod(Period period)
    {
        placePeriod(period);
        refresh();
    }

    /**
     * Removes the period's rows wherever they are, so it works after the period's times changed,
     * and removes the day rows left empty.
     */
    public void removePeriod(Period period)
    {
        for (Iterator iter = new ArrayList(getOriginalRows()).iterator(); iter.hasNext();) {
            TreeTableRow dayRow = (TreeTableRow) iter.next();
            GenericExpandableRow periodRow = dayRow.findChild(period);
            if (periodRow != null) {
                dayRow.removeChild(periodRow);
                if (!dayRow.hasChildren())
                    removeRow(dayRow);
            }
        }
        refresh();
    }

    /**
     * Returns the period's rows in day order, so the row under the latest day comes last.
     */
    public List<TreeTableRow> getTreeTableRows(Period period)
    {
        List<TreeTableRow> rows = new ArrayList<TreeTableRow>();
        for (Iterator iter = getOriginalRows().iterator(); iter.hasNext();) {
            TreeTableRow periodRow = (TreeTableRow) ((TreeTableRow) iter.next()).findChild(period);
            if (periodRow != null)
                rows.add(periodRow);
        }
        return rows;
    }

    /**
     * Adds a row for the period under each day from its start day to its end day; a period that
     * ends exactly at midnight also touches the day that begins then.
     */
    private void placePeriod(Period period)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(period.getStartTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        do {
            Date day = cal.getTime();
            TreeTableRow dayRow = getRowForDay(day);
            if (dayRow == null) {
                dayRow = new TreeTableRow(day);
                insertChild(getRoot(), dayRow);
            }
            insertChild(dayRow, new TreeTableRow(period));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } while (cal.getTimeInMillis() <= period.getEndTimeInMillis());
    }

    private TreeTableRow getRowForDay(Date day)
    {
        for (Iterator iter = getOriginalRows().iterator(); iter.hasNext();) {
            TreeTableRow dayRow = (TreeTableRow) iter.next();
            if (day.equals(dayRow.getUserObject()))
                return dayRow;
        }
        return null;
    }

    /**
     * Inserts the row among the parent's children in the order of their user objects (days or
     * periods), after any equal ones.
     */
    private static void insertChild(ExpandableRow parent, TreeTableRow row)
    {
        List children = parent.getChildren();
        int index = children.size();
        while (index > 0 && ((Comparable) ((TreeTableRow) children.get(index - 1)).getUserObject())
                .compareTo(row.getUserObject()) > 0)
            index--;

        // addChild links the row to its parent at the end; it is then moved to its place.
        parent.addChild(row);
        children.add(index, children.remove(children.size() - 1));
    }

    /**
     * A row holds either a day, as the Date of its midnight, or a Period.
     */
    public class TreeTableRow extends GenericExpandableRow {

        public TreeTableRow(Object userObject)
        {
            super(userObject);
        }

        public Object getValueAt(int column)
        {
            // Periods
            if (getUserObject() instanceof Period) {
                Period period = (Period) getUserObject();

                switch (column) {
                    case NODE_COL:
                        return period;
                    case START_COL:
                        return period.getStartTime();
                    case END_COL:
                        return period.getEndTime();
                    case WORK_TIME_COL:
                        return period.getWorkTime();
                    case COST_COL:
                        return period.getCost();
                    case DESCRIPTION_COL:
                        return period.getDescription();
                }
            }

            // Days
            else if (getUserObject() instanceof Date) {
                if (column == NODE_COL)
                    return dayFormat.format((Date) getUserObject());

                if (column == WORK_TIME_COL || column == COST_COL) {
                    long workTime = 0;
                    double cost = 0;
                    for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
                        Period period = (Period) ((TreeTableRow) iter.next()).getUserObject();
                        workTime += period.getWorkTime();
                        cost += period.getCost();
                    }
                    return column == WORK_TIME_COL ? (Object) workTime : (Object) cost;
                }
            }

            return null;
        }

    }

    @EventSubscriber(eventClass=PeriodEvent.class)
    public void onEvent(PeriodEvent event) {
        // Each of the period's rows is repainted, then the day row above it, whose totals changed.
        for (TreeTableRow row : getTreeTableRows(event.getPeriod())) {
            row.rowUpdated();
            row.getParent().rowUpdated();
        }
    }

}
