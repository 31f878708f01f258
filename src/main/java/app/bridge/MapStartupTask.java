package app.bridge;

import android.os.Handler;

import app.map3.IconCache;
import icons.IconCacheCompanion;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MapStartupTask implements Function0 {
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
                YandexMapView.cache(map, null, null, 7);
                return jVar;
            case 1:
                try {
                    IconCacheCompanion iconCache = IconCache.Companion;
                    // These icon keys are evicted before the refresh so that it does not reuse
                    // them.
                    IconCache.evict(m6.j.e(new String[]{"service", "loc", "hub", "mappin"}));
                    YandexMapView.cache(map, null, null, 5);
                    return jVar;
                } catch (Exception ignored) {
                    return jVar;
                }
            default:
                // debounce the view refresh
                Handler handler = map.refreshHandler;
                MapViewRefreshTask mapViewRefreshTask = map.refreshTask;
                MapViewRefreshTask mapViewRefreshTask2 = mapViewRefreshTask;

                // The pending refresh is removed first, so a burst of calls gives one refresh 150
                // ms after the last call.
                handler.removeCallbacks(mapViewRefreshTask);
                map.refreshHandler.postDelayed(mapViewRefreshTask2, 150L);

                return jVar;
        }
    }
}
