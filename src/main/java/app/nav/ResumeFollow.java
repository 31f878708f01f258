package app.nav;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResumeFollow implements Function0<Object> {

    public final RouteNavigator navigator;

    public final boolean suspend;

    public ResumeFollow(RouteNavigator navigator, boolean suspend) {
        this.navigator = navigator;
        this.suspend = suspend;
    }

    @Override
    public final Object invoke() {
        // Long.MAX_VALUE keeps "now < followResumeAt" true in NavigatorFrameTask, so camera moves
        // are held. Resuming stamps the current time and applies any held savedFocusOffset as
        // focusOffsetTarget.
        navigator.followResumeAt = suspend ? Long.MAX_VALUE : System.currentTimeMillis();
        if (!suspend) {
            Double pending = navigator.savedFocusOffset;
            if (pending != null) {
                navigator.savedFocusOffset = null;
                navigator.focusOffsetTarget = pending;
                navigator.startUpdateTask();
            }
        }
        return Unit.INSTANCE;
    }
}
