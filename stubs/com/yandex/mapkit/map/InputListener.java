// Stand-in for Yandex MapKit (not served here): told of taps no map object handled.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface InputListener {
    void onMapTap(Map map, Point point);

    void onMapLongTap(Map map, Point point);
}
