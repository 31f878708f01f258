/*
 * Wraps a map event so it can be passed to code expecting a Kotlin no-argument function; invoking
 * it forwards the stored map to the plugin's sendEvent and returns Unit.
 */
package app.bridge;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CacheMapTask implements Function0 {
    public final int type;
    public final OfflineCachePlugin controller;
    public final Object data;

    public CacheMapTask(OfflineCachePlugin controller, Map data, int type) {
        this.type = type;
        this.controller = controller;
        this.data = data;
    }

    public final Object invoke() {
        // Both branches do the same thing, so type has no effect on what invoke does.
        switch (this.type) {
            case 0:
                controller.sendEvent((Map) data);
                return Unit.INSTANCE;
            default:
                controller.sendEvent((Map) data);
                return Unit.INSTANCE;
        }
    }
}
