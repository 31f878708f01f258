/*
 * MapKit region-list listener that forwards each list update to the plugin's emitRegionsUpdate; it
 * keeps no state beyond the plugin reference.
 */
package app.bridge;

import com.yandex.mapkit.offline_cache.RegionListUpdatesListener;

public final class RegionListUpdateListener implements RegionListUpdatesListener {
    public final OfflineCachePlugin controller;

    public RegionListUpdateListener(final OfflineCachePlugin controller) {
        this.controller = controller;
    }

    @Override
    public void onListUpdated() {
        this.controller.emitRegionsUpdate();
    }
}
