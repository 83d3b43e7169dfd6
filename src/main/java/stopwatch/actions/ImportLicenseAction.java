/*
 * Installs a license file chosen by the user. The chosen file is copied over the application's
 * license path. The copy is then checked with LicenseUtils, and a success or error message is
 * shown. A LicenseEvent is then published on the EventBus so that license-dependent actions such
 * as export update their enabled state.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.util.FileUtils;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SimpleFilter;

/**
 * Import license data file
 */
@SuppressWarnings("serial")
public class ImportLicenseAction extends AbstractAction {

  private ApplicationFrame applicationFrame;

  // File chooser dialog
  
  private JFileChooser fileChooser;

  /**
   * Constructor
   * @param applicationFrame Parent frame window
   */
  public ImportLicenseAction( ApplicationFrame applicationFrame) {

    this.applicationFrame = applicationFrame;
     
    // Set action values
    
    putValue( NAME, "Import License..."); 
  }

  /** {@inheritDoc} */
  public void actionPerformed( ActionEvent e) {
    
    if ( fileChooser == null ) {
      
      fileChooser = new JFileChooser();
      // Only ".dat" files are offered in the chooser.
      fileChooser.setFileFilter( new SimpleFilter( (short)0, ".dat", "License data files (*.dat)"));
    }
    
    int rc = fileChooser.showOpenDialog( applicationFrame);

    if ( rc == JFileChooser.APPROVE_OPTION) {
      
      try {
       
        // Crude, but copy license data file
        
        File file = fileChooser.getSelectedFile();
        // The copy happens before the check, so the file at Application.licData is replaced
        // whether or not the new license turns out valid.
        FileUtils.copyFile( file.getAbsolutePath(), Application.licData);
        
        // Test license and output message
        
        if ( LicenseUtils.isValidLicense( new File( Application.licData))) {
      
          // Both outcomes go on to publish the LicenseEvent, so subscribers re-check the license
          // either way.
          JOptionPane.showMessageDialog( applicationFrame, "The license file was successfully imported.", 
                                         "Information", JOptionPane.INFORMATION_MESSAGE);          
        } else {
          
          JOptionPane.showMessageDialog( applicationFrame, "The license file could not be imported.", 
                                         "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Notify license listeners
        
        EventBus.publish( new LicenseEvent());
        
      } catch ( IOException ex) {
        // Only an IOException from the copy reaches this handler, and then no LicenseEvent is
        // published.
        ExceptionDialog.showDialog( applicationFrame, ex);
      }
    }
  }
}
