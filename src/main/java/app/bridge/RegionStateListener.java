/*
 * MapKit region listener that turns progress and state-change callbacks into plugin region events.
 * Each event carries the region id and is tagged "region_progress" or "region_state_changed".
 */
package app.bridge;

import com.yandex.mapkit.offline_cache.RegionListener;

public final class RegionStateListener implements RegionListener {
    public final OfflineCachePlugin controller;

    public RegionStateListener(final OfflineCachePlugin controller) {
        this.controller = controller;
    }

    @Override
    public void onRegionProgress(final int regionId) {
        this.controller.emitRegionEvent(regionId, "region_progress");
    }

    @Override
    public void onRegionStateChanged(final int regionId) {
        this.controller.emitRegionEvent(regionId, "region_state_changed");
    }
}
