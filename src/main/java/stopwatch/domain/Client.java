/*
 * Top of a client, project, task hierarchy. A client holds default billing settings (billable,
 * hourly rate, billing increment) that a project inherits when it has none of its own. It also
 * keeps its projects in a set sorted by project name. Cost and time totals add up the projects'
 * totals. addProject and removeProject keep each project's client back pointer in step with the
 * set. Index-based access follows the name order.
 */
package stopwatch.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This model represents a client of the stop watch.
 */
public class Client implements Comparable, Cloneable, Serializable {

	private String name = ""; //$NON-NLS-1$
	private String address = ""; //$NON-NLS-1$
	private boolean billable = true;
	private double hourlyRate;
	/**
	 * Minutes per billing increment; the default of 1 bills to the whole minute.
	 */
	private int billingIncrement = 1;
	/**
	 * Sorted by Project.compareTo, that is, by name. A second project whose name equals an
	 * existing one is not added.
	 */
	private Set projects = new TreeSet();
	
	public Client() {
		// Nothing to do
	}

	public Client(String name) {
		setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public boolean isBillable() {
		return billable;
	}

	public void setBillable(boolean billable) {
		this.billable = billable;
	}

	public double getHourlyRate() {
		return hourlyRate;
	}

	public void setHourlyRate(double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}
	
	public int getBillingIncrement() {
		// Zero, as in a deserialized older object, is turned into 1 and stored. Projects without
		// their own increment read this value, and Period.getCost divides by it.
		if (billingIncrement == 0) {
			billingIncrement = 1;
		}
		return billingIncrement;
	}
	
	public void setBillingIncrement(int billingIncrement) {
		this.billingIncrement = billingIncrement;
	}

	/**
	 * Returns the live set. Adding to it directly skips setting the project's back pointer.
	 */
	public Set getProjects() {
		return projects;
	}
	
	public double getCost() {
		double cost = 0.0;
		for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			cost += project.getCost();
		}
		return cost;
	}
	
	public long getWorkTime() {
		long workTime = 0;
		for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			workTime += project.getWorkTime();
		}
		return workTime;
	}
	
	public long getBillingWorkTime() {
		long workTime = 0;
		for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			workTime += project.getBillingWorkTime();
		}
		return workTime;
	}

	/**
	 * Points the project back at this client, then adds it to the sorted set.
	 */
	public void addProject(Project project) {
		project.setClient(this);
		projects.add(project);
	}

	/**
	 * Removes by identity, not by name comparison. The back pointer is cleared even if the project
	 * was not in the set.
	 */
	public void removeProject(Project project) {
		for (Iterator iter = projects.iterator(); iter.hasNext();) {
			if (iter.next() == project) {
				iter.remove();
			}
		}
		project.setClient(null);
	}

	public int getProjectCount() {
		return projects.size();
	}

	public Project getProject(int index) {
		// Copies the set to an array on each call, so the index is in name order. An index out of
		// range throws ArrayIndexOutOfBoundsException.
		return (Project)projects.toArray()[index];
	}

	/**
	 * Project does not override equals, so this matches by identity. It returns the position in
	 * name order, or -1 if the project is absent.
	 */
	public int indexOf(Project project) {
		int i = 0;
		for (Iterator iter = projects.iterator(); iter.hasNext();) {
			Project element = (Project)iter.next();
			if (element.equals(project)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns the first exact, case-sensitive name match, or null.
	 */
	public Project findProjectByName(String name) {
		for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			if (project.getName().equals(name)) {
				return project;
			}
		}
		return null;
	}

	public Iterator projectIterator() {
		return projects.iterator();
	}

	public String toString() {
		return name;
	}
	
	public Date getStartTime() {
		// With no projects this returns the date for Long.MAX_VALUE; getEndTime returns the one
		// for Long.MIN_VALUE in that case.
		long startTimeInMillis = Long.MAX_VALUE;
		for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			if (project.getStartTime().getTime() < startTimeInMillis) {
				startTimeInMillis = project.getStartTime().getTime();
			}
		}
		return new Date(startTimeInMillis);
	}
	
	public Date getEndTime() {
		long endTimeInMillis = Long.MIN_VALUE;
		for (Iterator projectIter = projects.iterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			if (project.getEndTime().getTime() > endTimeInMillis) {
				endTimeInMillis = project.getEndTime().getTime();
			}
		}
		return new Date(endTimeInMillis);
	}
	
	/**
	 * Compare this object to another Client object
	 */
	public int compareTo(Object o) {
		Client client = (Client)o;
		return name.compareTo(client.getName());
	}
	
	/**
	 * Clone this object
	 */
	public Object clone() throws CloneNotSupportedException {
		// Copies the scalar fields but gives the clone an empty project set, so the two never
		// share projects.
		Client clone = (Client)super.clone();
		clone.projects = new TreeSet();
		return clone;
	}

	/**
	 * Deep clone this object
	 */
	public Object deepClone() throws CloneNotSupportedException {
		// Each project is deep-cloned and attached through addProject, so the clones point back to
		// the new client.
		Client clone = (Client)clone();

		// Deep clone the projects
		for (Iterator projectIter = projectIterator(); projectIter.hasNext();) {
			Project project = (Project)projectIter.next();
			Project projectClone = (Project)project.deepClone();
			clone.addProject(projectClone);
		}
		
		return clone;
	}
	
}
