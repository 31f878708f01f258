// Stand-in for an obfuscated play-services-tasks Tasks.await (not served); holds what its callers give it.
package support;

public class TaskAwaiter {
    /**
     * Returns the task itself without waiting, but Tasks.await blocks until the task finishes and
     * returns its result.
     */
    public static Object await(Object task) {
        return task;
    }
}
