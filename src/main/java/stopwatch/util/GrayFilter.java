package stopwatch.util;

/**
 * An image filter that turns an image into a brighter grayscale image.
 */
public class GrayFilter extends javax.swing.GrayFilter
{
    public GrayFilter()
    {
        super(true, 50);
    }
}
