/*
 * Swing action that shows the application's about dialog. The constructor sets the menu label and
 * the A mnemonic from message resources and leaves the action enabled. Each invocation builds a
 * fresh dialog owned by the frame, sizes it to its contents, positions it and shows it.
 */
package stopwatch.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import stopwatch.ApplicationFrame;
import stopwatch.dialogs.AboutDialog;

public class AboutAction extends AbstractAction 
{
	// -------------------------------------------------------------------
	// Instance Variables
	// -------------------------------------------------------------------

	private ApplicationFrame appFrame;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------

	public AboutAction(ApplicationFrame appFrame)
	{
		this.appFrame = appFrame;
		
		putValue(Action.NAME, Messages.getString("AboutAction.name"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));

		setEnabled(true);
	}

	// -------------------------------------------------------------------
	// Implementation
	// -------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
		AboutDialog dialog = new AboutDialog(appFrame);
		dialog.pack();
		// Passing null centres the dialog on the screen rather than over the frame.
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
}
