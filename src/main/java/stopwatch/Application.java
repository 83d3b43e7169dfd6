/*
 * Starts the desktop application. main installs a platform-specific look and feel and then
 * constructs Application, whose constructor queues the window setup on the Swing event thread.
 * That setup restores the main frame's extended state and visibility from user preferences. If the
 * data file exists under the hidden home directory, it then loads the file through a foxtrot
 * Worker and hands the resulting Timesheet to the frame. Any exception during main's setup prints
 * a stack trace, shows an error dialog and ends the process with status 1.
 */
package stopwatch;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.office2003.Office2003Painter;
import com.jidesoft.utils.Lm;
import com.jidesoft.wizard.WizardStyle;

import foxtrot.Worker;

import java.awt.Frame;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.bushe.swing.event.EventBus;

import stopwatch.dialogs.ExceptionDialog;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.StatusEvent;
import stopwatch.tasks.LoadTimesheetTask;
import stopwatch.util.SwingUtils;

public class Application {

    /**
     * The applications title.
     */
    public static final String appTitle = "Stopwatch";

    /**
     * The applications name.
     */
    public static final String appName = "stopwatch";

    /**
     * The home directory where Stopwatch stores all of its data.
     */
    public static final String appHome = System.getProperties().getProperty("user.home") + "/." + appName;

    /**
     * The data file.
     */
    public static final String appData = appHome + "/" + "data.xml";

    /**
     * The license file.
     */
    public static final String licData = appHome + "/" + "license.dat";

    /**
     * The current version.
     */
    public static final String version = "2.1.0";

    /**
     * The applications preferences.
     */
    private Preferences preferences = Preferences.userRoot().node("/" + appName);

    /**
     * The Main Application Window.
     */
    private ApplicationFrame appFrame = new ApplicationFrame();

    /**
     * Constructs a newly allocated instance of Application.
     */
    public Application()
    {
        // Initialize the main gui window asynchronously
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // With no stored values, the defaults are Frame.NORMAL and visible, so a first run
                // opens an ordinary, shown window.
                int state = preferences.getInt(Prefs.windowStateKey, Frame.NORMAL);
                boolean visible = preferences.getBoolean(Prefs.windowVisibleKey, true);

                // The order of restoring state and visibility differs per platform
                if (SwingUtils.IS_OS_WINDOWS) {
                    appFrame.setExtendedState(state);
                    appFrame.setVisible(visible);
                }
                else if (SwingUtils.IS_OS_LINUX) {
                    // On Linux the frame is shown before the stored state is applied. Any other
                    // platform ignores both stored values and always shows the frame in its
                    // default state.
                    appFrame.setVisible(visible);
                    appFrame.setExtendedState(state);
                }
                else
                    // Platform independent
                    appFrame.setVisible(true);

                // Load the timesheet away from the EDT
                File file = new File(appData);

                // When there is no data file, nothing is loaded, and the wait cursor and status
                // message are never touched.
                if (file.exists()) {
                    SwingUtils.showWaitCursor(appFrame);
                    EventBus.publish(new StatusEvent("Loading data"));

                    try {
                        LoadTimesheetTask task = new LoadTimesheetTask(file);
                        // Worker.post runs the task on another thread while this event-thread call
                        // blocks and keeps dispatching events, so the window still repaints during
                        // the load and the result is used here on the event thread.
                        appFrame.setTimesheet((Timesheet) Worker.post(task));
                    } catch (Exception ex) {
                        // On a load failure the frame keeps its previous timesheet, and control
                        // falls through to clear the status text and the cursor.
                        ExceptionDialog.showDialog(appFrame, ex);
                    }

                    // An empty status is published after both the success path and the
                    // caught-failure path, so the loading message never lingers.
                    EventBus.publish(new StatusEvent(""));
                    SwingUtils.hideWaitCursor(appFrame);
                }
            }
        });

    }

    /**
     * Main Entry point.
     */
    public static void main(String[] args)
    {
        try {
            // Called first in main, ahead of any look-and-feel setup or window creation.
            Lm.verifyLicense("Example Company", "Stopwatch",
                    "YOUR_JIDE_LICENSE_KEY");

            // The program's folder holds the data, backup and licence files
            new File(appHome).mkdirs();

            // Setup some Mac OS X Specific stuff
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", appTitle);
            // These Mac properties are read when the first AWT/Swing components are created, which
            // is why they are set before any look and feel or frame exists.
            System.setProperty("apple.laf.useScreenMenuBar", "true");

            if (SwingUtils.IS_OS_LINUX) {
                PlasticLookAndFeel lookAndFeel = new PlasticLookAndFeel();
                lookAndFeel.setPlasticTheme(new ExperienceBlue());
                UIManager.setLookAndFeel(lookAndFeel);
                // Linux gets the Plastic look and feel with the ExperienceBlue theme. Platforms
                // other than Linux and Windows keep the default look and feel without any
                // extension.
                LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_XERTO);
            }
            else if (SwingUtils.IS_OS_WINDOWS) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
                ((Office2003Painter) Office2003Painter.getInstance()).setColorName("Default");
            }

            WizardStyle.setStyle(0);

            // The constructor only queues the GUI work and returns, so main finishes while the
            // event thread carries on.
            new Application();
        }
        catch (Exception e) {
            // As the exception occurred during startup, we assume it happened
            // prior to the gui actually being initialized.
            e.printStackTrace();
            // The dialog has no parent because the main frame may not exist yet when startup
            // fails.
            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }

}
