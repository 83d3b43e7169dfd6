/*
 * Replaces the whole timesheet with one loaded from an XML file. The user first confirms that
 * current data will be lost and then picks a file. LoadTimesheetTask runs through foxtrot's Worker
 * with a wait cursor and status message. A loaded timesheet is marked dirty and installed on the
 * frame; on failure an error dialog is shown and the current timesheet stays.
 */
package stopwatch.actions;

import foxtrot.Worker;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.LoadTimesheetTask;
import stopwatch.util.SimpleFilter;
import stopwatch.util.SwingUtils;

/**
 * This action replaces the Timesheet with data
 * imported from a file.
 * 
 * @see java.io.Serializable
 * @see javax.swing.Action
 * @see javax.swing.AbstractAction
 */
@SuppressWarnings("serial")
public class ImportAction extends AbstractAction {

  private ApplicationFrame appFrame;
  private JFileChooser fileChooser;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public ImportAction( ApplicationFrame appFrame) {
    
    super();
    
    this.appFrame = appFrame;
    
    // Set action values
    
    putValue( NAME, Messages.getString( "ImportAction.name")); 
    putValue( SHORT_DESCRIPTION, Messages.getString( "ImportAction.description")); 
    putValue( MNEMONIC_KEY, new Integer( KeyEvent.VK_I)); 
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {
    
    // Give user chance to cancel
    
    int rc = JOptionPane.showConfirmDialog( appFrame, 
                                            "Importing data will replace your current " +
                                            "timesheet data. Continue?",
                                            "Warning", JOptionPane.YES_NO_OPTION,
                                            JOptionPane.WARNING_MESSAGE);

    // Anything but Yes, including closing the warning, stops before the chooser opens.
    if ( rc != JOptionPane.YES_OPTION ) {
      return;
    }

    // The chooser is created once and reused, keeping its folder between imports.
    if ( fileChooser == null ) {
      
      fileChooser = new JFileChooser();
      fileChooser.setFileFilter( new SimpleFilter( (short)0, ".xml", "Stopwatch data files (*.xml)"));
    }
    
    rc = fileChooser.showOpenDialog( appFrame);

    if ( rc == JFileChooser.APPROVE_OPTION) {
     
      File file = fileChooser.getSelectedFile();
      
      // Show wait cursor
      
      SwingUtils.showWaitCursor( appFrame);
      
      // Status message

      EventBus.publish( new StatusEvent( "Loading data"));

      // Load timesheet from file
      
      try {
        // Worker.post returns the task's result, the loaded Timesheet, after the load finishes off
        // the event thread.
        Timesheet timesheet = (Timesheet)Worker.post( new LoadTimesheetTask( file));
        
        // Marked dirty because the imported data is not yet in the application's own data file, so
        // the exit prompt offers to save it.
        timesheet.setDirty( true);
        appFrame.setTimesheet( timesheet);
        
      } catch ( Exception ex) {
        // setTimesheet is skipped when loading throws, so the current data stays in place.
        ExceptionDialog.showDialog( appFrame, ex);
      }

      EventBus.publish( new StatusEvent( ""));
      
      // Hide wait cursor

      SwingUtils.hideWaitCursor( appFrame);
    }
  }
}
