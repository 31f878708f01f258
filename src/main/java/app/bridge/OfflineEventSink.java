package app.bridge;

public final class OfflineEventSink implements W5.h_2 {
    public final OfflineCachePlugin controller;

    public OfflineEventSink(final OfflineCachePlugin controller) {
        this.controller = controller;
    }

    @Override
    public final void s(final Object o, final W5.g_2 eventSink) {
        OfflineCachePlugin controller = this.controller;
        controller.eventSink = eventSink;
        controller.runOnMainThread(new OfflineCacheTask(controller, 1));
    }

    @Override
    public final void g() {
        // Cancel keeps the sink until the posted task runs.
        OfflineCachePlugin controller = this.controller;
        controller.runOnMainThread(new OfflineCacheTask(controller, 2));
    }
}
