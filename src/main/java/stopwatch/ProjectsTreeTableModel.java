/*
 * Tree table model that shows one client's projects as top-level rows, each with its tasks as
 * children; every row reports the node itself, its work time and its cost. setClient rebuilds the
 * whole tree from the client, while the add and remove methods patch it in place and then refresh.
 * Rows are located by scanning the top-level project rows and then searching a project row's
 * children for the task. Period and task events from the bus mark the affected task row and its
 * project row as updated, so their totals repaint.
 */
package stopwatch;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.eventbus.TaskEvent;
import stopwatch.util.GenericExpandableRow;
import stopwatch.util.ObjectUtils;

public class ProjectsTreeTableModel extends TreeTableModel {

    public static final int NODE_COL = 0;
    public static final int WORK_TIME_COL = 1;
    public static final int COST_COL = 2;

    /**
     * The headers are loaded once from the message bundle and indexed by the column constants.
     */
    public static final String[] columnNames = new String[3];
    static {
        columnNames[NODE_COL] = Messages.getString("ProjectsTreeTableModel.nodeColumnName"); //$NON-NLS-1$
        columnNames[WORK_TIME_COL] = Messages.getString("ProjectsTreeTableModel.workTimeColumnName"); //$NON-NLS-1$
        columnNames[COST_COL] = Messages.getString("ProjectsTreeTableModel.costColumnName"); //$NON-NLS-1$
    }

    private Client client = null;

    public ProjectsTreeTableModel(Client client)
    {
        // The rows are built before the model registers for events, so no handler runs against an
        // unbuilt tree.
        setClient(client);
        AnnotationProcessor.process(this);
    }

    public void setClient(Client client)
    {
        // A null client is replaced by a newly constructed Client, so getClient never returns
        // null.
        if (client == null)
            client = new Client();

        this.client = client;
        rebuildTreeTableRows();
    }

    private void rebuildTreeTableRows()
    {
        List rows = new ArrayList();

        for (Iterator iter = client.projectIterator(); iter.hasNext();) {
            Project project = (Project) iter.next();
            TreeTableRow projectRow = new TreeTableRow(project);
            rows.add(projectRow);

            for (Iterator iterator = project.taskIterator(); iterator.hasNext();) {
                Task task = (Task) iterator.next();
                TreeTableRow taskRow = new TreeTableRow(task);
                projectRow.addChild(taskRow);
            }
        }

        // Only two levels are built, projects and tasks, and the whole row list is replaced in one
        // call.
        setOriginalRows(rows);
    }

    public Client getClient()
    {
        return client;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public void addProject(Project project)
    {
        // The new project row starts without task rows even if the project already has tasks;
        // those appear only through addTask or a rebuild.
        addRow(new TreeTableRow(project));
        refresh();
    }

    public void removeProject(Project project)
    {
        TreeTableRow treeTableRow = getRowForProject(project);
        if (treeTableRow != null) {
            // A project with no matching row is silently ignored.
            removeRow(treeTableRow);
            refresh();
        }
    }

    public void addTask(Task task)
    {
        Project project = task.getProject();
        TreeTableRow projectRow = getRowForProject(project);
        if (projectRow != null) {
            TreeTableRow taskRow = new TreeTableRow(task);
            // The task becomes the last child of its project row. A task whose project has no row
            // is ignored.
            projectRow.addChild(taskRow);
            refresh();
        }
    }

    public void removeTask(Task task)
    {
        Project project = task.getProject();
        TreeTableRow projectRow = getRowForProject(project);
        if (projectRow != null) {
            // The task row is found by matching its user object among the project row's children.
            GenericExpandableRow taskRow = projectRow.findChild(task);
            projectRow.removeChild(taskRow);
            refresh();
        }
    }

    public TreeTableRow getRowForProject(Project project)
    {
        TreeTableRow foundRow = null;
        List treeTableRows = getOriginalRows();

        for (Iterator iter = treeTableRows.iterator(); iter.hasNext();) {
            TreeTableRow treeTableRow = (TreeTableRow) iter.next();
            // Only top-level rows are scanned, so a task never matches here. The first match wins
            // if two rows hold equal projects.
            if (ObjectUtils.equals(treeTableRow.getUserObject(), project)) {
                foundRow = treeTableRow;
                break;
            }
        }

        return foundRow;
    }

    public TreeTableRow getRowForTask(Task task)
    {
        TreeTableRow treeTableRow = null;
        // Returns null when either the project row or the task child is missing, which makes the
        // event handlers skip the update.
        TreeTableRow projectRow = getRowForProject(task.getProject());

        if (projectRow != null)
            treeTableRow = (TreeTableRow) projectRow.findChild(task);

        return treeTableRow;
    }

    /**
     * The columns are derived from the user object, which is either a Project or a Task. Any other
     * object yields null in every column.
     */
    public class TreeTableRow extends GenericExpandableRow {

        public TreeTableRow(Object userObject)
        {
            super(userObject);
        }

        /* (non-Javadoc)
         * @see com.jidesoft.grid.ExpandableRow#getValueAt(int)
         */
        public Object getValueAt(int column)
        {
            // Projects
            if (getUserObject() instanceof Project) {
                Project project = (Project) getUserObject();

                switch (column) {
                    case NODE_COL:
                        // The node column returns the domain object itself, so the text shown
                        // comes from how the table renders that object.
                        return project;

                    case WORK_TIME_COL:
                        return project.getWorkTime();

                    case COST_COL:
                        return project.getCost();
                }
            }

            // Tasks
            else if (getUserObject() instanceof Task) {
                Task task = (Task) getUserObject();

                switch (column) {
                    case NODE_COL:
                        return task;

                    case WORK_TIME_COL:
                        return task.getWorkTime();

                    case COST_COL:
                        return task.getCost();
                }
            }

            // Reached for a column outside 0..2, or for a user object that is neither a Project
            // nor a Task.
            return null;
        }

    }

    @EventSubscriber(eventClass=PeriodEvent.class)
    public void onEvent(PeriodEvent event) {
        Period period = event.getPeriod();
        // For a period of task T in project P, the walk starts at T's row, updates T and then P,
        // and stops at the root, so the root is never updated.
        ExpandableRow row = getRowForTask(period.getTask());

        // Update the task row and its ancestors up to the root
        while (row != null && row != getRoot()) {
            row.rowUpdated();
            row = (ExpandableRow) row.getParent();
        }
    }

    @EventSubscriber(eventClass=TaskEvent.class)
    public void onEvent(TaskEvent event) {
        Task task = event.getTask();
        // The same walk as for periods: the task row is updated first, then its project row.
        ExpandableRow row = getRowForTask(task);

        // Update the task row and its ancestors up to the root
        while (row != null && row != getRoot()) {
            row.rowUpdated();
            row = (ExpandableRow) row.getParent();
        }
    }

}
