/*
 * Lets the user edit a task picked in the projects tree table, which holds task rows as well as
 * project rows. valueChanged keeps the Task when the selected row's user object is one.
 * actionPerformed opens a TaskDialog in the context of the task's project. After OK it updates
 * just that task's row and refreshes the timesheet tree model. It then marks the timesheet dirty,
 * refreshes the tray popup and publishes a TaskEvent.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.dialogs.TaskDialog;
import stopwatch.domain.Task;
import stopwatch.eventbus.TaskEvent;

/**
 * This action allows the user to edit task
 * details.
 * 
 * @see javax.swing.Action
 * @see javax.swing.AbstractAction
 * @see javax.swing.event.ListSelectionListener
 */
@SuppressWarnings("serial")
public class EditTaskAction extends AbstractAction implements ListSelectionListener {

  private ApplicationFrame appFrame;

  /**
   * Task behind the selected projects tree row. It is null unless the selection is a task row.
   */
  private Task selectedTask;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public EditTaskAction( ApplicationFrame appFrame) {

    super();
    
    this.appFrame = appFrame;
    // Set action values
    
    putValue(NAME, Messages.getString("EditTaskAction.name"));
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E)); 
    
    // Initially disabled
    
    setEnabled( false);
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {
    
    String title = Messages.getString("EditTaskAction.dialogTitleText");  
    String subTitle = Messages.getString("EditTaskAction.dialogTitleMessage");  
    
    // The dialog gets the task's owning project as context.
    TaskDialog dialog = new TaskDialog( appFrame, title, subTitle, selectedTask.getProject());    
    
    // Show task dialog
    
    dialog.setTask( selectedTask);
    dialog.setVisible(true);

    // Was user cancelled?
    
    if ( dialog.getDialogResult() != JOptionPane.OK_OPTION ) {
      // Only an explicit OK_OPTION goes on; cancel or closing the dialog returns here with nothing
      // refreshed.
      return;
    }
    
    // Update project treetable
    
    ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
    ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForTask( selectedTask);
    // getRowForTask finds the task's row in the projects tree model, and rowUpdated redraws just
    // that row.
    row.rowUpdated();

    // Update timesheet treetable model
    
    TreeTableModel model = appFrame.getTimesheetTreeTableModel();
    // The timesheet tree is rebuilt as well, since it also shows task data.
    model.refresh();
    
    // Enable save timesheet action and update tray popup
    
    appFrame.getTimesheet().setDirty( true);
    appFrame.getTrayPopup().refresh();

    // Publish task updated event
    
    EventBus.publish( new TaskEvent( selectedTask));
  }

  /** Sets enabled state of action */
  public void updateEnabled() {
    
    if ( selectedTask != null ) {
      setEnabled( true);
    } else {
      setEnabled( false);
    }
  }

  /* (non-Javadoc)
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  public void valueChanged( ListSelectionEvent e) {
    
    if ( e.getValueIsAdjusting()) {
      return;
    }
    
    // Cleared first so project or client rows in the same tree disable the action.
    selectedTask = null;
    
    int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();

    if ( selectedRow != -1 ) {
      
      // The view row returned by getSelectedRow is turned into the model row object through
      // getRowAt.
      ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt( selectedRow);
      
      if ( row.getUserObject() instanceof Task ) {
        selectedTask = (Task)row.getUserObject();
      }
    }
    
    updateEnabled();
  }
}
