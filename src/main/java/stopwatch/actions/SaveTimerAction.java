/*
 * Saves the timesheet without a menu entry, busy cursor or other user interaction, for a caller
 * that fires it repeatedly. It writes only when there are unsaved changes and the license file is
 * valid. Errors are shown in a dialog.
 */
package stopwatch.actions;

import foxtrot.Worker;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import org.bushe.swing.event.EventBus;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ExceptionDialog;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.SaveTimesheetTask;
import stopwatch.util.LicenseUtils;

/**
 * This action saves the timesheet silently.
 */
public class SaveTimerAction extends AbstractAction {

    /** The main application frame. */
    private ApplicationFrame appFrame;

    /**
     * Constructs the action.
     *
     * @param appFrame  the main application frame.
     */
    public SaveTimerAction(final ApplicationFrame appFrame) {
        // Only the frame is stored; no name or icon is set, because the action is not meant to
        // appear in menus.
        this.appFrame = appFrame;
    }

    /**
     * Saves the timesheet if it has unsaved changes and the license is
     * valid.
     *
     * @param e the action event.
     */
    public void actionPerformed(final ActionEvent e) {
        // With no unsaved changes the call returns at once, so repeated firing costs only this
        // check.
        if (!this.appFrame.getTimesheet().isDirty()) {
            return;
        }
        // The license is checked on each save attempt, so an invalid license blocks silent saves
        // as well as manual ones.
        if (!LicenseUtils.isValidLicense(new File(Application.licData))) {
            return;
        }
        EventBus.publish(new StatusEvent("Saving"));
        try {
            // Worker.post blocks this method until the save ends, while events are still
            // dispatched, so the status is cleared only afterwards.
            Worker.post(new SaveTimesheetTask(
                this.appFrame.getTimesheet(), new File(Application.appData)));
        }
        catch (Exception ex) {
            ExceptionDialog.showDialog(this.appFrame, ex);
        }
        EventBus.publish(new StatusEvent(""));
    }

}
