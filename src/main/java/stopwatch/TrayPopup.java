/*
 * The tray icon's menu. It mirrors the timesheet with a submenu per client, in it a submenu per
 * project, in it an item per task; refresh rebuilds it. Choosing a task selects it as a user would,
 * its client in the Clients table and then its row in the Projects tree, and starts timing it
 * through the frame's Start Timer action. Restore, Stop Timer and Exit surround the clients; the
 * Stop Timer item follows the enabled state of the frame's stop action.
 */
package stopwatch;

import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.Action;

import stopwatch.actions.RestoreAction;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class TrayPopup {

    private PopupMenu popupMenu = new PopupMenu();
    private ApplicationFrame appFrame;
    private Timesheet timesheet;
    private MenuItem restoreItem;
    private MenuItem stopItem;
    private MenuItem exitItem;

    public void setApplicationFrame(ApplicationFrame appFrame)
    {
        this.appFrame = appFrame;
        restoreItem = createMenuItem(new RestoreAction(appFrame));
        stopItem = createMenuItem(appFrame.getStopTimerAction());
        exitItem = createMenuItem(appFrame.getExitAction());

        final Action stopAction = appFrame.getStopTimerAction();
        stopItem.setEnabled(stopAction.isEnabled());
        stopAction.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                stopItem.setEnabled(stopAction.isEnabled());
            }
        });
    }

    public void setTimesheet(Timesheet timesheet)
    {
        this.timesheet = timesheet;
        refresh();
    }

    public PopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    /**
     * Rebuilds the menu from the timesheet's clients, projects and tasks.
     */
    public void refresh()
    {
        popupMenu.removeAll();
        popupMenu.add(restoreItem);
        popupMenu.addSeparator();

        if (timesheet != null && timesheet.getClientCount() > 0) {
            for (Iterator clientIter = timesheet.clientIterator(); clientIter.hasNext();) {
                Client client = (Client) clientIter.next();
                Menu clientMenu = new Menu(client.getName());
                for (Iterator projectIter = client.projectIterator(); projectIter.hasNext();) {
                    Project project = (Project) projectIter.next();
                    Menu projectMenu = new Menu(project.getName());
                    for (Iterator taskIter = project.taskIterator(); taskIter.hasNext();) {
                        final Task task = (Task) taskIter.next();
                        MenuItem taskItem = new MenuItem(task.getName());
                        taskItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                startTimer(task, e);
                            }
                        });
                        projectMenu.add(taskItem);
                    }
                    clientMenu.add(projectMenu);
                }
                popupMenu.add(clientMenu);
            }
            popupMenu.addSeparator();
        }

        popupMenu.add(stopItem);
        popupMenu.addSeparator();
        popupMenu.add(exitItem);
    }

    private void startTimer(Task task, ActionEvent e)
    {
        // Selecting the client shows its projects, then selecting the task lets the Start Timer
        // action pick it up, just as clicking them would.
        int actualRow = timesheet.indexOf(task.getProject().getClient());
        int row = TableModelWrapperUtils.getRowAt(appFrame.getClientsTable().getModel(), actualRow);
        appFrame.getClientsTable().setRowSelectionInterval(row, row);

        ProjectsTreeTableModel model = appFrame.getProjectsTreeTableModel();
        appFrame.getProjectsTreeTable().setSelectedRow(model.getRowForTask(task));

        if (appFrame.getStartTimerAction().isEnabled())
            appFrame.getStartTimerAction().actionPerformed(e);
    }

    private static MenuItem createMenuItem(Action action)
    {
        MenuItem item = new MenuItem((String) action.getValue(Action.NAME));
        item.addActionListener(action);
        return item;
    }

}
