package stopwatch.eventbus;

import javax.swing.event.ChangeEvent;

/**
 * Allows listeners to set status messages, for example in views which will
 * result in messages being displayed in the main window status bar.
 *
 */
public class StatusEvent extends ChangeEvent
{
    public StatusEvent(String status)
    {
        super(status);
    }

    public String getStatus()
    {
        return (String)getSource();
    }
}
