/*
 * One interval of work on a task, stored as start and end instants. It has optional billing
 * overrides that fall back to the task's values when null. Cost rounds the duration up to whole
 * billing increments, applies the hourly rate and rounds to two decimals. Setters copy
 * milliseconds into the period's own Date objects and getters return copies, so no Date is shared
 * with callers. Periods sort by start time, then end time.
 */
package stopwatch.domain;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.velocity.tools.generic.MathTool;

/**
 * This model represents a period of time worked on a task.
 */
public class Period implements Comparable, Cloneable, Serializable {

	private Task task;
	private String description = ""; //$NON-NLS-1$
	/**
	 * Both times default to the moment of construction, so a new period has zero length.
	 */
	private Date startTime = new Date();
	private Date endTime = new Date();
	private Boolean billable;
	private Double hourlyRate;
	private Integer billingIncrement;
	
	/**
	 * One rounding helper shared by all periods.
	 */
	private static MathTool mathTool = new MathTool();

	/**
	 * Constructs a new period starting and ending now.
	 */
	public Period() {
		// Nothing to do
	}
	
	public Period(Calendar startCal, Calendar endCal) {
		setStartTimeInMillis(startCal.getTimeInMillis());
		setEndTimeInMillis(endCal.getTimeInMillis());
	}
	
	public Period(long startTimeInMillis, long endTimeInMillis) {
		setStartTimeInMillis(startTimeInMillis);
		setEndTimeInMillis(endTimeInMillis);
	}

	public Task getTask() {
		return task;
	}
	
	public void setTask(Task task) {
		this.task = task;
	}
	
    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isBillable() {
		// Uses the period's own value first, then the task's, then false when there is no task.
		if (billable == null && task != null) {
			return task.isBillable();
		}
		if (billable == null) {
			return false;
		}
		return billable.booleanValue();
	}

	public Boolean getBillable() {
		return billable;
	}
	
	public void setBillable(Boolean billable) {
		this.billable = billable;
	}

	/**
	 * Returns the period's own rate, else the task's, else null when there is no task.
	 */
	public Double getHourlyRate() {
		if (hourlyRate == null && task != null) {
			return task.getHourlyRate();
		}
		return hourlyRate;
	}

	public void setHourlyRate(Double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}
	
	public Integer getBillingIncrement() {
		if (billingIncrement == null && task != null) {
			return task.getBillingIncrement();
		}
		return billingIncrement;
	}

	public void setBillingIncrement(Integer billingIncrement) {
		this.billingIncrement = billingIncrement;
	}
	
	public long getEndTimeInMillis() {
		return endTime.getTime(); 
	}

	public void setEndTimeInMillis(long endTimeInMillis) {
		// Copies the instant into the held Date, so later changes to a caller's Date do not affect
		// this period.
		endTime.setTime(endTimeInMillis);
	}
	
	public long getStartTimeInMillis() {
		return startTime.getTime();
	}
	
	public void setStartTimeInMillis(long startTimeInMillis) {
		startTime.setTime(startTimeInMillis);
	}
	
	public void setEndTime(Date endTime) {
		setEndTimeInMillis(endTime.getTime());
	}

	public void setStartTime(Date startTime) {
		setStartTimeInMillis(startTime.getTime());
	}

	public Date getEndTime() {
		// Returns a copy, so the caller cannot change the period through it.
		return new Date(endTime.getTime());
	}

	public Date getStartTime() {
		return new Date(startTime.getTime());
	}
	
	/**
	 * Example: 50 minutes at a 15-minute increment gives 50/15 = 3.33, which rounds up to 4
	 * increments, or 60 minutes. At a rate of 80 the cost is 80.00. When not billable the cost is
	 * 0.
	 */
	public double getCost() {
		double cost = 0;
		if (isBillable()) {
			double mins = (double)getWorkTime() / (1000 * 60);
			int billingIncrement = getBillingIncrement().intValue();
			double numBillingIncrements = Math.ceil(mins / billingIncrement);
			mins = numBillingIncrements * billingIncrement;
			cost = getHourlyRate().doubleValue() * mins / 60;
			
			// Round the number
			cost = mathTool.roundTo(2, cost);
		}
		return cost;
	}
	
	public long getWorkTime() {
		// The length in milliseconds; it is negative if the end is before the start.
		return endTime.getTime() - startTime.getTime();
	}
	
	/**
	 * Applies the same round-up as getCost without the billable check. For example, 61 seconds at
	 * increment 1 is 1.017 minutes, which rounds up to 2, giving 120000 ms.
	 */
	public long getBillingWorkTime() {
		double mins = (double)getWorkTime() / (1000 * 60);
		int billingIncrement = getBillingIncrement().intValue();
		double numBillingIncrements = Math.ceil(mins / billingIncrement);
		mins = numBillingIncrements * billingIncrement;
		return (long)(mins * 60.0 * 1000.0);
	}
	
	public String toString() {
		// Needs a task that has a project.
		return task.getProject().getClient() + " / " + task.getProject() + " / " + task.toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Does a shallow clone of this period.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The Dates are copied and the task is cleared, so the clone is detached. The override
		// values are immutable wrappers and are shared.
		Period clone = (Period)super.clone();
		clone.startTime = (Date)startTime.clone();
		clone.endTime = (Date)endTime.clone();
		clone.task = null;
		return clone;
	}

	/**
	 * Compares this object to another Period object.
	 */
	public int compareTo(Object o) {
		// Two periods with the same start and end compare as equal.
		Period period = (Period)o;
		int rc = startTime.compareTo(period.startTime);
		if (rc == 0) {
			rc = endTime.compareTo(period.endTime);
		}
		return rc; 
	}
	
}
