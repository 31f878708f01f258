// Stand-in for Yandex MapKit (not served here): the top collection of a map (Map.getMapObjects()).
package com.yandex.mapkit.map;

public class RootMapObjectCollection extends MapObjectCollection {
    RootMapObjectCollection(Map map) {
        super(map, null);
    }
}
