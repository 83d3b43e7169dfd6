package stopwatch.eventbus;

/**
 * Event used to inform others of a possibly changed license. Clients can
 * use {@link stopwatch.util.LicenseUtils#getProperties()} to get the
 * current license properties.
 *
 */
public class LicenseEvent
{
}
