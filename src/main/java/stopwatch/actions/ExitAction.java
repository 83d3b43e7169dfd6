/*
 * Ends the application and asks first about unsaved work. If the timesheet is dirty and a valid
 * license file exists, the user can save, discard or cancel. Saving runs the SaveTimesheetTask
 * through foxtrot's Worker while showing a busy cursor and a status message. Every path except
 * cancel ends in shutdown. shutdown stores the table layouts and window state in Preferences,
 * removes the tray icon where one is used, saves the docking layout and exits the JVM.
 */
package stopwatch.actions;

import com.jidesoft.grid.TableUtils;

import foxtrot.Worker;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.SaveTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SwingUtils;

/**
 * This action closes the application.
 * 
 * @see java.io.Serializable
 * @see javax.swing.AbstractAction
 */
@SuppressWarnings("serial")
public class ExitAction extends AbstractAction {
  
  /**
   * The same Preferences node is read by IdleTimerAction for its options.
   */
  private Preferences preferences = Preferences.userRoot().node( "/stopwatch");  

  // Frame for modal dialog
  
  private ApplicationFrame appFrame;

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public ExitAction( ApplicationFrame appFrame) {

    super();
    
    this.appFrame = appFrame;
    
    // Set action values
    
    putValue(NAME, Messages.getString("ExitAction.name")); 
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_X)); 
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_F4, ActionEvent.ALT_MASK)); 
    
    setEnabled( true);
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {
    
    // Unsaved changes and have license to save?
    
    if ( appFrame.getTimesheet().isDirty() && LicenseUtils.isValidLicense( new File(Application.licData))) {
      
      // Give user chance to save changes
      
      int rc = JOptionPane.showConfirmDialog( appFrame, Messages.getString("ExitAction.dialogMessage"),
          Messages.getString("ExitAction.dialogTitle"), JOptionPane.YES_NO_CANCEL_OPTION);


      // Cancel close?
      
      if ( rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION) {
        // Cancel, or closing the prompt, keeps the application open.
        return;
      }
      
      // Save changes?
      
      if ( rc == JOptionPane.YES_OPTION ) {
        
        // Show busy cursor
        
        SwingUtils.showBusyCursor( appFrame);
        
        // Status message
      
        EventBus.publish( new StatusEvent( "Saving"));

        // Save it!
        
        try {
          // Worker.post runs the save off the event thread but returns only when it finishes, so
          // shutdown below never starts before the file is written. If the save throws, an error
          // dialog is shown and the exit still goes ahead.
          Worker.post( new SaveTimesheetTask( appFrame.getTimesheet(), new File( Application.appData)));
        } catch ( Exception ex) {
          ExceptionDialog.showDialog( appFrame, ex);
        }
        
        // The empty status clears the "Saving" message.
        EventBus.publish( new StatusEvent( ""));
        
        // Hide busy cursor

        SwingUtils.hideBusyCursor( appFrame);
        
        // Shutdown
        
        shutdown();
        
      } else {  // rc == no

        // Shutdown
        
        shutdown();
      }
    } else { 

      // Couldn't save anyway, so just shut down
      
      shutdown();
    }
  }

  /**
   * Close application
   */
  private void shutdown() {

    // Save table layouts

    preferences.put( "clientsTable.prefs", TableUtils.getTablePreferenceByName( appFrame.getClientsTable()));
    // Each table's layout is stored as a string under its own key, so the next start can restore
    // column settings.
    preferences.put( "projectsTreeTable.prefs", TableUtils.getTablePreferenceByName( appFrame.getProjectsTreeTable()));
    preferences.put( "timesheetTreeTableTable.prefs", TableUtils.getTablePreferenceByName( appFrame.getTimesheetTreeTable()));

    // Visibility and extended state are stored so the window can come back as it was, for example
    // minimised to the tray.
    preferences.putBoolean( "window.visible", appFrame.isVisible());
    preferences.putInt( "window.state", appFrame.getExtendedState());
    
    // The tray icon is only removed on Java 6 or later on Windows, the same case in which the
    // frame provides one.
    if ( SwingUtils.IS_JAVA_6_OR_LATER && SwingUtils.IS_OS_WINDOWS ) {
      TrayIcon trayIcon = appFrame.getTrayIcon();
      SystemTray.getSystemTray().remove( trayIcon);
    }      
    
    // Save docking layout to disk
    
    appFrame.getDockingManager().saveLayoutData();
    
    // Close down the application
    
    System.exit( 0);
  }
}
