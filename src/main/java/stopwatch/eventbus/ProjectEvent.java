/*
 * An event object that carries one project, set at construction, for event bus subscribers.
 */
package stopwatch.eventbus;

import stopwatch.domain.Project;

public class ProjectEvent
{
    private Project project;

    public ProjectEvent(Project project)
    {
        this.project = project;
    }

    public Project getProject()
    {
        return project;
    }
}
