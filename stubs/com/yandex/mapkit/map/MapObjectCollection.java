// Stand-in for Yandex MapKit (not served here): a collection that makes placemarks, polylines, circles and
// child collections.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;

public class MapObjectCollection extends BaseMapObjectCollection {
    MapObjectCollection(Map map, BaseMapObjectCollection parent) {
        super(map, parent);
    }

    public PlacemarkMapObject addPlacemark() {
        return add(new PlacemarkMapObject(map, this));
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(map, this);
        placemark.setGeometry(point);
        return add(placemark);
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        PolylineMapObject mapObject = new PolylineMapObject(map, this);
        mapObject.setGeometry(polyline);
        return add(mapObject);
    }

    public CircleMapObject addCircle(Circle circle) {
        CircleMapObject mapObject = new CircleMapObject(map, this);
        mapObject.setGeometry(circle);
        return add(mapObject);
    }

    public MapObjectCollection addCollection() {
        return add(new MapObjectCollection(map, this));
    }

    public ClusterizedPlacemarkCollection addClusterizedPlacemarkCollection(ClusterListener clusterListener) {
        return add(new ClusterizedPlacemarkCollection(map, this, clusterListener));
    }
}
