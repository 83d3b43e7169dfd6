/*
 * Ends the current timing. It stops the frame's timer and re-evaluates the Start action, clears
 * the frame's current period and disables itself. On Windows with Java 6 or later it also restores
 * the idle tray icon and tooltip. Other actions call it directly with a null event, so the event
 * is never read.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import stopwatch.ApplicationFrame;
import stopwatch.icons.IconResources;
import stopwatch.util.SwingUtils;

/**
 * This action stops the current work-in-progress timing.
 */
public class StopWipTimerAction extends AbstractAction {

	/** The main application frame. */
	private ApplicationFrame appFrame;

	/**
	 * Construct the action.
	 * 
	 * @param frame  the application frame. 
	 */
	public StopWipTimerAction(final ApplicationFrame frame) {

		this.appFrame = frame;
		
        putValue(Action.NAME, Messages.getString("StopWipTimerAction.name")); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, 
                Messages.getString("StopWipTimerAction.description")); //$NON-NLS-1$ 
        putValue(Action.SMALL_ICON, 
                IconResources.getIcon("media_stop_red_24.png")); //$NON-NLS-1$
        putValue(Action.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
 
        // Starts disabled; StartWipTimerAction enables it when timing begins.
        setEnabled(false);
	}
	
	/**
	 * Stops the work-in-progress recording for an activity.
	 *
	 * @param e the action event.
	 */
	public void actionPerformed(final ActionEvent e) {

    	// stop the timer and clear the current period

	    this.appFrame.getWipTimer().stop();
    	// Start is re-enabled if a task is still selected in the projects tree.
    	this.appFrame.getStartTimerAction().updateEnabled();
	    // The current period is cleared after the timer stops, so no tick can run against a null
	    // period. MovePeriodAction also relies on this clearing.
	    this.appFrame.setCurrentPeriod(null);
	    // The action disables itself once timing has stopped.
	    this.setEnabled(false);
	    
        // The same platform condition as in StartWipTimerAction, so the tray icon is only ever
        // reset where it was changed.
        if (SwingUtils.IS_JAVA_6_OR_LATER && SwingUtils.IS_OS_WINDOWS) {
            this.appFrame.getTrayIcon().setImage(((ImageIcon) IconResources
                    .getIcon("stopwatch_16.png")).getImage());
            this.appFrame.getTrayIcon().setToolTip("Stopwatch");
        }
	}

}
