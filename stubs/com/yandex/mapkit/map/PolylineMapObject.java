// Stand-in for Yandex MapKit (not served here): a polyline with its stroke settings. Its tap area is 8 px
// (plus half the stroke) around its segments.
package com.yandex.mapkit.map;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;

import java.util.List;

public class PolylineMapObject extends MapObject {
    private static final float HIT_DISTANCE_PX = 8f;

    private Polyline geometry;
    private int strokeColor = 0xFF000000;
    private float strokeWidth = 5f;
    private float dashLength;
    private float gapLength;
    private float dashOffset;

    PolylineMapObject(Map map, BaseMapObjectCollection parent) {
        super(map, parent);
    }

    public Polyline getGeometry() {
        return geometry;
    }

    public void setGeometry(Polyline geometry) {
        this.geometry = geometry;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getDashLength() {
        return dashLength;
    }

    public void setDashLength(float dashLength) {
        this.dashLength = dashLength;
    }

    public float getGapLength() {
        return gapLength;
    }

    public void setGapLength(float gapLength) {
        this.gapLength = gapLength;
    }

    public float getDashOffset() {
        return dashOffset;
    }

    public void setDashOffset(float dashOffset) {
        this.dashOffset = dashOffset;
    }

    @Override
    boolean hits(ScreenPoint point) {
        List<Point> points = geometry.getPoints();
        // With the default width of 5 the reach is 10.5 px. Each pair of neighbouring vertices is
        // measured in screen pixels under the current camera, so a polyline with fewer than two
        // points never hits.
        float reach = HIT_DISTANCE_PX + strokeWidth / 2f;
        for (int i = 0; i + 1 < points.size(); i++) {
            ScreenPoint a = map.window.worldToScreen(points.get(i));
            ScreenPoint b = map.window.worldToScreen(points.get(i + 1));
            if (distanceToSegment(point, a, b) <= reach) return true;
        }
        return false;
    }

    private static double distanceToSegment(ScreenPoint p, ScreenPoint a, ScreenPoint b) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double lengthSquared = dx * dx + dy * dy;
        // The projection onto the segment is clamped to its ends, and a zero-length segment
        // measures from a. For a=(0,0), b=(10,0) and p=(15,3), t is 1.5, clamped to 1, giving
        // about 5.83.
        double t = lengthSquared == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.getX() - (a.getX() + t * dx), p.getY() - (a.getY() + t * dy));
    }

    /** The middle vertex. */
    @Override
    Point position() {
        List<Point> points = geometry.getPoints();
        return points.isEmpty() ? null : points.get(points.size() / 2);
    }

    @Override
    String line() {
        List<Point> points = geometry.getPoints();
        String shape = points.isEmpty() ? "no points" : points.size() + " points from " + points.get(0) + " to " + points.get(points.size() - 1);
        return "PolylineMapObject of " + shape + String.format(" color=#%08X", strokeColor) + " width=" + strokeWidth
                + " dash=" + dashLength + "/" + gapLength + "/" + dashOffset + state();
    }
}
