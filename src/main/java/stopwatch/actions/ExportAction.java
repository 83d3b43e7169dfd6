/*
 * Writes the current timesheet to an XML file that the user picks. The action is enabled only
 * while a valid license file exists. It registers with the EventBus so that each LicenseEvent
 * re-checks the license. On approve, the file name gets ".xml" appended when needed. The
 * ExportTimesheetTask then runs through foxtrot's Worker with a busy cursor and status message,
 * and any exception is shown in a dialog.
 */
package stopwatch.actions;

import foxtrot.Worker;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.ExportTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SimpleFilter;
import stopwatch.util.SwingUtils;

/**
 * This action exports the application data to xml.
 * 
 * @see java.io.Serializable
 * @see javax.swing.Action
 * @see javax.swing.AbstractAction
 */
@SuppressWarnings("serial")
public class ExportAction extends AbstractAction {

  // Reference to main application Frame object
  
  private ApplicationFrame appFrame;

  // File chooser dialog
  
  private JFileChooser fileChooser;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public ExportAction( ApplicationFrame appFrame) {

    super();
    
    this.appFrame = appFrame;
    
    // Set action values
    
    putValue( NAME, Messages.getString( "ExportAction.name")); 
    putValue( SHORT_DESCRIPTION, Messages.getString( "ExportAction.description")); 
    putValue( MNEMONIC_KEY, new Integer( KeyEvent.VK_E)); 
    
    // Enabled only with a valid license
    
    updateEnabled();
    
    // Register event subscribers

    AnnotationProcessor.process( this);
  }

  /** Set enabled state of action */
  private void updateEnabled() {
    // The license file is checked again on every call rather than once at start.
    setEnabled( LicenseUtils.isValidLicense( new File( Application.licData)));
  }

  /** LicenseEvent subscriber */
  @EventSubscriber(eventClass = LicenseEvent.class)
  public void onEvent( LicenseEvent event) {
    // Fires after a license import, so the action can become enabled without a restart.
    updateEnabled();
  }
  
  /** {@inheritDoc} */
  public void actionPerformed( ActionEvent e) {

    // Lazy load
    
    if ( fileChooser == null ) {
      
      fileChooser = new JFileChooser();
      fileChooser.setFileFilter( new SimpleFilter( (short)0, ".xml", "Stopwatch data files (*.xml)"));
    }
    
    int rc = fileChooser.showSaveDialog( appFrame);

    if ( rc == JFileChooser.APPROVE_OPTION) {
     
      File file = fileChooser.getSelectedFile();
      
      // Filename correct format?
      
      if ( !file.getName().endsWith( ".xml") && !file.getName().endsWith(".XML")) {
        // Only ".xml" and ".XML" are accepted as they are. "report" becomes "report.xml", and
        // "data.Xml" becomes "data.Xml.xml".
        file = new File( file.getAbsolutePath() + ".xml");
      }
      
      // Show busy cursor
      
      SwingUtils.showBusyCursor( appFrame);
      
      // Status message
      
      EventBus.publish( new StatusEvent( "Saving"));

      // Save it!
      
      try {
        // Worker.post blocks this call until the export is done while the event thread keeps
        // painting. The status reset and cursor restore below therefore run after the file is
        // written or the error is shown.
        Worker.post( new ExportTimesheetTask( appFrame.getTimesheet(), file));
      } catch ( Exception ex) {
        ExceptionDialog.showDialog( appFrame, ex);
      }
      
      EventBus.publish( new StatusEvent( ""));
      
      // Hide busy cursor

      SwingUtils.hideBusyCursor( appFrame);
    }
  }
}
