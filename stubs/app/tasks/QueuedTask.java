// Stand-in for an obfuscated datatransport transport-runtime internal class (DefaultScheduler critical-section lambda) (not served); as a critical section it queues the event for its target in the scheduler's store and hands the event back.
package app.tasks;

import java.util.concurrent.Callable;

public class QueuedTask implements Callable<Object> {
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
    public Object call() {
        ((storage.EventStore) ((scheduling.EventScheduler) scheduler).guard).persist(target, event);
        return event;
    }
}
