// Stand-in for an unidentified library task result (not served); holds what its callers give it.
package app.outcomes;

public class TaskResult {
}
