/*
 * Flutter EventChannel stream handler that links a Dart subscription to the offline cache plugin.
 * onListen stores the sink and schedules listener registration, and onCancel schedules removal;
 * both go through the plugin's runOnMainThread.
 */
package app.bridge;

import io.flutter.plugin.common.EventChannel;

public final class OfflineEventSink implements EventChannel.StreamHandler {
    public final OfflineCachePlugin controller;

    public OfflineEventSink(final OfflineCachePlugin controller) {
        this.controller = controller;
    }

    @Override
    public final void onListen(final Object arguments, final EventChannel.EventSink eventSink) {
        OfflineCachePlugin controller = this.controller;
        // Stored before scheduling, so the sink is already set when the listen task runs.
        controller.eventSink = eventSink;
        controller.runOnMainThread(new OfflineCacheTask(controller, 1));
    }

    @Override
    public final void onCancel(final Object arguments) {
        OfflineCachePlugin controller = this.controller;
        controller.runOnMainThread(new OfflineCacheTask(controller, 2));
    }
}
