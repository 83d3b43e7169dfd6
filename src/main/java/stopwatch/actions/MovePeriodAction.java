/*
 * Moves the selected time period to another task of the same project. valueChanged watches the
 * timesheet table's selection and keeps selectedPeriod and the enabled state in step.
 * actionPerformed lets the user pick a target task in a dialog. If the period is being timed, it
 * stops the timer first. It then detaches the period from the table model and its old task,
 * attaches it to the new task, and re-adds and reselects its row. Finally it marks the timesheet
 * dirty and publishes a TaskEvent for each task, old one first.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;

/**
 * An action that moves the currently selected {@link Period} to another task
 * of the same project.
 */

public class MovePeriodAction extends AbstractAction implements
        ListSelectionListener {

    /**
     * The main application frame.
     */
    private ApplicationFrame appFrame;

    /**
     * Constructs the action.
     * 
     * @param appFrame the main application frame.
     */
    public MovePeriodAction(final ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(Action.NAME, Messages.getString("MovePeriodAction.name")); //$NON-NLS-1$
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
        // Starts disabled, because no period is selected until valueChanged runs.
        setEnabled(false);
    }

    /**
     * The currently selected period.
     */
    private Period selectedPeriod;

    /**
     * Moves the currently selected period.
     * 
     * @param e the action event.
     */
    public void actionPerformed(final ActionEvent e) {

        // The action is enabled only while selectedPeriod is non-null, so when it is invoked
        // through the action this value is set.
        Period period = this.selectedPeriod;
        Project project = period.getTask().getProject();

        // The dialog takes its choices as an array, so the project's tasks are copied by index
        // from 0 to getTaskCount() - 1. The period's own task is among them, so choosing it is
        // allowed.
        Task[] tasks = new Task[project.getTaskCount()];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = project.getTask(i);
        }

        // The dialog opens with the period's current task preselected and returns the chosen Task,
        // or null if the user cancels.
        Task newTask = (Task) JOptionPane.showInputDialog(this.appFrame, 
                Messages.getString("MovePeriodAction.dialogMessage"), //$NON-NLS-1$ 
                Messages.getString("MovePeriodAction.dialogTitle"), //$NON-NLS-1$
                JOptionPane.PLAIN_MESSAGE, null, tasks, period.getTask());

        if (newTask == null) {
            return; // user cancelled
        }

        // remove from old location and JTable

        TimesheetTreeTableModel model = this.appFrame
                .getTimesheetTreeTableModel();

        // A period that is being timed is stopped before it moves, so the timer no longer extends
        // it. Stopping also clears the frame's current period.
        if (period == this.appFrame.getCurrentPeriod()) {
            this.appFrame.getStopTimerAction().actionPerformed(null);
        }

        // The row is removed from the model while the period still belongs to its old task; it is
        // added back only after it has joined the new task.
        model.removePeriod(period);

        Task oldTask = period.getTask();
        oldTask.removePeriod(period);

        // fire event so that other content can update

        EventBus.publish(new TaskEvent(oldTask));

        // add to new location

        newTask.addPeriod(period);

        // The model is given the period again, now under the new task, so it can build the rows
        // for its new location.
        model.addPeriod(period);

        // display new location

        List<TimesheetTreeTableModel.TreeTableRow> periodRows = model
                .getTreeTableRows(period);

        // getTreeTableRows may return several rows for the period, and the last one is selected.
        // With three rows, that is index 2.
        this.appFrame.getTimesheetTreeTable().clearSelection();
        this.appFrame.getTimesheetTreeTable().setSelectedRow(
                periodRows.get(periodRows.size() - 1));

        // Marking the timesheet dirty lets the periodic silent save write the change.
        this.appFrame.getTimesheet().setDirty(true);

        EventBus.publish(new TaskEvent(newTask));

    }

    /**
     * Updates the action's enabled state.
     */
    public void updateEnabled() {
        if (this.selectedPeriod != null) {
            this.setEnabled(true);
        }
        else {
            this.setEnabled(false);
        }
    }

    /**
     * Detects when the selected row has changed, and updates the action
     * accordingly.
     * 
     * @param e the event.
     */
    public void valueChanged(final ListSelectionEvent e) {

        // Intermediate events fired while a selection is still being adjusted are skipped; only
        // the final one is handled.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Clearing the field first means that no selection, or a row that is not a period, leaves
        // the action disabled.
        this.selectedPeriod = null;

        int selectedRow = this.appFrame.getTimesheetTreeTable()
                .getSelectedRow();

        if (selectedRow != -1) {

            TimesheetTreeTableModel.TreeTableRow row = (TimesheetTreeTableModel.TreeTableRow) this.appFrame
                    .getTimesheetTreeTable().getRowAt(selectedRow);

            // Only period rows count; any other kind of row leaves selectedPeriod null.
            if (row.getUserObject() instanceof Period) {
                this.selectedPeriod = (Period) row.getUserObject();
            }
        }

        updateEnabled();
    }

}
