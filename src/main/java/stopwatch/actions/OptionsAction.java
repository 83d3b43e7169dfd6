/*
 * An always-enabled action that opens the options dialog for the main frame.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.OptionsDialog;

/**
 * An action that displays the options dialog.
 */

public class OptionsAction extends AbstractAction {

    /**
     * The main application frame.
     */
    private ApplicationFrame appFrame;
    
    /**
     * Constructs the action.
     *
     * @param appFrame  the main application frame.
     */
    public OptionsAction(final ApplicationFrame appFrame) {
        this.appFrame = appFrame;
        putValue(Action.NAME, Messages.getString("OptionsAction.name")); //$NON-NLS-1$
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
        // The action has no precondition, so it is enabled from the start.
        setEnabled(true);
    }

    /**
     * Shows the options dialog.
     *
     * @param e the action event.
     */
    public void actionPerformed(final ActionEvent e) {
        // A new dialog is built on every invocation, with the frame as its owner, so each one
        // starts from a fresh instance.
        OptionsDialog dialog = new OptionsDialog(this.appFrame);
        dialog.setVisible(true);
    }

}
