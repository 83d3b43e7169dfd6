/*
 * Toolbar action that adds a time period to the task selected in the projects tree table. Its
 * selection callback reads that table's selected row, keeps the task it holds, and enables the
 * action only while a task is present. When run it opens a period dialog preset to the current
 * whole second. On OK it adds the period to the task and to the timesheet tree table model,
 * selects the period's last row, marks the timesheet dirty and publishes a PeriodEvent on the
 * event bus.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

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
import stopwatch.dialogs.PeriodDialog;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.icons.IconResources;
import stopwatch.util.GenericExpandableRow;

public class AddPeriodAction extends AbstractAction implements ListSelectionListener 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------
	
	private ApplicationFrame appFrame;
	/**
	 * Task under the selected projects-tree row, or null when nothing is selected or the row holds
	 * something other than a Task; kept current by valueChanged.
	 */
	private Task task;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------

	public AddPeriodAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("AddPeriodAction.name"));
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("AddPeriodAction.dialogTitleText"));
		putValue(Action.SMALL_ICON, IconResources.getIcon("clock_add_24.png"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));

		setEnabled(false);
	}

	// -------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		// Create the period, and set all date and time fields to now
		Period period = new Period();
		// Integer division drops the milliseconds, e.g. 1234567 becomes 1234000, so start and end
		// fall on a whole second and the period begins with zero length.
		long currentTimeMillis = ((System.currentTimeMillis() / 1000) * 1000);
		period.setStartTimeInMillis(currentTimeMillis);
		period.setEndTimeInMillis(currentTimeMillis);

		// Create the period dialog
		String title = Messages.getString("AddPeriodAction.dialogTitleText"); 
		String subTitle = Messages.getString("AddPeriodAction.dialogTitleMessage");
		PeriodDialog dialog = new PeriodDialog(appFrame, title, subTitle, task);
		dialog.setPeriod(period);
		dialog.setVisible(true);
		// Cancel or close leaves the task without the new period.
		if (dialog.getDialogResult() != JOptionPane.OK_OPTION)
		{
			return;
		}
		
		// Okay clicked then add the period to the task
		task.addPeriod(period);
		
		// Update the table model and add the period to the table
		TreeTable treeTable = appFrame.getTimesheetTreeTable();
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		model.addPeriod(period);
	
		// Select the row
		treeTable.clearSelection();
		List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows(period);
		// A period can map to more than one row of the timesheet tree table; the last row in the
		// returned list is selected, so the list must be non-empty or get throws.
		treeTable.setSelectedRow(periodRows.get(periodRows.size()-1));
		
		appFrame.getTimesheet().setDirty(true);
		
		// Event bus subscribers learn of the new period only after the model and selection are
		// updated.
		EventBus.publish(new PeriodEvent(period));
	}
	
	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------

	public void updateEnabled()
	{
		// Cannot add a period unless a task is selected
		if (task != null)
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
		// Events fired while the selection is still changing are ignored; only the settled
		// selection is read.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		// Reset first so an empty selection or any non-task row disables the action.
		task = null;
		
		int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();
		if (selectedRow != -1)
		{
			GenericExpandableRow row = (GenericExpandableRow)appFrame.getProjectsTreeTable().getRowAt(selectedRow);
			if (row.getUserObject() instanceof Task)
			{
				task = (Task)row.getUserObject();
			}
		}
		
		updateEnabled();
	}
}
