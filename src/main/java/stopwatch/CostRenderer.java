/*
 * Right-aligned table cell renderer that formats Double cost values through one shared CostTool
 * and shows null as an empty cell.
 */
package stopwatch;

import javax.swing.table.DefaultTableCellRenderer;

import stopwatch.util.CostTool;

public class CostRenderer extends DefaultTableCellRenderer {
    private static CostTool costTool = new CostTool();

    public CostRenderer()
    {
        setHorizontalAlignment(RIGHT);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    public void setValue(Object value)
    {
        // Any non-null value must be a Double, otherwise the cast throws ClassCastException.
        setText((value == null) ? "" : costTool.format(((Double) value).doubleValue()));
    }

}
