/*
 * Menu action that creates a client through a dialog and, if the user confirms, appends it to the
 * timesheet and shows it in the sortable clients table. A blank client is edited in the dialog and
 * then added to the timesheet. The clients table model is told about the inserted row, and that
 * model row is mapped to its sorted view row so it can be selected and scrolled to. Finally the
 * timesheet is marked dirty and the tray popup is refreshed.
 */
package stopwatch.actions;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import stopwatch.ApplicationFrame;
import stopwatch.ClientsTableModel;
import stopwatch.dialogs.ClientDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Timesheet;

public class AddClientAction extends AbstractAction 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------
	
	private ApplicationFrame appFrame;
	
	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------
	
	public AddClientAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("AddClientAction.name"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));

		setEnabled(true);
	}
	
	// -------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------
	
	public void actionPerformed(ActionEvent e)
	{
		Client client = new Client();
		
		String title = Messages.getString("AddClientAction.dialogTitleText"); 
		String subTitle = Messages.getString("AddClientAction.dialogTitleMessage");
		ClientDialog dialog = new ClientDialog(appFrame, title, subTitle, appFrame.getTimesheet());
		dialog.setClient(client);
		dialog.setVisible(true);
		// Any result other than OK, such as cancel or closing the window, discards the new client
		// and leaves the timesheet untouched.
		if (dialog.getDialogResult() != JOptionPane.OK_OPTION)
		{
			return;
		}

		// Add the client to the timesheet
		Timesheet timesheet = appFrame.getTimesheet();
		timesheet.addClient(client);
		// The client's index in the timesheet is the row number reported to the clients table
		// model as inserted.
		int actualRow = timesheet.indexOf(client);
		
		// Update the table model and add the client to the table
		SortableTable clientsTable = appFrame.getClientsTable();
		ClientsTableModel clientsTableModel = appFrame.getClientsTableModel();
		clientsTableModel.fireTableRowsInserted(actualRow, actualRow);

		// Select the row
		int row = TableModelWrapperUtils.getRowAt(clientsTable.getModel(), actualRow);
		// Selection works in view rows, so the model index is converted first; a client at model
		// row 5 may show as view row 0 when the table is sorted.
		clientsTable.setRowSelectionInterval(row, row);
		clientsTable.scrollRowToVisible(row);

		appFrame.getTimesheet().setDirty(true);
		
		appFrame.getTrayPopup().refresh();
	}
}
