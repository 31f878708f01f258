// Stand-in for an unidentified library task listener (not served); holds what its callers give it.
package app.tasks;

public interface TaskListener {
    void onTaskResult(int id, app.outcomes.TaskResult result);

    void onTaskEvent(int id, TaskEvent event);
}
