/*
 * Brings the main frame back into view: it makes the frame visible and then sets its extended
 * state to normal. This undoes both hiding and minimising.
 */
package stopwatch.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import stopwatch.ApplicationFrame;

/**
 * Shows the main window and restores it to its normal state if it is
 * minimised.
 */
public class RestoreAction extends AbstractAction {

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
    public RestoreAction(final ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(Action.NAME, Messages.getString("RestoreAction.name")); //$NON-NLS-1$
        setEnabled(true);
    }

    /**
     * Shows and restores the main application window.
     * 
     * @param e
     *            the action event.
     */
    public void actionPerformed(final ActionEvent e) {
        // Showing the frame comes first, so a hidden frame is made visible before its state is
        // reset.
        this.appFrame.setVisible(true);
        // NORMAL clears the iconified state; it also clears maximised.
        this.appFrame.setExtendedState(Frame.NORMAL);
    }

}
