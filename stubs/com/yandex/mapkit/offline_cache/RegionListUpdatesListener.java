// Stand-in for Yandex MapKit (not served here): told when the region list changes.
package com.yandex.mapkit.offline_cache;

public interface RegionListUpdatesListener {
    void onListUpdated();
}
