/*
 * Middle level of the client, project, task hierarchy. A project has a name and description, and
 * optional billing overrides that fall back to the client's values when null. It also keeps its
 * tasks in a sorted set. Cost and time totals add up the tasks' totals. addTask and removeTask
 * keep each task's project back pointer in step. clone detaches a copy from both client and tasks,
 * and deepClone then copies the tasks into it.
 */
package stopwatch.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This model represents a project of a client.
 */
public class Project implements Comparable, Cloneable, Serializable {

	private Client client;
	private String name = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	/**
	 * A null override means the client's value is used.
	 */
	private Boolean billable;
	private Double hourlyRate;
	private Integer billingIncrement;
	/**
	 * Sorted by the tasks' natural ordering. getTask indexes and indexOf follow that order.
	 */
	private Set tasks = new TreeSet();
	
	public Project() {
		// Nothing to do
	}
	
	public Project(String name) {
		setName(name);
	}
	
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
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

	public boolean isBillable() {
		// Uses the project's own value first, then the client's, then false when there is no
		// client.
		if (billable == null && client != null) {
			return client.isBillable();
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

	public Double getHourlyRate() {
		if (hourlyRate == null && client != null) {
			// Wraps the client's rate, which defaults to 0.0.
			return new Double(client.getHourlyRate());
		}
		return hourlyRate;
	}
	
	public void setHourlyRate(Double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}

	public Integer getBillingIncrement() {
		if (billingIncrement == null && client != null) {
			// The client's getter turns an increment of 0 into 1.
			return new Integer(client.getBillingIncrement());
		}
		return billingIncrement;
	}
	
	public void setBillingIncrement(Integer billingIncrement) {
		this.billingIncrement = billingIncrement;
	}

	/**
	 * Returns the live set. Adding to it directly skips setting the task's back pointer.
	 */
	public Set getTasks() {
		return tasks;
	}
	
	public double getCost() {
		double cost = 0.0;
		for (Iterator taskIter = tasks.iterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			cost += task.getCost();
		}
		return cost;
	}
	
	public long getWorkTime() {
		long workTime = 0;
		for (Iterator taskIter = tasks.iterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			workTime += task.getWorkTime();
		}
		return workTime;
	}
	
	public long getBillingWorkTime() {
		long workTime = 0;
		for (Iterator taskIter = tasks.iterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			workTime += task.getBillingWorkTime();
		}
		return workTime;
	}

	public void addTask(Task task) {
		// Points the task back at this project before adding it to the set.
		task.setProject(this);
		tasks.add(task);
	}

	/**
	 * Removes by identity and clears the back pointer even if the task was not found.
	 */
	public void removeTask(Task task) {
		for (Iterator iter = tasks.iterator(); iter.hasNext();) {
			if (iter.next() == task) {
				iter.remove();
			}
		}
		task.setProject(null);
	}

	public int getTaskCount() {
		return tasks.size();
	}

	public Task getTask(int index) {
		// Copies the set to an array on each call. An index out of range throws
		// ArrayIndexOutOfBoundsException.
		return (Task)tasks.toArray()[index];
	}

	/**
	 * Matches with equals and returns the sorted position, or -1 if the task is absent.
	 */
	public int indexOf(Task task) {
		int i = 0;
		for (Iterator iter = tasks.iterator(); iter.hasNext();) {
			Task element = (Task)iter.next();
			if (element.equals(task)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public Task findTaskByName(String name) {
		for (Iterator taskIter = tasks.iterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			if (task.getName().equals(name)) {
				return task;
			}
		}
		return null;
	}

	public Iterator taskIterator() {
		return tasks.iterator();
	}
	
	public Date getStartTime() {
		// A project with no tasks returns the date for Long.MAX_VALUE, which never wins the
		// minimum in Client.getStartTime. getEndTime uses Long.MIN_VALUE in the same way.
		long startTimeInMillis = Long.MAX_VALUE;
		for (Iterator taskIter = tasks.iterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			if (task.getStartTime().getTime() < startTimeInMillis) {
				startTimeInMillis = task.getStartTime().getTime();
			}
		}
		return new Date(startTimeInMillis);
	}
	
	public Date getEndTime() {
		long endTimeInMillis = Long.MIN_VALUE;
		for (Iterator taskIter = tasks.iterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			if (task.getEndTime().getTime() > endTimeInMillis) {
				endTimeInMillis = task.getEndTime().getTime();
			}
		}
		return new Date(endTimeInMillis);
	}

	public String toString() {
		return name;
	}
	
	/**
	 * Compare this object to another Project object
	 */
	public int compareTo(Object o) {
		// Orders by name only, so two projects with equal names compare as 0 in a client's sorted
		// set.
		Project project = (Project)o;
		return name.compareTo(project.getName());
	}
	
	/**
	 * Clone this object
	 */
	public Object clone() throws CloneNotSupportedException {
		// The clone has no client and no tasks; the immutable override values are shared.
		Project clone = (Project)super.clone();
		clone.tasks = new TreeSet();
		clone.client = null;
		return clone;
	}

	/**
	 * Deep clone this object
	 */
	public Object deepClone() throws CloneNotSupportedException {
		// Each task is deep-cloned and attached through addTask, so the copies point to this
		// clone. The clone's client stays null until it is added to a client, as Client.deepClone
		// does.
		Project clone = (Project)clone();

		// Deep clone the tasks
		for (Iterator taskIter = taskIterator(); taskIter.hasNext();) {
			Task task = (Task)taskIter.next();
			Task taskClone = (Task)task.deepClone();
			clone.addTask(taskClone);
		}
		
		return clone;
	}

}
