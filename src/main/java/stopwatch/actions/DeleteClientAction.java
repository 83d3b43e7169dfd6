/*
 * Menu action that deletes the client selected in the clients table together with everything under
 * it. After a yes/no confirmation it empties the client from the bottom up. Each period is taken
 * out of the timesheet tree table model and its task, then each task and project is detached, and
 * the timer is stopped first when a period being removed is the frame's current one. Finally it
 * removes the client from the timesheet, reports the deleted row to the clients table model, marks
 * the timesheet dirty and refreshes the tray popup.
 */
package stopwatch.actions;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import stopwatch.ApplicationFrame;
import stopwatch.ClientsTableModel;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class DeleteClientAction extends AbstractAction implements ListSelectionListener 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------
	
	private ApplicationFrame appFrame;
	/**
	 * Client behind the selected clients-table row, found by mapping the sorted view row back to
	 * its timesheet index; null when nothing is selected.
	 */
	private Client selectedClient;
	
	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------
	
	public DeleteClientAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("DeleteClientAction.name"));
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
				Messages.getString("DeleteClientAction.dialogMessage"), 
				Messages.getString("DeleteClientAction.dialogTitle"), 
				JOptionPane.YES_NO_OPTION);
		// YES_OPTION and OK_OPTION share the value 0 in JOptionPane, so this passes only on Yes;
		// No or closing the dialog returns.
		if (rc != JOptionPane.OK_OPTION)
		{
			return;
		}
			
		// Delete all the periods
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		Client client = selectedClient;
		// Each nested loop always takes index 0 and removes it, so it runs until its list is empty
		// without skipping items; an empty client goes straight to removal.
		while (client.getProjectCount() > 0)
		{
			Project project = client.getProject(0);
			while (project.getTaskCount() > 0)
			{
				Task task = project.getTask(0);
				while (task.getPeriodCount() > 0)
				{
					Period period = task.getPeriod(0);
					if (period == appFrame.getCurrentPeriod())
					{
						// The timer is stopped before its period disappears from the model and the
						// task.
						appFrame.getStopTimerAction().actionPerformed(null);
					}
					model.removePeriod(period);
					task.removePeriod(period);
				}
				project.removeTask(task);
			}
			client.removeProject(project);
		}
		Timesheet timesheet = appFrame.getTimesheet();
		// The index is read before removeClient, since afterwards the client is no longer in the
		// timesheet; it is the model row reported as deleted.
		int actualRow = timesheet.indexOf(client);
		timesheet.removeClient(client);
		
		ClientsTableModel clientsTableModel = appFrame.getClientsTableModel();
		clientsTableModel.fireTableRowsDeleted(actualRow, actualRow);
		
		appFrame.getTimesheet().setDirty(true);
		
		appFrame.getTrayPopup().refresh();
	}
	
	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------
	
	public void updateEnabled()
	{
		// Cannot delete a client unless one is selected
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
		
		SortableTable clientsTable = appFrame.getClientsTable();
		
		int row = clientsTable.getSelectedRow();
		if (row == -1)
		{
			selectedClient = null;
		}
		else
		{
			int actualRow = TableModelWrapperUtils.getActualRowAt(clientsTable.getModel(), row);
			selectedClient = appFrame.getTimesheet().getClient(actualRow);
		}
		
		updateEnabled();
	}
}
