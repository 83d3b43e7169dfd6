/*
 * Right-aligned table cell renderer that formats Date values with the time format pattern
 * (Prefs.timeFormatDefault until setPattern is called) and shows null as an empty cell.
 */
package stopwatch;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class TimeRenderer extends DefaultTableCellRenderer {
    private SimpleDateFormat timeFormat = new SimpleDateFormat(Prefs.timeFormatDefault);

    public TimeRenderer()
    {
        setHorizontalAlignment(RIGHT);
    }

    public void setPattern(String pattern)
    {
        timeFormat.applyPattern(pattern);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    public void setValue(Object value)
    {
        setText((value == null) ? "" : timeFormat.format((Date) value));
    }

}
