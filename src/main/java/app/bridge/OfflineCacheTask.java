/*
 * Drives the OfflineCachePlugin's listener lifecycle against MapKit's OfflineCacheManager. The
 * plugin's active flag records whether the region-list, region and error listeners are registered,
 * so adding and removing happen only on a change of that flag. eventSink is cleared whenever
 * listening ends. Every branch returns Unit so the task fits Kotlin's Function0.
 */
package app.bridge;

import android.util.Log;

import com.yandex.mapkit.offline_cache.OfflineCacheManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OfflineCacheTask implements Function0 {
    public final OfflineCachePlugin controller;
    public final int type;

    public OfflineCacheTask(OfflineCachePlugin controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    // 0: dispose, 1: start listening, otherwise: stop listening
    public final Object invoke() {
        OfflineCachePlugin controller = this.controller;
        switch (this.type) {
            case 0:
                try {
                    OfflineCacheManager offlineCacheManager = OfflineCachePlugin.getManager();
                    // Listeners are removed only if active says they were added; a null manager
                    // skips removal but still resets state below.
                    if (offlineCacheManager != null && controller.active) {
                        offlineCacheManager.removeRegionListUpdatesListener(controller.regionListener);
                        offlineCacheManager.removeRegionListener(controller.stateListener);
                        offlineCacheManager.removeErrorListener(controller.errorListener);
                    }

                } catch (Throwable e) {

                    // If logging itself throws, state is reset before rethrowing, so dispose
                    // leaves active false and eventSink null on every exit.
                    try {
                        Log.e("OfflineCache", "dispose: failed to remove listeners", e);
                    } catch (Throwable th) {

                        controller.active = false;
                        controller.eventSink = null;
                        throw th;
                    }

                }
                controller.active = false;
                controller.eventSink = null;
                return Unit.INSTANCE;
            case 1:
                try {
                    final OfflineCacheManager manager = OfflineCachePlugin.getManager();
                    if (manager == null) {
                        // With no manager nothing is registered and active stays false, so a later
                        // listen tries registration again.
                        controller.reportError("MapKit/OfflineCacheManager not available");

                    } else {
                        // Stops the same listeners from being added twice when a listen arrives
                        // while already active.
                        if (!controller.active) {
                            manager.addRegionListUpdatesListener(controller.regionListener);
                            manager.addRegionListener(controller.stateListener);
                            manager.addErrorListener(controller.errorListener);
                            controller.active = true;
                        }
                        // Emitted on every listen, even when already active, so each new
                        // subscriber gets an update straight away.
                        controller.emitRegionsUpdate();
                    }
                } catch (Throwable e) {
                    Log.e("OfflineCache", "onListen failed", e);
                    // An error is reported with the exception's message instead of leaving the
                    // task.
                    controller.reportError("onListen failed: " + e.getMessage());

                }
                return Unit.INSTANCE;
            default:
                try {
                    final OfflineCacheManager manager = OfflineCachePlugin.getManager();
                    if (manager != null && controller.active) {
                        manager.removeRegionListUpdatesListener(controller.regionListener);
                        manager.removeRegionListener(controller.stateListener);
                        manager.removeErrorListener(controller.errorListener);
                        controller.active = false;
                    }
                } catch (Throwable e) {
                    try {
                        Log.e("OfflineCache", "onCancel failed", e);

                    } finally {

                        // The finally clears eventSink even if logging throws; the normal path
                        // clears it again below.
                        controller.eventSink = null;
                    }
                }
                controller.eventSink = null;
                return Unit.INSTANCE;
        }
    }
}
