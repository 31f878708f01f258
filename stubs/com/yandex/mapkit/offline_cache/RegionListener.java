// Stand-in for Yandex MapKit (not served here): told of a region's state and progress changes.
package com.yandex.mapkit.offline_cache;

public interface RegionListener {
    void onRegionStateChanged(int regionId);

    void onRegionProgress(int regionId);
}
