/*
 * Toolbar action that adds a task to the project selected in the projects tree table. Its
 * selection callback sets the project field only when the selected row holds a Project, and that
 * field decides whether the action is enabled. When run it edits a blank task in a dialog. On OK
 * it adds the task to the project and to the projects tree table model, selects the task's row,
 * marks the timesheet dirty and refreshes the tray popup.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.ProjectsTreeTableModel.TreeTableRow;
import stopwatch.dialogs.TaskDialog;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.icons.IconResources;

public class AddTaskAction extends AbstractAction implements ListSelectionListener
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------

	private ApplicationFrame appFrame;
	/**
	 * Project of the selected projects-tree row, or null when nothing is selected or the row holds
	 * something other than a Project.
	 */
	private Project project;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------

	public AddTaskAction(ApplicationFrame appFrame)
	{
		super();
		this.appFrame = appFrame;

		putValue(Action.NAME, Messages.getString("AddTaskAction.name"));
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("AddTaskAction.dialogTitleText"));
		putValue(Action.SMALL_ICON, IconResources.getIcon("notebook_add_24.png"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));

		setEnabled(false);
	}

	// -------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		Task task = new Task();

		String title = Messages.getString("AddTaskAction.dialogTitleText");
		String subTitle = Messages.getString("AddTaskAction.dialogTitleMessage");
		TaskDialog dialog = new TaskDialog(appFrame, title, subTitle, project);
		dialog.setTask(task);
		dialog.setVisible(true);

		// Was cancel clicked
		if (dialog.getDialogResult() != JOptionPane.OK_OPTION)
		{
			// Any result but OK discards the new task.
			return;
		}

		// project is non-null here because the action is enabled only while a project row is
		// selected.
		project.addTask(task);

		TreeTable treeTable = appFrame.getProjectsTreeTable();
		ProjectsTreeTableModel model = appFrame.getProjectsTreeTableModel();
		model.addTask(task);

		// Select the row
		treeTable.setSelectedRow(model.getRowForTask(task));

		appFrame.getTimesheet().setDirty(true);
		
		appFrame.getTrayPopup().refresh();
	}

	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------

	public void updateEnabled()
	{
		// Cannot add a task unless a project is selected
		if (project != null)
		{
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}

	// ------------------------------------------------------------------
	// ListSelectionListener Implementation
	// ------------------------------------------------------------------

	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
		{
			return;
		}

		// Cleared before reading the selection so an empty selection or a non-project row leaves
		// the action disabled.
		project = null;

		int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
		if (selectedRow != -1)
		{
			// Each projects-tree row carries the domain object it displays as its user object,
			// which is tested below.
			TreeTableRow row = (TreeTableRow) appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			if (row.getUserObject() instanceof Project)
			{
				project = (Project) row.getUserObject();
			}
		}

		updateEnabled();
	}
}
