/*
 * Event that carries the Task it concerns, read back through getTask.
 */
package stopwatch.eventbus;

import stopwatch.domain.Task;

public class TaskEvent
{
    private Task task;

    public TaskEvent(Task task)
    {
        this.task = task;
    }

    public Task getTask()
    {
        return task;
    }
}
