// Stand-in for Yandex MapKit (not served here): a circle (the user location accuracy circle). Its tap area
// is its inside.
package com.yandex.mapkit.map;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;

public class CircleMapObject extends MapObject {
    private Circle geometry;

    CircleMapObject(Map map, BaseMapObjectCollection parent) {
        super(map, parent);
    }

    public Circle getGeometry() {
        return geometry;
    }

    public void setGeometry(Circle geometry) {
        this.geometry = geometry;
    }

    @Override
    boolean hits(ScreenPoint point) {
        ScreenPoint center = map.window.worldToScreen(geometry.getCenter());
        double radius = map.window.metresToPixels(geometry.getRadius(), geometry.getCenter().getLatitude());
        return Math.hypot(point.getX() - center.getX(), point.getY() - center.getY()) <= radius;
    }

    @Override
    Point position() {
        return geometry.getCenter();
    }

    @Override
    String line() {
        return "CircleMapObject at " + geometry.getCenter() + " radius=" + geometry.getRadius() + "m" + state();
    }
}
