/*
 * Lets the user edit a time period picked in the timesheet tree table. valueChanged keeps the
 * selected Period when the selected row holds one and enables the action only then.
 * actionPerformed shows a PeriodDialog for the period's task. When the user confirms, it takes the
 * period out of the tree model and adds it back, selects its row again, marks the timesheet dirty
 * and publishes a PeriodEvent on the EventBus.
 */
package stopwatch.actions;

import com.jidesoft.grid.TreeTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.dialogs.PeriodDialog;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;

/**
 * This action allows the user to edit task period
 * details.
 * 
 * @see javax.swing.Action
 * @see javax.swing.AbstractAction
 * @see javax.swing.event.ListSelectionListener
 */
@SuppressWarnings("serial")
public class EditPeriodAction extends AbstractAction implements ListSelectionListener {

  private ApplicationFrame appFrame;

  /**
   * Period behind the selected timesheet row. It is null when no row is selected or the row holds
   * something else.
   */
  private Period selectedPeriod;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public EditPeriodAction( ApplicationFrame appFrame) {

    super();
    
    this.appFrame = appFrame;
    
    // Set action values
    
    putValue(NAME, Messages.getString("EditPeriodAction.name"));
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E)); 
    
    // Initially disabled
    
    setEnabled( false);
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {
    
    // The dialog is built around the period's owning task.
    Task task = selectedPeriod.getTask();

    String title = Messages.getString("EditPeriodAction.dialogTitleText");  
    String subTitle = Messages.getString("EditPeriodAction.dialogTitleMessage");  
    
    PeriodDialog dialog = new PeriodDialog( appFrame, title, subTitle, task);    
    
    // Show period dialog
    
    dialog.setPeriod( selectedPeriod);
    dialog.setVisible(true);

    // Was user cancelled?
    
    if ( dialog.getDialogResult() != JOptionPane.OK_OPTION ) {
      // Any result other than OK_OPTION, including closing the window, leaves the model untouched.
      return;
    }
    
    // Update treetable
    
    TreeTable treeTable = appFrame.getTimesheetTreeTable();
    TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
    
    // A local copy is needed because this object is also a selection listener. clearSelection
    // below can fire valueChanged, which resets selectedPeriod to null before the period is
    // selected again.
    Period period = selectedPeriod;
    
    // Removing and re-adding the period rebuilds its rows in the model from the values just
    // edited, rather than repainting the old rows.
    model.removePeriod( period);
    model.addPeriod( period);      
    
    // Reset selection
    
    treeTable.clearSelection();
    
    List<TimesheetTreeTableModel.TreeTableRow> periodRows = model.getTreeTableRows( period);
    // The period may map to several tree rows. The last one in the list is selected, which fires
    // valueChanged again and restores selectedPeriod.
    treeTable.setSelectedRow( periodRows.get( periodRows.size() - 1));
    
    // Enable save timesheet action and update timer label etc    
    
    appFrame.getTimesheet().setDirty( true);
    
    // Publish period updated event

    EventBus.publish( new PeriodEvent( period));
  }

  /** Sets enabled state of action */
  public void updateEnabled() {
    
    if ( selectedPeriod != null ) {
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
    
    // Cleared first so that selecting a row that holds something other than a Period disables the
    // action.
    selectedPeriod = null;

    int selectedRow = appFrame.getTimesheetTreeTable().getSelectedRow();

    if ( selectedRow != -1 ) {
      
      // getRowAt takes the view row index and returns the row object, whose user object tells
      // whether the row is a period.
      TimesheetTreeTableModel.TreeTableRow row = (TimesheetTreeTableModel.TreeTableRow)appFrame.getTimesheetTreeTable().getRowAt( selectedRow);
      
      if ( row.getUserObject() instanceof Period ) {
        selectedPeriod = (Period)row.getUserObject();
      }
    }
    
    updateEnabled();
  }
}
