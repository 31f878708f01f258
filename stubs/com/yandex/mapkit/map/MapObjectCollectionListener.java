// Stand-in for Yandex MapKit (not served here): told when objects join or leave a collection.
package com.yandex.mapkit.map;

public interface MapObjectCollectionListener {
    void onMapObjectAdded(MapObject mapObject);

    void onMapObjectRemoved(MapObject mapObject);
}
