/*
 * Menu action that deletes the project selected in the projects tree table along with its tasks
 * and periods, and it is enabled exactly while a Project row is selected. After a yes/no
 * confirmation it empties the project from the bottom up, stopping the timer if the frame's
 * current period is among those removed. It then drops the project's row from the projects tree
 * model and detaches the project from its client. Finally it marks the timesheet dirty, refreshes
 * the tray popup and publishes a ClientEvent.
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
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.ClientEvent;

public class DeleteProjectAction extends AbstractAction implements ListSelectionListener 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------

	private ApplicationFrame appFrame;
	private Project selectedProject;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------
	
	public DeleteProjectAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("DeleteProjectAction.name"));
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
				Messages.getString("DeleteProjectAction.dialogMessage"), 
				Messages.getString("DeleteProjectAction.dialogTitle"), 
				JOptionPane.YES_NO_OPTION);
		// Passes only for Yes, since JOptionPane gives YES_OPTION and OK_OPTION the same value.
		if (rc != JOptionPane.OK_OPTION)
		{
			return;
		}
			
		// Delete all the periods
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		Project project = selectedProject;
		// Every removal loop takes index 0 until the count is zero, so no element is skipped; a
		// project with no tasks goes straight on.
		while (project.getTaskCount() > 0)
		{
			Task task = project.getTask(0);
			while (task.getPeriodCount() > 0)
			{
				Period period = task.getPeriod(0);
				if (period == appFrame.getCurrentPeriod())
				{
					appFrame.getStopTimerAction().actionPerformed(null);
				}
				model.removePeriod(period);
				task.removePeriod(period);
			}
			project.removeTask(task);
		}
		
		// Keep track of the parent client
		Client client = project.getClient();
		
		// Update the table
		ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
		// The tree row is removed while the project is still in its client's list; the client is
		// detached only afterwards.
		projectsTreeTableModel.removeProject(project);
		
		// Update the parent client to update the associations
		client.removeProject(project);
		
		appFrame.getTimesheet().setDirty(true);
		
		appFrame.getTrayPopup().refresh();
		
		// The event carries the parent client, whose project list just changed.
		EventBus.publish(new ClientEvent(client));
	}
	
	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------
	
	public void updateEnabled()
	{
		if (selectedProject != null)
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
		
		// Reset first so an empty selection or a non-project row disables the action.
		selectedProject = null;
		
		int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
		if (selectedRow != -1)
		{
			TreeTableRow row = (TreeTableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			if (row.getUserObject() instanceof Project)
			{
				selectedProject = (Project)row.getUserObject();
			}
		}
		
		updateEnabled();
	}
}
