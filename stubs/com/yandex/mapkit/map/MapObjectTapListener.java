// Stand-in for Yandex MapKit (not served here): told of taps on a map object; true stops the tap there.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
