/*
 * Saves the timesheet to the application data file through a Foxtrot worker, with a busy cursor
 * and status messages around the save. The action is enabled only while the license file checks as
 * valid. That check runs once at construction and again on every LicenseEvent, which the
 * constructor subscribes to through annotation processing.
 */
package stopwatch.actions;

import foxtrot.Worker;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.LicenseEvent;
import stopwatch.eventbus.StatusEvent;
import stopwatch.icons.IconResources;
import stopwatch.tasks.SaveTimesheetTask;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SwingUtils;

/**
 * This action saves the timesheet.  It is enabled only while the license is
 * valid.
 */
public class SaveAction extends AbstractAction {

    /** The main application frame. */
    private ApplicationFrame appFrame;

    /**
     * Constructs the action.
     * 
     * @param appFrame the main application frame.
     */
    public SaveAction(final ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        
        putValue(Action.NAME, Messages.getString("SaveAction.name")); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, 
                Messages.getString("SaveAction.description")); //$NON-NLS-1$
        // This icon, together with the short description, is shown when the action backs a toolbar
        // button.
        putValue(Action.SMALL_ICON, 
                IconResources.getIcon("disk_blue_24.png")); //$NON-NLS-1$
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S)); 
        
        // menu shortcut key + S
        putValue(Action.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_S, 
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        
        // The enabled state is set from the license before the subscription below exists, so the
        // constructor does not wait for a LicenseEvent.
        updateEnabled();
        // register the annotated event subscribers
        AnnotationProcessor.process(this);
    }
    
    /**
     * Updates the action enabled state.
     */
    private void updateEnabled() {
        // The license file is checked on disk every time, so replacing the file takes effect on
        // the next check.
        this.setEnabled(
                LicenseUtils.isValidLicense(new File(Application.licData)));
    }

    /** 
     * Updates the enabled state if the license is changed.
     * 
     * @param event
     *            the event.
     */
    @EventSubscriber(eventClass=LicenseEvent.class)
    public void onEvent(final LicenseEvent event) {
        // Any LicenseEvent triggers a fresh check; the event's contents are not read.
        updateEnabled();
    }

    /**
     * Saves the timesheet.
     * 
     * @param e the action event.
     */
    public void actionPerformed(final ActionEvent e) {
        
        // The busy cursor and the "Saving" status are set before the save and cleared after it,
        // whether the save succeeds or fails.
        SwingUtils.showBusyCursor(this.appFrame);
        EventBus.publish(new StatusEvent("Saving"));
        
        try {
            // Foxtrot's Worker.post runs the task off the event thread but returns only when the
            // task ends. Events are still dispatched meanwhile, so the lines after it run once the
            // save is done.
            Worker.post(new SaveTimesheetTask(
                this.appFrame.getTimesheet(), new File(Application.appData)));
        }
        catch (Exception ex) {
            // Any failure is reported in a dialog and not rethrown, so the cleanup below still
            // runs.
            ExceptionDialog.showDialog(this.appFrame, ex);
        }
        
        EventBus.publish(new StatusEvent(""));
        
        SwingUtils.hideBusyCursor(this.appFrame);
        
    }

}
