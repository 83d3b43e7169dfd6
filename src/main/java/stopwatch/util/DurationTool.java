/*
 * Turns a millisecond count into hours, minutes and seconds text in one of three layouts. The
 * layout is chosen by a pattern, read from the durationFormat preference unless the caller passes
 * one.
 */
package stopwatch.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

public class DurationTool
{
    private Preferences preferences = Preferences.userRoot().node("/stopwatch");
    private NumberFormat numberFormat = new DecimalFormat("00");

    public DurationTool()
    {
        super();
    }

    public String format(long millisecs)
    {
        String pattern = preferences.get("option.durationFormat", "h:mm:ss");
        return format(pattern, millisecs);
    }

    public String format(String pattern, long millisecs)
    {
        // Truncates at every step: 5,430,999 ms is 5430 s, which is 1 h, 30 min and 30 s, printed
        // as 1:30:30 under h:mm:ss.
        long secs = millisecs / 1000;
        long hrs = secs / 3600;
        secs -= (hrs * 3600);
        long mins = secs / 60;
        secs -= (mins * 60);

        // Any pattern other than h or h:mm, including unknown ones, gets the full h:mm:ss layout;
        // hours are neither padded nor wrapped at 24.
        if (pattern.equals("h"))
            return String.valueOf(hrs);

        else if (pattern.equals("h:mm"))
            return hrs + ":" + numberFormat.format(mins);

        else
            return hrs + ":" + numberFormat.format(mins) + ":" + numberFormat.format(secs);
    }
}
