package app.nav;

import app.core.Badge;
import app.functions.MainAction;

public final class ResumeFollow implements MainAction {

    public final RouteNavigator navigator;

    public final boolean suspend;

    public ResumeFollow(RouteNavigator navigator, boolean suspend) {
        this.navigator = navigator;
        this.suspend = suspend;
    }

    @Override
    public final Object invoke() {
        RouteNavigator navigator = this.navigator;
        boolean suspend = this.suspend;

        // Long.MAX_VALUE keeps "now < lastRouteUpdate" true in NavigatorTask2, so camera moves are
        // held. Resuming stamps the current time and applies any held targetSpeed as cameraTilt.
        navigator.lastRouteUpdate = suspend ? Long.MAX_VALUE : System.currentTimeMillis();
        if (!suspend) {
            Double pending = navigator.targetSpeed;
            if (pending != null) {
                navigator.targetSpeed = null;
                navigator.cameraTilt = pending;
                navigator.scheduleUpdate();
            }
        }
        return Badge.INSTANCE;
    }
}
