/*
 * Right-aligned table cell renderer that formats Long millisecond durations through one shared
 * DurationTool (in the work time format of the preferences) and shows null as an empty cell.
 */
package stopwatch;

import javax.swing.table.DefaultTableCellRenderer;

import stopwatch.util.DurationTool;

public class DurationRenderer extends DefaultTableCellRenderer {
    private static DurationTool durationTool = new DurationTool();

    public DurationRenderer()
    {
        setHorizontalAlignment(RIGHT);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    public void setValue(Object value)
    {
        setText((value == null) ? "" : durationTool.format(((Long) value).longValue()));
    }

}
