/*
 * Menu action that deletes the task selected in the projects tree table and all its periods, and
 * it is enabled exactly while a Task row is selected. Once confirmed, it removes each period from
 * the timesheet tree model and from the task, stopping the timer first if that period is the
 * frame's current one. It then removes the task's row from the projects tree model and detaches
 * the task from its project. Finally it marks the timesheet dirty, refreshes the tray popup and
 * publishes a ProjectEvent.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.ProjectsTreeTableModel.TreeTableRow;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.ProjectEvent;

public class DeleteTaskAction extends AbstractAction implements ListSelectionListener 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------

	private ApplicationFrame appFrame;
	private Task selectedTask;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------
	
	public DeleteTaskAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("DeleteTaskAction.name"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));

		setEnabled(false);
	}
	
	// -------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------
	
	public void actionPerformed(ActionEvent e)
	{		
		// Verify that the action is understood
		int rc = JOptionPane.showConfirmDialog(appFrame, 
				Messages.getString("DeleteTaskAction.dialogMessage"), 
				Messages.getString("DeleteTaskAction.dialogTitle"), 
				JOptionPane.YES_NO_OPTION);
		// Only Yes continues; YES_OPTION equals OK_OPTION in JOptionPane.
		if (rc != JOptionPane.OK_OPTION)
		{
			return;
		}
			
		// Delete all the periods
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		Task task = selectedTask;
		// Always removes index 0 until no periods remain, so none are skipped.
		while (task.getPeriodCount() > 0)
		{
			Period period = task.getPeriod(0);
			if (period == appFrame.getCurrentPeriod())
			{
				// The stop-timer action is run directly with a null event so the timer is stopped
				// before its period is removed.
				appFrame.getStopTimerAction().actionPerformed(null);
			}
			model.removePeriod(period);
			task.removePeriod(period);
		}
		
		// Keep track of the parent project
		Project project = task.getProject();
		
		// Update the table
		ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
		// The parent project was read above, before detaching; the tree row goes first, then the
		// project drops the task.
		projectsTreeTableModel.removeTask(task);
		
		// Update the parent project to update the associations
		project.removeTask(task);
		
		appFrame.getTimesheet().setDirty(true);
		
		appFrame.getTrayPopup().refresh();
		
		// Subscribers receive the project whose task list changed.
		EventBus.publish(new ProjectEvent(project));
	}
	
	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------
	
	public void updateEnabled()
	{
		if (selectedTask != null)
		{
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}
	
	// -------------------------------------------------------------------
	// ListSelectionListener Implementation
	// -------------------------------------------------------------------
	
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
		{
			return;
		}
		
		// Cleared first so a deselection or a non-task row disables the action.
		selectedTask = null;
		
		int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
		if (selectedRow != -1)
		{
			TreeTableRow row = (TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			if (row.getUserObject() instanceof Task)
			{
				selectedTask = (Task)row.getUserObject();
			}
		}
		
		updateEnabled();
	}
}
