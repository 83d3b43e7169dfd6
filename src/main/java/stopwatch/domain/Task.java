/*
 * Represents a task of a project and holds the task's periods in a TreeSet, kept in the periods'
 * natural order. Billing settings that are unset on the task fall back to the project's values.
 * Cost, work time, billing work time and the start and end times are recomputed by walking the
 * periods on each call. addPeriod and removePeriod keep each period's task link in step with the
 * set. clone gives a copy with no periods and no project, and deepClone then adds copies of the
 * periods to it.
 */
package stopwatch.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This model represents a task of a project.
 */
public class Task implements Comparable, Cloneable, Serializable {

	private Project project;
	private String name = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	private Boolean billable;
	private Double hourlyRate;
	private Integer billingIncrement;
	/**
	 * Indexed access through getPeriod follows this set's sorted order.
	 */
	private Set periods = new TreeSet();
	
	public Task() {
		// Nothing to do
	}
	
	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An unset flag uses the project's value, and with no project it is false.
	 */
	public boolean isBillable() {
		if (billable == null && project != null) {
			return project.isBillable();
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
	 * Returns null when neither the task nor its project sets a rate.
	 */
	public Double getHourlyRate() {
		if (hourlyRate == null && project != null) {
			return project.getHourlyRate();
		}
		return hourlyRate;
	}
	
	public void setHourlyRate(Double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}

	public Integer getBillingIncrement() {
		if (billingIncrement == null && project != null) {
			return project.getBillingIncrement();
		}
		return billingIncrement;
	}
	
	public void setBillingIncrement(Integer billingIncrement) {
		this.billingIncrement = billingIncrement;
	}

	public Set getPeriods() {
		return periods;
	}
	
	public double getCost() {
		double cost = 0.0;
		for (Iterator periodIter = periods.iterator(); periodIter.hasNext();) {
			Period period = (Period)periodIter.next();
			cost += period.getCost();
		}
		return cost;
	}
	
	public long getWorkTime() {
		long workTime = 0;
		for (Iterator periodIter = periods.iterator(); periodIter.hasNext();) {
			Period period = (Period)periodIter.next();
			workTime += period.getWorkTime();
		}
		return workTime;
	}
	
	public long getBillingWorkTime() {
		long workTime = 0;
		for (Iterator periodIter = periods.iterator(); periodIter.hasNext();) {
			Period period = (Period)periodIter.next();
			workTime += period.getBillingWorkTime();
		}
		return workTime;
	}

	public void addPeriod(Period period) {
		// The link is set before insertion, so the period already points at this task while it is
		// in the set.
		period.setTask(this);
		periods.add(period);
	}

	/**
	 * Matches by identity through the iterator rather than through TreeSet.remove, so a period is
	 * still found after its sort key changed. The task link is cleared even if the period was not
	 * in the set.
	 */
	public void removePeriod(Period period) {
		for (Iterator iter = periods.iterator(); iter.hasNext();) {
			if (iter.next() == period) {
				iter.remove();
			}
		}
		period.setTask(null);
	}

	public int getPeriodCount() {
		return periods.size();
	}

	/**
	 * Copies the set to an array on each call. An index outside 0..getPeriodCount()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Period getPeriod(int index) {
		return (Period)periods.toArray()[index];
	}

	public Iterator periodIterator() {
		return periods.iterator();
	}
	
	/**
	 * With no periods this gives Date(Long.MAX_VALUE), and getEndTime gives Date(Long.MIN_VALUE).
	 */
	public Date getStartTime() {
		long startTimeInMillis = Long.MAX_VALUE;
		for (Iterator periodIter = periods.iterator(); periodIter.hasNext();) {
			Period period = (Period)periodIter.next();
			if (period.getStartTimeInMillis() < startTimeInMillis) {
				startTimeInMillis = period.getStartTimeInMillis();
			}
		}
		return new Date(startTimeInMillis);
	}
	
	public Date getEndTime() {
		long endTimeInMillis = Long.MIN_VALUE;
		for (Iterator periodIter = periods.iterator(); periodIter.hasNext();) {
			Period period = (Period)periodIter.next();
			if (period.getEndTimeInMillis() > endTimeInMillis) {
				endTimeInMillis = period.getEndTimeInMillis();
			}
		}
		return new Date(endTimeInMillis);
	}

	public String toString() {
		return name;
	}
	
	/**
	 * Compare this object to another Task object
	 */
	public int compareTo(Object o) {
		Task task = (Task)o;
		// Orders by name only, so two tasks with the same name compare as equal.
		return name.compareTo(task.getName());
	}
	
	/**
	 * Clone this object
	 */
	public Object clone() throws CloneNotSupportedException {
		// Gives the copy its own empty set and no project, so it shares no periods with this task;
		// the strings and wrapper values stay shared.
		Task clone = (Task)super.clone();
		clone.periods = new TreeSet();
		clone.project = null;
		return clone;
	}

	/**
	 * Deep clone this object
	 */
	public Object deepClone() throws CloneNotSupportedException {
		// Each period copy goes through addPeriod, so it is linked to the new task rather than to
		// this one.
		Task clone = (Task)clone();

		// Clone the periods
		for (Iterator periodIter = periodIterator(); periodIter.hasNext();) {
			Period period = (Period)periodIter.next();
			Period periodClone = (Period)period.clone();
			clone.addPeriod(periodClone);
		}
		
		return clone;
	}

}
