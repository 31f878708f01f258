package app.nav;

import app.core.Badge;
import app.functions.MainAction;

public final class ZoomUpdate implements MainAction {

    public final RouteNavigator navigator;
    public final double value;

    public ZoomUpdate(RouteNavigator navigator, double value) {
        this.navigator = navigator;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // The result becomes the target for cameraTilt. NavigatorTask2 kind 0 eases cameraZoom
        // toward it frame by frame.
        double clamped = com.google.android.gms.internal.auth.m_2.a(value, 0.0, 0.85);
        RouteNavigator navigator = this.navigator;
        navigator.cameraTilt = clamped;
        navigator.scheduleUpdate();
        return Badge.INSTANCE;
    }
}
