/*
 * Table model that lists one row per client of a Timesheet, showing name, work time and cost, with
 * row order following the timesheet's client indices. On construction it registers itself with the
 * event bus. Period, task, project and client events each resolve to their owning client and
 * repaint only that client's row. setTimesheet swaps the data and refreshes the whole table.
 */
package stopwatch;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.ClientEvent;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.eventbus.ProjectEvent;
import stopwatch.eventbus.TaskEvent;

public class ClientsTableModel extends AbstractTableModel {

    public static final int NAME_COL = 0;
    public static final int WORK_TIME_COL = 1;
    public static final int COST_COL = 2;

    /**
     * The headers are filled once from the message bundle, indexed by the column constants, so the
     * column count is the array length, 3.
     */
    public static final String columnNames[] = new String[3];
    static {
        columnNames[NAME_COL] = Messages.getString("ClientsTableModel.clientColumnName"); //$NON-NLS-1$
        columnNames[WORK_TIME_COL] = Messages.getString("ClientsTableModel.workTimeColumnName"); //$NON-NLS-1$
        columnNames[COST_COL] = Messages.getString("ClientsTableModel.costColumnName"); //$NON-NLS-1$
    }

    private Timesheet timesheet = null;

    public ClientsTableModel()
    {
        // Registers the @EventSubscriber methods below with the event bus; without this call none
        // of the onEvent handlers would ever run.
        AnnotationProcessor.process(this);
    }

    public Timesheet getTimesheet()
    {
        return timesheet;
    }

    public void setTimesheet(Timesheet timesheet)
    {
        this.timesheet = timesheet;
        // A full data-changed notification is needed because the new timesheet can have a
        // completely different number of clients. A null timesheet gives an empty table.
        fireTableDataChanged();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        if (timesheet == null)
            return 0;
        else
            return timesheet.getClientCount();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (timesheet == null)
            return null;

        // rowIndex comes from the table and lies in 0..getClientCount()-1, because getRowCount
        // reports that count.
        Client client = timesheet.getClient(rowIndex);

        switch (columnIndex) {
            case NAME_COL:
                return client.getName();
            case WORK_TIME_COL:
                return client.getWorkTime();
            case COST_COL:
                return client.getCost();
        }

        // Any column index outside 0..2 yields null.
        return null;
    }

    @EventSubscriber(eventClass=PeriodEvent.class)
    public void onEvent(PeriodEvent event) {
        Period period = event.getPeriod();
        // The period is followed up through its task and project to the client, because the client
        // row shows totals that include every period beneath it.
        Client client = period.getTask().getProject().getClient();

        int rowIndex = timesheet.indexOf(client);
        // The same index is passed as both first and last row, so only that one row repaints; for
        // example, index 2 refreshes just the third client.
        if (rowIndex != -1)
            fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @EventSubscriber(eventClass=TaskEvent.class)
    public void onEvent(TaskEvent event) {
        Task task = event.getTask();
        Client client = task.getProject().getClient();

        int rowIndex = timesheet.indexOf(client);
        if (rowIndex != -1)
            fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @EventSubscriber(eventClass=ProjectEvent.class)
    public void onEvent(ProjectEvent event) {
        Project project = event.getProject();
        Client client = project.getClient();

        int rowIndex = timesheet.indexOf(client);
        // A project change affects only its client's totals, so only that client's row is
        // refreshed.
        if (rowIndex != -1)
            fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @EventSubscriber(eventClass=ClientEvent.class)
    public void onEvent(ClientEvent event) {
        Client client = event.getClient();

        int rowIndex = timesheet.indexOf(client);
        // A client event repaints the client's own row, covering a changed name as well as changed
        // totals.
        if (rowIndex != -1)
            fireTableRowsUpdated(rowIndex, rowIndex);
    }

}
