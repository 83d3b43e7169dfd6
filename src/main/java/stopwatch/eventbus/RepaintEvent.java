package stopwatch.eventbus;

/**
 * Event used to tell views to repaint.
 *
 */
public class RepaintEvent
{
}
