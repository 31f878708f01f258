// Stand-in for an obfuscated datatransport transport-runtime internal class (DefaultScheduler critical-section lambda) (not served); holds what its callers give it.
package app.tasks;

public class QueuedTask implements Runnable {
    public final Object scheduler;
    public final Object target;
    public final Object event;
    public final int kind;

    public QueuedTask(Object scheduler, Object target, Object event, int kind) {
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
