/*
 * Adapts a Kotlin no-argument function to a Runnable. Every mode invokes the task the same way and
 * discards its return value, so mode does not change behaviour.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

public final class ModeTaskRunner implements Runnable {
    public final int mode;
    public final Function0 task;

    public ModeTaskRunner(int mode, Function0 task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                task.invoke();
                return;
            case 1:
                task.invoke();
                return;
            case 2:
                task.invoke();
                return;
            default:
                task.invoke();
                return;
        }
    }
}
