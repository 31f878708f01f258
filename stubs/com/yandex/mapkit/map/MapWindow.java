// Stand-in for Yandex MapKit (not served here): the map's window onto its view. Size comes from the view
// (1080x1920 while the view has no size). Projection: Web-Mercator, 256 px tiles scaled by 2^zoom, the camera
// target at the focus point (the centre unless set), turned by the camera azimuth; tilt is ignored.
package com.yandex.mapkit.map;

import android.view.View;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;

public class MapWindow {
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;
    private static final double EARTH_RADIUS_M = 6378137;
    private static final double MAX_LATITUDE = 85.0511287798;

    private final View view;
    private final Map map;
    private ScreenPoint focusPoint;

    public MapWindow(View view) {
        this.view = view;
        this.map = new Map(this);
    }

    public Map getMap() {
        return map;
    }

    public int width() {
        return hasSize() ? view.getWidth() : DEFAULT_WIDTH;
    }

    public int height() {
        return hasSize() ? view.getHeight() : DEFAULT_HEIGHT;
    }

    private boolean hasSize() {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    public ScreenPoint getFocusPoint() {
        return focusPoint != null ? focusPoint : new ScreenPoint(width() / 2f, height() / 2f);
    }

    /** null puts the focus back at the centre. */
    public void setFocusPoint(ScreenPoint focusPoint) {
        this.focusPoint = focusPoint;
    }

    public ScreenPoint worldToScreen(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.getZoom());
        double dx = (mercatorX(point.getLongitude()) - mercatorX(camera.getTarget().getLongitude())) * size;
        dx -= Math.rint(dx / size) * size; // the copy of the world nearest the camera
        double dy = (mercatorY(point.getLatitude()) - mercatorY(camera.getTarget().getLatitude())) * size;
        double azimuth = Math.toRadians(camera.getAzimuth());
        ScreenPoint focus = getFocusPoint();
        return new ScreenPoint(
                (float) (focus.getX() + dx * Math.cos(azimuth) + dy * Math.sin(azimuth)),
                (float) (focus.getY() - dx * Math.sin(azimuth) + dy * Math.cos(azimuth)));
    }

    public Point screenToWorld(ScreenPoint point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.getZoom());
        ScreenPoint focus = getFocusPoint();
        double rx = point.getX() - focus.getX();
        double ry = point.getY() - focus.getY();
        double azimuth = Math.toRadians(camera.getAzimuth());
        double dx = rx * Math.cos(azimuth) - ry * Math.sin(azimuth);
        double dy = rx * Math.sin(azimuth) + ry * Math.cos(azimuth);
        return new Point(
                latitudeOf(mercatorY(camera.getTarget().getLatitude()) + dy / size),
                longitudeOf(mercatorX(camera.getTarget().getLongitude()) + dx / size));
    }

    double metresToPixels(double metres, double latitude) {
        double metresPerPixel = 2 * Math.PI * EARTH_RADIUS_M * Math.cos(Math.toRadians(latitude)) / worldSize(map.getCameraPosition().getZoom());
        return metres / metresPerPixel;
    }

    static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude to 0..1 across the world. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to 0..1 from the north edge of the world. */
    static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
