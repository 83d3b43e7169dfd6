/*
 * Runs on each tick of the frame's timer and adds one second to the frame's current period. A
 * cached Calendar compares the day of month before and after the extra second. On a day change the
 * period is removed from the timesheet model, extended, re-added and reselected; otherwise only
 * its end time changes. Each tick marks the timesheet dirty and publishes a PeriodEvent.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.eventbus.PeriodEvent;

/**
 * This action is invoked by the Swing timer set up in the main application
 * frame.  Each call extends the current period by one second.
 */
public class WipTimerAction extends AbstractAction { 
	
	/** The application frame. */
	private ApplicationFrame appFrame;
	
	/**
	 * Cached version of <code>Calendar</code>.
	 */
	private Calendar cal = Calendar.getInstance();
	
	/**
	 * Construct the action.
	 * 
	 * @param appFrame  the application frame. 
	 */
	public WipTimerAction(final ApplicationFrame appFrame) {
		// Only the frame is kept; the period is fetched fresh on every tick.
		this.appFrame = appFrame;
	}
 
	/**
	 * Invoked by the swing timer set up in the main app frame.
	 *  
	 * @param e  the action event.
	 */
	public void actionPerformed(final ActionEvent e) {
		
		TreeTable treeTable = this.appFrame.getTimesheetTreeTable();

		TimesheetTreeTableModel model = 
		    this.appFrame.getTimesheetTreeTableModel();
		    
		// StartWipTimerAction sets the period before it starts the timer.
		Period period = this.appFrame.getCurrentPeriod();
		
		// reset the private calendar instance

		this.cal.setTimeInMillis(period.getEndTimeInMillis());
		// The day of month is read for the current end time.
		int currentDate = this.cal.get(Calendar.DAY_OF_MONTH);

		// The same calendar is then moved one second ahead, so its day can be compared with the
		// day captured above.
		this.cal.setTimeInMillis(period.getEndTimeInMillis() + 1000);
		
		// are we at midnight?
		
		if (currentDate != this.cal.get(Calendar.DAY_OF_MONTH)) { 
		    
		    // The period is removed before its end time changes and added back afterwards, so the
		    // model places it again with its new end.
		    treeTable.clearSelection();
		    model.removePeriod(period);

		    // extend the period and add it back to the model
		    
		    period.setEndTimeInMillis(period.getEndTimeInMillis() + 1000);
		    // Re-adding the period lets the model build its rows for the new day.
		    model.addPeriod(period);

		    List<TimesheetTreeTableModel.TreeTableRow> periodRows =
		            model.getTreeTableRows(period);
		    // As elsewhere, the last row returned for the period is selected.
		    treeTable.setSelectedRow(periodRows.get(
		            periodRows.size() - 1));
		}
		else {
		    // Within the same day, only the end time moves forward by 1000 ms and the model is not
		    // rebuilt.
		    period.setEndTimeInMillis(period.getEndTimeInMillis() + 1000);
		}

        // Every tick marks the sheet dirty, so the silent save writes running periods.
        this.appFrame.getTimesheet().setDirty(true);
        
		// The PeriodEvent carries the period that was just extended.
		EventBus.publish(new PeriodEvent(period));
	}

}
