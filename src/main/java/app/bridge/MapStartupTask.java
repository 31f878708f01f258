/*
 * Action that does one of three map-view jobs chosen by type: a plain marker refresh, an
 * icon-cache eviction followed by a refresh with the flag true, or a delayed re-post of the map's
 * refreshOnZoom task.
 */
package app.bridge;

import android.os.Handler;

import app.map3.IconCache;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class MapStartupTask implements Action {
    public final int type;
    public final YandexMapView map;

    public MapStartupTask(YandexMapView map, int type) {
        this.type = type;
        this.map = map;
    }

    public final Object invoke() {
        YandexMapView map = this.map;
        switch (this.type) {
            case 0:
                YandexMapView.refreshMarkers(map, null, false, null);
                return Unit.INSTANCE;
            case 1:
                try {
                    // Eviction runs before the refresh; an exception from either call is swallowed
                    // and the task still returns Unit.
                    IconCache.evict(CollectionsKt.listOf(new String[]{"service", "loc", "hub", "mappin"}));
                    YandexMapView.refreshMarkers(map, null, true, null);
                    return Unit.INSTANCE;
                } catch (Exception ignored) {
                    return Unit.INSTANCE;
                }
            default:
                // debounce the view refresh
                Handler handler = map.overlayHandler;
                MapViewRefreshTask mapViewRefreshTask = map.refreshOnZoom;

                // Removing the pending run first collapses bursts: calls at 0 ms and 100 ms
                // produce a single run at 250 ms, 150 ms after the last call.
                handler.removeCallbacks(mapViewRefreshTask);
                handler.postDelayed(mapViewRefreshTask, 150L);

                return Unit.INSTANCE;
        }
    }
}
