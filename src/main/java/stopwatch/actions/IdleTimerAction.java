/*
 * On each call, checks whether the mouse has stayed still long enough while the work-in-progress
 * timer runs, and if so shows an IdleTimerDialog once. Idle checking is turned on by the
 * "option.idleTimeCheck" preference, and the limit comes from "option.idleTime", 15 minutes by
 * default. Any pointer movement resets the idle start time and allows a new notice.
 */
package stopwatch.actions;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.dialogs.IdleTimerDialog;

/**
 * Watch for mouse movement and display a
 * message if idle and wip timer is running
 */
public class IdleTimerAction extends AbstractAction {

  private ApplicationFrame appFrame;

  /**
   * The pointer position and time of the last movement make up the idle state. lastLocation starts
   * as null, so the first call always counts as movement.
   */
  private Point lastLocation;
  private long lastActiveTimeMillis;
  /**
   * Set once the dialog has been shown, so it appears only once per idle stretch.
   */
  private boolean userNotified;

  private Preferences preferences = Preferences.userRoot().node( "/stopwatch");

  /**
   * Action constructor
   * @param appFrame Reference to main application's Frame object
   */
  public IdleTimerAction( ApplicationFrame appFrame) {
    this.appFrame = appFrame;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed( ActionEvent e) {

    // Idle check enabled?

    if ( !preferences.getBoolean( "option.idleTimeCheck", false)) {
      return;
    }

    // Check mouse pointer position

    PointerInfo info = MouseInfo.getPointerInfo();
    Point currentLocation = info.getLocation();
    long currentTimeMillis = System.currentTimeMillis();

    // New location?

    if ( !currentLocation.equals( lastLocation)) {

      // Movement restarts the idle clock and re-arms the notification.
      lastLocation = currentLocation;
      lastActiveTimeMillis = currentTimeMillis;
      userNotified = false;
    }

    // Idle for X minutes?

    int thresholdMins = preferences.getInt( "option.idleTime", Prefs.idleTimeDefault);
    // Integer division rounds down to whole minutes: 15 minutes 30 seconds, or 930000 ms, gives
    // 15.
    long inactiveMins = (currentTimeMillis - lastActiveTimeMillis) / 60000L;

    // The dialog shows on the first call that finds the threshold reached, even when that call
    // comes later than the threshold's minute, and only while the WIP timer runs.
    if ( inactiveMins >= thresholdMins && appFrame.getWipTimer().isRunning()&& !userNotified) {

      userNotified = true;

      IdleTimerDialog dialog = new IdleTimerDialog( appFrame, lastActiveTimeMillis);
      dialog.setVisible( true);
    }
  }
}
