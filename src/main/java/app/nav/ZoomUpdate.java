/*
 * Clamps a requested focus offset to [0, 0.85], so 1.2 becomes 0.85 and -0.1 becomes 0. It stores
 * the result as the navigator's focusOffsetTarget and then starts the update task that moves the
 * offset toward it.
 */
package app.nav;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ZoomUpdate implements Function0<Object> {

    public final RouteNavigator navigator;
    public final double value;

    public ZoomUpdate(RouteNavigator navigator, double value) {
        this.navigator = navigator;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // The result becomes focusOffsetTarget. NavigatorFrameTask kind 0 eases focusOffset toward
        // it frame by frame.
        double clamped = kotlin.ranges.RangesKt.coerceIn(value, 0.0, 0.85);
        navigator.focusOffsetTarget = clamped;
        navigator.startUpdateTask();
        return Unit.INSTANCE;
    }
}
