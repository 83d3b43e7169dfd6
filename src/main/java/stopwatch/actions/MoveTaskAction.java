/*
 * Moves the selected task to another project of the same client. valueChanged tracks the projects
 * tree table and caches the task when a task row is selected. actionPerformed lists the client's
 * projects in a dialog and moves the task between projects in both the domain and the projects
 * model. It then reselects the task, rebuilds the timesheet view and the tray popup, marks the
 * timesheet dirty, and publishes a ProjectEvent for the old project and then the new one.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;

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
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.ProjectEvent;

/**
 * An action that moves the currently selected {@link Task} to another project
 * of the same client.
 */
public class MoveTaskAction extends AbstractAction 
        implements ListSelectionListener {

	/** The main application frame. */
	private ApplicationFrame appFrame;

	/**
	 * Constructs the action.
	 * 
	 * @param appFrame  the main application frame.
	 */
	public MoveTaskAction(final ApplicationFrame appFrame) {
		this.appFrame = appFrame;
        putValue(Action.NAME, Messages.getString("MoveTaskAction.name")); //$NON-NLS-1$
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
		// Starts disabled until a task row is selected.
		setEnabled(false);
	}

	/** The currently selected task. */
	private Task selectedTask;

	/**
	 * Moves the currently selected task.
	 *
	 * @param e the action event.
	 */
	public void actionPerformed(final ActionEvent e) {

		// The action is enabled only while selectedTask is non-null, which valueChanged
		// guarantees.
		Task task = this.selectedTask;
		Client client = task.getProject().getClient();

		// The client's projects are copied by index into an array for the dialog. The task's
		// current project is included.
		Project[] projects = new Project[client.getProjectCount()];
		for (int i = 0; i < projects.length; i++) {
			projects[i] = client.getProject(i);
		}

		// The current project is preselected; a null result means the dialog was cancelled.
		Project newProject = (Project) JOptionPane.showInputDialog(this.appFrame,
		        Messages.getString("MoveTaskAction.dialogMessage"), //$NON-NLS-1$
				Messages.getString("MoveTaskAction.dialogTitle"), //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE,
				null, projects, task.getProject());

		if (newProject == null) {
			return; // user cancelled
		}

        TreeTable projectsTreeTable = this.appFrame.getProjectsTreeTable();
        ProjectsTreeTableModel projectsTreeTableModel = 
            this.appFrame.getProjectsTreeTableModel();

	    // The task is removed from the projects model before it is detached from its old project.
	    // After the move it is re-added to the model.
	    projectsTreeTableModel.removeTask(task);
        Project oldProject = task.getProject();
        oldProject.removeTask(task);

        // fire event so that other content can update
        EventBus.publish(new ProjectEvent(oldProject));

		// The task joins the new project before the model is asked to place it, so its row appears
		// under that project.
		newProject.addTask(task);
        projectsTreeTableModel.addTask(task);
    
		// The task's new row is looked up and selected, so the moved task stays highlighted.
		ProjectsTreeTableModel.TreeTableRow row =
        
		    projectsTreeTableModel.getRowForTask(task);
		projectsTreeTable.setSelectedRow(row);
		
		TreeTableModel timesheetTreeTableModel = 
		    this.appFrame.getTimesheetTreeTableModel();
        // The timesheet view is refreshed because the project it shows for this task has changed.
        timesheetTreeTableModel.refresh();
    
		// The timesheet is marked dirty so the move is saved, and the tray popup is rebuilt from
		// the new structure.
		this.appFrame.getTimesheet().setDirty(true);
		this.appFrame.getTrayPopup().refresh();
        
		EventBus.publish(new ProjectEvent(newProject));

	}

    /**
     * Updates the action's enabled state.
     */
    public void updateEnabled() {
        if (this.selectedTask != null) {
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
	 * @param e  the event.
	 */
	public void valueChanged(final ListSelectionEvent e) {

		// Only the final selection event is handled; events fired while the selection is still
		// adjusting are skipped.
		if (e.getValueIsAdjusting()) {
			return;
		}

		// Reset first, so no selection or a non-task row disables the action.
		this.selectedTask = null;

		int selectedRow = this.appFrame.getProjectsTreeTable()
				.getSelectedRow();

		if (selectedRow != -1) {
			ProjectsTreeTableModel.TreeTableRow row = 
			    (ProjectsTreeTableModel.TreeTableRow) 
				    this.appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			// Only task rows enable the move; client and project rows are ignored.
			if (row.getUserObject() instanceof Task) {
				this.selectedTask = (Task) row.getUserObject();
			}
		}

		updateEnabled();
	}

}
