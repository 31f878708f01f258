package app.nav;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs sendEvent on the stored map and returns Unit. The result is the same for every
 * kind value.
 */
public final class DeferredMapCall implements Function0<Object> {

    public final int kind;
    public final NavigatorBridge target;
    public final Map map;

    public DeferredMapCall(NavigatorBridge target, Map map, int kind) {
        this.kind = kind;
        this.target = target;
        this.map = map;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                target.sendEvent(map);
                return Unit.INSTANCE;
            case 1:
                target.sendEvent(map);
                return Unit.INSTANCE;
            default:
                target.sendEvent(map);
                return Unit.INSTANCE;
        }
    }
}
