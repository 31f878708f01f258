// Stand-in for Yandex MapKit (not served here): a group of nearby placemarks, drawn as one appearance
// placemark at their mean position. Taps on the appearance go to the cluster's tap listeners, then bubble to
// the clusterized collection.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.Collections;
import java.util.List;

public class Cluster {
    private final List<PlacemarkMapObject> placemarks;
    private final PlacemarkMapObject appearance;

    Cluster(ClusterizedPlacemarkCollection owner, List<PlacemarkMapObject> placemarks) {
        this.placemarks = Collections.unmodifiableList(placemarks);
        double latitude = 0;
        double longitude = 0;
        for (PlacemarkMapObject placemark : placemarks) {
            latitude += placemark.getGeometry().getLatitude();
            longitude += placemark.getGeometry().getLongitude();
        }
        appearance = new PlacemarkMapObject(owner.map, owner);
        appearance.setGeometry(new Point(latitude / placemarks.size(), longitude / placemarks.size()));
    }

    public List<PlacemarkMapObject> getPlacemarks() {
        return placemarks;
    }

    public int getSize() {
        return placemarks.size();
    }

    public PlacemarkMapObject getAppearance() {
        return appearance;
    }

    /** A tap on the appearance goes to the listener as a tap on this cluster. */
    public void addClusterTapListener(ClusterTapListener listener) {
        // The lambda keeps the listener alive; MapKit does not retain tap listeners.
        appearance.addTapListener((mapObject, point) -> listener.onClusterTap(this));
    }
}
