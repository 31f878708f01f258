// Stand-in for Yandex MapKit (not served here): an offline region's download state.
package com.yandex.mapkit.offline_cache;

public enum RegionState { AVAILABLE, DOWNLOADING, PAUSED, COMPLETED, OUTDATED, UNSUPPORTED, NEED_UPDATE }
