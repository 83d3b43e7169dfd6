/*
 * Toolbar action that adds a project to the client selected in the clients table. Its selection
 * callback maps the selected view row back to a timesheet client and enables the action only while
 * one is selected. When run it edits a blank project in a dialog and adds it to that client and to
 * the projects tree table model. It then selects the project's row, marks the timesheet dirty and
 * refreshes the tray popup.
 */
package stopwatch.actions;

import com.jidesoft.grid.TableModelWrapperUtils;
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
import stopwatch.dialogs.ProjectDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.icons.IconResources;

public class AddProjectAction extends AbstractAction implements ListSelectionListener 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------

	private ApplicationFrame appFrame;
	/**
	 * Client behind the selected clients-table row, or null when no row is selected; read by
	 * actionPerformed and updateEnabled.
	 */
	private Client selectedClient;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------

	public AddProjectAction(ApplicationFrame appFrame)
	{
		super();
		this.appFrame = appFrame;

		putValue(Action.NAME, Messages.getString("AddProjectAction.name"));
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("AddProjectAction.dialogTitleText"));
		putValue(Action.SMALL_ICON, IconResources.getIcon("folder_add_24.png"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));

		setEnabled(false);
	}

	// -------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		Project project = new Project();

		String title = Messages.getString("AddProjectAction.dialogTitleText");
		String subTitle = Messages.getString("AddProjectAction.dialogTitleMessage");
		ProjectDialog dialog = new ProjectDialog(appFrame, title, subTitle, selectedClient);
		dialog.setProject(project);
		dialog.setVisible(true);

		// Was cancel clicked
		if (dialog.getDialogResult() == JOptionPane.CLOSED_OPTION)
		{
			// Only a result of CLOSED_OPTION stops here; any other dialog result continues and
			// adds the project.
			return;
		}

		// selectedClient is non-null whenever this runs from the enabled action, because
		// updateEnabled enables it only for a non-null client.
		selectedClient.addProject(project);
		
		// Update the table model and add the project to the table
		TreeTable treeTable = appFrame.getProjectsTreeTable();
		ProjectsTreeTableModel model = appFrame.getProjectsTreeTableModel();
		model.addProject(project);
		
		// Select the row
		treeTable.setSelectedRow(model.getRowForProject(project));
		
		appFrame.getTimesheet().setDirty(true);
		
		appFrame.getTrayPopup().refresh();
	}

	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------

	public void updateEnabled()
	{
		setEnabled(selectedClient != null);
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

		int row = appFrame.getClientsTable().getSelectedRow();
		if (row == -1)
		{
			selectedClient = null;
		}
		else
		{
			// The clients table may be sorted, so the view row is mapped back to the model row,
			// which indexes the timesheet's client list; e.g. view row 0 could be client 3.
			int actualRow = TableModelWrapperUtils.getActualRowAt(appFrame.getClientsTable().getModel(), row);
			selectedClient = appFrame.getTimesheet().getClient(actualRow);
		}

		updateEnabled();
	}
}
