/*
 * Formats a cost with a DecimalFormat pattern. The pattern comes from the costFormat preference
 * (default #,##0.00) unless the caller passes one.
 */
package stopwatch.util;

import java.text.DecimalFormat;
import java.util.prefs.Preferences;

public class CostTool
{
    private Preferences preferences = Preferences.userRoot().node("/stopwatch");
    private DecimalFormat format = new DecimalFormat();

    public CostTool()
    {
        super();
    }

    public String format(double cost)
    {
        String pattern = preferences.get("option.costFormat", "#,##0.00");
        return format(pattern, cost);
    }

    public String format(String pattern, double cost)
    {
        // Re-patterns the one shared DecimalFormat on every call; for example, 1234.5 with the
        // default pattern gives 1,234.50 in an English locale.
        format.applyPattern(pattern);
        return format.format(cost);
    }
}
