/*
 * An always-enabled action that opens the report wizard on the frame's current timesheet.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.ReportWizardDialog;

/**
 * This action displays the report wizard dialog.
 * 
 */
public class ReportAction extends AbstractAction {

    /**
     * The main application frame.
     */
    private ApplicationFrame appFrame;

    /**
     * Constructs the action.
     * 
     * @param appFrame
     *            the main application frame.
     */
    public ReportAction(final ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(Action.NAME, Messages.getString("ReportAction.name")); //$NON-NLS-1$
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        // Reports need no selection, so the action is never disabled here.
        setEnabled(true);
    }

    /**
     * Shows the report wizard dialog for the current timesheet.
     * 
     * @param e the action event.
     */
    public void actionPerformed(final ActionEvent e) {
        // The timesheet is read from the frame at invocation time, so the wizard sees the sheet
        // that is loaded at that moment.
        ReportWizardDialog dialog = new ReportWizardDialog(
                this.appFrame, this.appFrame.getTimesheet());
        
        // center relative to screen

        dialog.setLocationRelativeTo(null);
        // The location is set before the dialog is shown, so it appears centred on the screen.
        dialog.setVisible(true);        
    }

}
