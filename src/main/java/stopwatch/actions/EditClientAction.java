/*
 * Lets the user edit the selected client in a dialog, then brings every view that shows client
 * data up to date. valueChanged follows the clients table selection, stores the chosen Client and
 * enables the action only while one is selected. actionPerformed notes the client's billing
 * values, shows the dialog and stops if it is cancelled. If billing changed and the client has
 * projects, it asks whether those projects keep the old values. It then refreshes the clients row,
 * project and timesheet tree tables and tray popup, and marks the timesheet dirty.
 */
package stopwatch.actions;

import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TreeTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import stopwatch.ApplicationFrame;
import stopwatch.ClientsTableModel;
import stopwatch.dialogs.ClientDialog;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.domain.Timesheet;

/**
 * This action allows the user to edit client
 * details.
 * 
 * @see javax.swing.Action
 * @see javax.swing.AbstractAction
 * @see javax.swing.event.ListSelectionListener
 */
@SuppressWarnings("serial")
public class EditClientAction extends AbstractAction implements ListSelectionListener {

  /**
   * Source of the timesheet, the tables and models, and the tray popup that this action reads and
   * refreshes.
   */
  private ApplicationFrame appFrame;

  /**
   * Client for the current clients table selection, set by valueChanged. It is null when no row is
   * selected, and then updateEnabled keeps the action disabled.
   */
  private Client selectedClient;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public EditClientAction( ApplicationFrame appFrame) {

    super();
    
    this.appFrame = appFrame;
    
    // Set action values
    
    putValue(NAME, Messages.getString("EditClientAction.name")); 
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E)); 
    
    // Initially disabled
    
    setEnabled(false);
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {
    
    String title = Messages.getString("EditClientAction.dialogTitleText");  
    String subTitle = Messages.getString("EditClientAction.dialogTitleMessage");  
    
    Timesheet timesheet = appFrame.getTimesheet(); 
    
    ClientDialog dialog = new ClientDialog( appFrame, title, subTitle, timesheet);    
     
    // Remember original billing details
    
    boolean oldBillable         = selectedClient.isBillable();
    double oldHourlyRate        = selectedClient.getHourlyRate();
    int oldBillingIncrement     = selectedClient.getBillingIncrement();
    
    // Show dialog
    
    dialog.setClient( selectedClient);
    // The result is read straight after setVisible, so this code relies on the dialog being modal
    // and having already written the edits into selectedClient.
    dialog.setVisible( true);
    
    // Cancelled?
    
    if ( dialog.getDialogResult() == StandardDialog.RESULT_CANCELLED) {
      // A cancelled dialog changes nothing; any other result goes on with the refresh.
      return;
    }
    
    // If we have any projects and the client billing options have been changed,
    // do we need to update any of the projects - ask user for opinion
    
    if ( selectedClient.getProjectCount() != 0 &&
        ( selectedClient.isBillable()          != oldBillable || 
          selectedClient.getHourlyRate()       != oldHourlyRate ||
          selectedClient.getBillingIncrement() != oldBillingIncrement)) {
      
      // Only reached when the client has at least one project and at least one billing value now
      // differs from the saved copy, for example an hourly rate changed from 50.0 to 60.0.
      String message = "<html>" + 
                       "The billing settings for this client have been changed.<br/>" +
                       "Do you want existing projects to retain old billing settings? <p><p>" +
                       "Yes will leave all project costs unchanged.<p>" +
                       "No will recalc all projects that use the client's billing settings.<p><p></html>";      
      int option = JOptionPane.showConfirmDialog( appFrame, message, "Stopwatch", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      
      // Yes?
      
      if ( option == JOptionPane.YES_OPTION) {
        
        // Set all projects that don't have a separate setting, to the old setting

        for ( Iterator i = selectedClient.projectIterator(); i.hasNext();) {
          
          Project project = (Project)i.next();
          
          // A null billable marks a project with no billing setting of its own. Writing the old
          // client values onto it keeps its costs as they were: with the rate moved from 50.0 to
          // 60.0 it stays at 50.0. Projects with their own setting, and every project when the
          // answer is No, are left alone.
          if ( project.getBillable() == null ) {
            project.setBillable( oldBillable);
            project.setHourlyRate( oldHourlyRate);
            project.setBillingIncrement( oldBillingIncrement);
          }   
        }
      }
      
      // Redraw project's treetable cells
      
      appFrame.getProjectsTreeTable().repaint();
    }
    
    // Update row in clients table
    
    int actualRow = timesheet.indexOf( selectedClient);

    ClientsTableModel clientsTableModel = appFrame.getClientsTableModel();
    // The client's index in the timesheet serves as the model row, the same mapping that
    // valueChanged uses the other way round through getClient(actualRow).
    clientsTableModel.fireTableRowsUpdated( actualRow, actualRow);
    
    // Update timesheet treetable model
    
    TreeTableModel model = appFrame.getTimesheetTreeTableModel();
    model.refresh();
    
    // Enable save timesheet
    
    appFrame.getTimesheet().setDirty( true);
    
    // Update tray popup
    
    appFrame.getTrayPopup().refresh();
  }

  /** Sets enabled state of action */
  public void updateEnabled() {
    // Called after every selection change, so the action is usable exactly while a client is
    // selected.
    setEnabled( selectedClient != null );
  }

  /* (non-Javadoc)
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  public void valueChanged( ListSelectionEvent e) {
    
    // Skips the events fired while a selection is still changing, so the client is looked up once,
    // when it settles.
    if ( e.getValueIsAdjusting()) {
      return;
    }

    int row = appFrame.getClientsTable().getSelectedRow();
    
    if ( row == -1 ) {
      selectedClient = null;
    } else {
      
      // getSelectedRow gives a view row. getActualRowAt unwraps the table's model wrappers to the
      // underlying row, so sorting or filtering the table still picks the right client.
      int actualRow = TableModelWrapperUtils.getActualRowAt( 
                                                             appFrame.getClientsTable().getModel(),
                                                             row);
      selectedClient = appFrame.getTimesheet().getClient( actualRow );
    }
    
    updateEnabled();
  }
}
