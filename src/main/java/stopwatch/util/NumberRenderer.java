/*
 * Table cell renderer that right-aligns values and formats them through a DecimalFormat. Without
 * one given, it uses the locale's default DecimalFormat.
 */
package stopwatch.util;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class NumberRenderer extends DefaultTableCellRenderer
{
    private final DecimalFormat decimalFormat;

    public NumberRenderer()
    {
        this(null);
    }

    public NumberRenderer(DecimalFormat decimalFormat)
    {
        if (decimalFormat == null)
            decimalFormat = new DecimalFormat();

        this.decimalFormat = decimalFormat;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public void setValue(Object value)
    {
        // Null shows as an empty cell; a value that is not a Number makes format throw
        // IllegalArgumentException.
        setText(value == null ? "" : decimalFormat.format(value));
    }
}
