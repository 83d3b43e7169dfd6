/*
 * Loads PNG icons by file name from the classpath beside this class and keeps each loaded
 * ImageIcon in a static map. Later requests for the same name return the cached object.
 */
package stopwatch.icons;

import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Loads icons from this package and caches them by name.
 */
public class IconResources
{
    /**
     * Values are file names resolved relative to this package.
     */
    public static final String CLOCK_ADD_24	= "clock_add_24.png";
    public static final String DISK_BLUE_24 = "disk_blue_24.png";
    public static final String FOLDER_ADD_24 = "folder_add_24.png";
    public static final String MEDIA_PLAY_GREEN_24 = "media_play_green_24.png";
    public static final String MEDIA_STOP_RED_24 = "media_stop_red_24.png";
    public static final String NOTEBOOK_ADD_24 = "notebook_add_24.png";
    public static final String STOPWATCH_16	= "stopwatch_16.png";
    public static final String STOPWATCH_48	= "stopwatch_48.png";
    public static final String STOPWATCH_128 = "stopwatch_128.png";
    public static final String STOPWATCH_RUN_16	= "stopwatch_run_16.png";

    private static HashMap map = new HashMap();
    /**
     * Exists only to supply a Class for the resource lookup, so names resolve against this
     * package.
     */
    private static IconResources instance = new IconResources();

    protected IconResources()
    {
    }

    public static Icon getIcon(String iconName)
    {
        Icon icon = (ImageIcon)map.get(iconName);
        synchronized (map)
        {
            if (icon == null)
            {
                try
                {
                    // For a missing file getResource gives null and the ImageIcon constructor
                    // throws. The catch shows the message in a dialog, caches nothing and lets the
                    // method return null.
                    icon = new ImageIcon(instance.getClass().getResource(iconName));
                    map.put(iconName, icon);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        return icon;
    }
}
