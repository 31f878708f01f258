// Stand-in for Yandex MapKit (not served here): passed to MapLoadedListener; nothing is loaded, so it holds nothing.
package com.yandex.mapkit.map;

public class MapLoadStatistics {
}
