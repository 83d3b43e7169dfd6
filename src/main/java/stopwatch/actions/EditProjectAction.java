/*
 * Lets the user edit a project picked in the projects tree table. valueChanged stores the project
 * when the selected row's user object is a Project and enables the action only then.
 * actionPerformed opens a ProjectDialog for the project's client. On confirm it redraws that
 * project's row and refreshes the timesheet tree model. It also marks the timesheet dirty,
 * refreshes the tray popup and publishes a ProjectEvent.
 */
package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TreeTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.ProjectsTreeTableModel;
import stopwatch.dialogs.ProjectDialog;
import stopwatch.domain.Project;
import stopwatch.eventbus.ProjectEvent;

/**
 * This action allows the user to edit project
 * details.
 * 
 * @see javax.swing.Action
 * @see javax.swing.AbstractAction
 * @see javax.swing.event.ListSelectionListener
 */
@SuppressWarnings("serial")
public class EditProjectAction extends AbstractAction implements ListSelectionListener {

  private ApplicationFrame appFrame;

  /**
   * Project behind the selected projects tree row. It is null for no selection or for rows holding
   * clients or tasks.
   */
  private Project selectedProject;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public EditProjectAction( ApplicationFrame appFrame) {

    super();
    
    this.appFrame = appFrame;
    
    // Set action values
    
    putValue(NAME, Messages.getString("EditProjectAction.name"));
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E)); 
    
    // Initially disabled
    
    setEnabled(false);
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {
    
    String title = Messages.getString("EditProjectAction.dialogTitleText");  
    String subTitle = Messages.getString("EditProjectAction.dialogTitleMessage");  
    
    // The dialog is given the project's owning client as context.
    ProjectDialog dialog = new ProjectDialog( appFrame, title, subTitle, selectedProject.getClient());    
     
    // Show dialog
    
    dialog.setProject( selectedProject);
    dialog.setVisible( true);
    
    // Make sure not cancelled?
    
    if ( dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
      // A cancelled dialog refreshes nothing and marks nothing dirty.
      return;
    }
    
    // Update project treetable
    
    ProjectsTreeTableModel projectsTreeTableModel = appFrame.getProjectsTreeTableModel();
    ProjectsTreeTableModel.TreeTableRow row = projectsTreeTableModel.getRowForProject( selectedProject);
    // Only the edited project's row is updated in the projects tree, not the whole model.
    row.rowUpdated();

    // Update timesheet treetable model
    
    TreeTableModel model = appFrame.getTimesheetTreeTableModel();
    // The timesheet tree also shows project data, so its model is rebuilt as well.
    model.refresh();
    
    // Enable save timesheet
    
    appFrame.getTimesheet().setDirty( true);
    
    // Update tray popup
    
    appFrame.getTrayPopup().refresh();

    // Publish project updated event
    
    EventBus.publish( new ProjectEvent( selectedProject));
  }

  /** Sets enabled state of action */
  public void updateEnabled() {
    
    if ( selectedProject != null ) {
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
    
    // Reset before the lookup, so any row that is not a Project leaves the action disabled.
    selectedProject = null;
    
    int selectedRow = appFrame.getProjectsTreeTable().getSelectedRow();

    if ( selectedRow != -1 ) {
      
      // The selected view row is read through the table's getRowAt, and the row's user object
      // decides whether a project is selected.
      ProjectsTreeTableModel.TreeTableRow row = (ProjectsTreeTableModel.TreeTableRow)appFrame.getProjectsTreeTable().getRowAt( selectedRow);
      
      if ( row.getUserObject() instanceof Project ) {
        selectedProject = (Project)row.getUserObject();
      }
    }
    
    updateEnabled();
  }
}
