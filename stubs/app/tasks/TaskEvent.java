// Stand-in for an unidentified library task event (not served); holds what its callers give it.
package app.tasks;

public class TaskEvent {
}
