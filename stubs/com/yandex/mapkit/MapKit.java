// Stand-in for Yandex MapKit (not served here): makes user location layers and holds the offline cache
// manager. There is no location manager: a host sets the user's location on the layer.
package com.yandex.mapkit;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.offline_cache.OfflineCacheManager;
import com.yandex.mapkit.user_location.UserLocationLayer;

public class MapKit {
    private OfflineCacheManager offlineCacheManager;

    MapKit() {
    }

    public UserLocationLayer createUserLocationLayer(MapWindow mapWindow) {
        return new UserLocationLayer(mapWindow);
    }

    public void resetLocationManagerToDefault() {
    }

    public OfflineCacheManager getOfflineCacheManager() {
        if (offlineCacheManager == null) offlineCacheManager = new OfflineCacheManager();
        return offlineCacheManager;
    }

    /**
     * Empty here; MapKit's onStart and onStop resume and pause its work.
     */
    public void onStart() {
    }

    public void onStop() {
    }
}
