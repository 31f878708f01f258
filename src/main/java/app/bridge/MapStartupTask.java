package app.bridge;

import android.os.Handler;

import app.map3.IconCache;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class MapStartupTask implements Action {
    public final int type;
    public final YandexMapView map;

    public MapStartupTask(YandexMapView map, int type) {
        this.type = type;
        this.map = map;
    }

    public final Object invoke() {
        Unit jVar = Unit.INSTANCE;
        YandexMapView map = this.map;
        switch (this.type) {
            case 0:
                YandexMapView.refreshMarkers(map, null, false, null);
                return jVar;
            case 1:
                try {
                    IconCache iconCache = IconCache.INSTANCE;
                    // These icon keys are evicted before the refresh so that it does not reuse
                    // them.
                    IconCache.evict(CollectionsKt.listOf(new String[]{"service", "loc", "hub", "mappin"}));
                    YandexMapView.refreshMarkers(map, null, true, null);
                    return jVar;
                } catch (Exception ignored) {
                    return jVar;
                }
            default:
                // debounce the view refresh
                Handler handler = map.overlayHandler;
                MapViewRefreshTask mapViewRefreshTask = map.refreshOnZoom;
                MapViewRefreshTask mapViewRefreshTask2 = mapViewRefreshTask;

                // The pending refresh is removed first, so a burst of calls gives one refresh 150
                // ms after the last call.
                handler.removeCallbacks(mapViewRefreshTask);
                map.overlayHandler.postDelayed(mapViewRefreshTask2, 150L);

                return jVar;
        }
    }
}
