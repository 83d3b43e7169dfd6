/*
 * Bridges macOS application-menu events, delivered through macify, to the main frame's existing
 * actions, so About, Preferences and Quit in the system menu behave like the frame's own commands.
 * setApplicationFrame must be called before any event arrives, because every active handler
 * dereferences the frame. Open, open-file, print and reopen events are accepted and ignored.
 */
package stopwatch;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.simplericity.macify.eawt.ApplicationEvent;
import org.simplericity.macify.eawt.ApplicationListener;

public class OSXListener implements ApplicationListener {

    /**
     * Stays null until setApplicationFrame is called.
     */
    private ApplicationFrame applicationFrame;

    public void setApplicationFrame(ApplicationFrame applicationFrame)
    {
        this.applicationFrame = applicationFrame;
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handleAbout(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handleAbout(ApplicationEvent applicationEvent)
    {
        Action aboutAction = applicationFrame.getAboutAction();
        // The action is invoked directly with a synthetic event whose source is the frame, id 0
        // and command null, on whichever thread delivered the menu event.
        aboutAction.actionPerformed(new ActionEvent(applicationFrame, 0, null));
        // Marking the event handled tells the platform the application showed its own About box,
        // so the default one is suppressed.
        applicationEvent.setHandled(true);
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handleOpenApplication(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handleOpenApplication(ApplicationEvent applicationEvent)
    {
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handleOpenFile(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handleOpenFile(ApplicationEvent applicationEvent)
    {
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handlePreferences(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handlePreferences(ApplicationEvent applicationEvent)
    {
        Action optionsAction = applicationFrame.getOptionsAction();
        // Unlike handleAbout, this event is not marked as handled after the options action runs.
        optionsAction.actionPerformed(new ActionEvent(applicationFrame, 0, null));
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handlePrintFile(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handlePrintFile(ApplicationEvent applicationEvent)
    {
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handleQuit(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handleQuit(ApplicationEvent applicationEvent)
    {
        Action exitAction = applicationFrame.getExitAction();
        // Quit from the system menu runs the same exit action as the frame's own exit command.
        exitAction.actionPerformed(new ActionEvent(applicationFrame, 0, null));
    }

    /* (non-Javadoc)
     * @see org.simplericity.macify.eawt.ApplicationListener#handleReOpenApplication(org.simplericity.macify.eawt.ApplicationEvent)
     */
    public void handleReOpenApplication(ApplicationEvent applicationEvent)
    {
    }

}
