/*
 * Starts timing the task selected in the projects tree. It stops any running timer, then creates a
 * zero-length period at the current second and attaches it to the task. It adds and selects that
 * period in the timesheet table, records it as the frame's current period and starts the frame's
 * timer. WipTimerAction then extends the period each tick until StopWipTimerAction ends it. The
 * enabled state follows the projects tree selection through valueChanged.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.icons.IconResources;
import stopwatch.util.GenericExpandableRow;
import stopwatch.util.SwingUtils;

/**
 * This action starts timing the currently selected task.  It is enabled only
 * when the selected row is a task.
 */
public class StartWipTimerAction extends AbstractAction 
		implements ListSelectionListener {

	/** The application frame. */
	private ApplicationFrame appFrame;
	
	/**
	 * Construct the action.
	 * 
	 * @param appFrame  the application frame. 
	 */
	public StartWipTimerAction(final ApplicationFrame appFrame) {
		
		this.appFrame = appFrame;
		
        putValue(Action.NAME, Messages.getString("StartWipTimerAction.name")); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, 
                Messages.getString("StartWipTimerAction.description")); //$NON-NLS-1$ 
        putValue(Action.SMALL_ICON, 
                IconResources.getIcon("media_play_green_24.png")); //$NON-NLS-1$
        putValue(Action.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        
		// Starts disabled until a task row is selected.
		setEnabled(false);
		
	}
	
	/** The currently selected task. */
	private Task selectedTask;
	
	/**
	 * Starts the work-in-progress timer for the currently selected task.
	 * 
     * @param e the action event.
	 */
	public void actionPerformed(final ActionEvent e) {
	    
	    // stop any existing timer
	    
        if (this.appFrame.getStopTimerAction().isEnabled()) {
            // Stopping first ends the previous period and clears the current period, so only one
            // period is ever timed.
            this.appFrame.getStopTimerAction().actionPerformed(null);
        }
				
		Task task = this.selectedTask;
		// Truncating to whole seconds keeps the start on a second boundary, so one-second ticks
		// stay aligned. For example, 12,345 ms becomes 12,000 ms.
		long currentTimeInMillis = System.currentTimeMillis();
		
		// remove milliseconds; we only need seconds
		
		currentTimeInMillis = (currentTimeInMillis / 1000L) * 1000L;
		// The start and end are equal, so the new period has zero length; the timer then extends
		// its end.
		Period period = new Period(currentTimeInMillis, currentTimeInMillis);
				
		// The period is attached to the task before it is added to the model, so the model can
		// place it under that task.
		task.addPeriod(period);
				
        TreeTable treeTable = this.appFrame.getTimesheetTreeTable();    
		TimesheetTreeTableModel model = 
		    this.appFrame.getTimesheetTreeTableModel();
		    		
		// display new location
		
		treeTable.clearSelection();
		// The selection is cleared just before the add, and the period's last row is selected
		// after it.
		model.addPeriod(period);
		List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
			
		this.appFrame.getTimesheetTreeTable().setSelectedRow(
		        periodRows.get(periodRows.size() - 1));

		// Setting the current period before the timer starts ensures that WipTimerAction always
		// finds a period to extend.
		this.appFrame.setCurrentPeriod(period);
				
		// start timer
		
		this.appFrame.getWipTimer().start();
		
	    // enable Stop Timer

		this.appFrame.getStopTimerAction().setEnabled(true);

		// disable Start Timer
		
		this.setEnabled(false);
		
		// does Java version support tray icon image change?

        if (SwingUtils.IS_JAVA_6_OR_LATER && SwingUtils.IS_OS_WINDOWS) {
            // The tray icon and tooltip change only on Windows with Java 6 or later. The tooltip
            // reads client / project / task.
            this.appFrame.getTrayIcon().setImage(((ImageIcon) IconResources
                    .getIcon("stopwatch_run_16.png")).getImage());
            Client client = task.getProject().getClient();
            Project project = task.getProject();
            this.appFrame.getTrayIcon().setToolTip(client.getName() 
                    + " / " + project.getName() 
                    + " / " + task.getName());
        }
		
	}
	
	/**
	 * Updates the action's enabled state. 
	 */
	public void updateEnabled() {
        // Enabled exactly when a task is selected. StopWipTimerAction calls this method, so
        // stopping re-enables Start if a task is still selected.
        if (this.selectedTask == null) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
        }		
	}

	/**
	 * Detects when the selected row has changed, and updates the action
	 * accordingly.
	 *
	 * @param e  the event.
	 */
	public void valueChanged(final ListSelectionEvent e) {
		
		// Only the final selection event is handled; adjusting events are skipped.
		if (e.getValueIsAdjusting()) {
			return;
		}
		
		// Reset first, so no selection or a non-task row disables the action.
		this.selectedTask = null;
		
		// The selection is read from the projects tree, not from the timesheet table.
		int selectedRow = this.appFrame.getProjectsTreeTable().getSelectedRow();
	
		if (selectedRow != -1) {
            GenericExpandableRow row =
                    (GenericExpandableRow) this.appFrame.getProjectsTreeTable()
                            .getRowAt(selectedRow);
			if (row.getUserObject() instanceof Task) {
				this.selectedTask = (Task) row.getUserObject();
			}
		}
		
		updateEnabled();
		
	}

}
