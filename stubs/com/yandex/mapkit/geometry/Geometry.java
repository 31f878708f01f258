// Stand-in for Yandex MapKit (not served here): a geometry union; only the polyline kind is used.
package com.yandex.mapkit.geometry;

public class Geometry {
    private final Polyline polyline;

    private Geometry(Polyline polyline) {
        this.polyline = polyline;
    }

    public static Geometry fromPolyline(Polyline polyline) {
        return new Geometry(polyline);
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
