/*
 * Menu action that deletes every period under the rows selected in the timesheet tree table, and
 * it is enabled whenever that table has any selected row. Once confirmed, it walks each selected
 * row and collects the Period objects in that row's subtree, without duplicates. For each
 * collected period it stops the timer if that period is the frame's current one, removes it from
 * the tree model and its task, marks the timesheet dirty and publishes a TaskEvent.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.TimesheetTreeTableModel.TreeTableRow;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;

public class DeletePeriodAction extends AbstractAction implements ListSelectionListener 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------
	
	private ApplicationFrame appFrame;
	
	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------
	
	public DeletePeriodAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("DeletePeriodAction.name"));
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
				Messages.getString("DeletePeriodAction.dialogMessage"), 
				Messages.getString("DeletePeriodAction.dialogTitle"), 
				JOptionPane.YES_NO_OPTION);
		if (rc != JOptionPane.OK_OPTION)
		{
			return;
		}
			
		// Delete all the selected periods
		TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
		
		List<Period> periods = new ArrayList<Period>();
		
		// All periods are collected first, while the selected row indexes still match the table,
		// and only then removed from the model.
		int[] rows = appFrame.getTimesheetTreeTable().getSelectedRows();
		for (int i=0; i<rows.length; i++)
		{
			int row = rows[i];
			TreeTableRow treeTableRow = (TreeTableRow)appFrame.getTimesheetTreeTable().getRowAt(row);
			
			// Build a list of the period objects contained beneath this node
			addSelectedPeriods(periods, treeTableRow);
		}

		for (Period period : periods)
		{
			if (period == appFrame.getCurrentPeriod())
			{
				appFrame.getStopTimerAction().actionPerformed(null);
			}
			
			model.removePeriod(period);
			Task task = period.getTask();
			task.removePeriod(period);
			
			appFrame.getTimesheet().setDirty(true);
			
			// One TaskEvent is published per removed period, so a task losing three periods is
			// announced three times.
			EventBus.publish(new TaskEvent(task));
		}
	}
	
	/**
	 * Recursively gathers the periods at or below a row: a Period row adds itself, any other row
	 * descends into its children. The contains check keeps a period listed once when both a parent
	 * row and one of its own period rows are selected.
	 */
	private void addSelectedPeriods(List<Period> periods, TreeTableRow treeTableRow)
	{
		if (treeTableRow.getUserObject() instanceof Period)
		{
			Period period = (Period)treeTableRow.getUserObject();
			if (!periods.contains(period))
			{
				periods.add(period);
			}
		}
		else
		{
			List<TreeTableRow> children = (List<TreeTableRow>)treeTableRow.getChildren();
			for (TreeTableRow childRow : children)
			{
				addSelectedPeriods(periods, childRow);
			}
		}
	}
	
	// -------------------------------------------------------------------
	// Internal Implementation
	// -------------------------------------------------------------------
	
	public void updateEnabled()
	{
		// Cannot delete a period unless one is selected
		if (appFrame.getTimesheetTreeTable().getSelectedRowCount() == 0)
		{
			setEnabled(false);
		}
		else
		{
			setEnabled(true);
		}
	}
	
	// -------------------------------------------------------------------
	// ListSelectionListener Implementation
	// -------------------------------------------------------------------
	
	public void valueChanged(ListSelectionEvent e)
	{
		// Unlike the other selection callbacks here, this one also runs while the selection is
		// adjusting, re-checking the count each time.
		updateEnabled();
	}
}
