// Stand-in for Yandex MapKit (not served here): the map's state. Keeps the camera (moves apply at once, tell
// the camera listeners with APPLICATION and finished=true, then the move callback), the visible region from
// the window's projection, listeners (held strongly), map objects, style, night mode and gesture flags. The
// map counts as loaded on the first main-looper turn after it is made. For a host playing the user:
// tap/longTap at a screen point, tapObject, describe, and getLayerObjects (objects of layers such as the
// user location, kept apart from getMapObjects() as in MapKit).
package com.yandex.mapkit.map;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private static final float MAX_ZOOM = 21f;

    final MapWindow window;
    private final RootMapObjectCollection mapObjects = new RootMapObjectCollection(this);
    private final MapObjectCollection layerObjects = new MapObjectCollection(this, null);
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<InputListener> inputListeners = new ArrayList<>();
    private MapLoadedListener mapLoadedListener;
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);
    private String mapStyle;
    private boolean nightModeEnabled;
    private boolean fastTapEnabled;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    Map(MapWindow window) {
        this.window = window;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mapLoadedListener != null) mapLoadedListener.onMapLoaded(new MapLoadStatistics());
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void move(CameraPosition position) {
        move(position, null, null);
    }

    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        boolean zoomChanged = position.getZoom() != cameraPosition.getZoom();
        cameraPosition = position;
        if (zoomChanged) mapObjects.onZoomChanged();
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true);
        }
        if (callback != null) callback.onMoveFinished(true);
    }

    public VisibleRegion getVisibleRegion() {
        float width = window.width();
        float height = window.height();
        return new VisibleRegion(
                window.screenToWorld(new ScreenPoint(0, 0)),
                window.screenToWorld(new ScreenPoint(width, 0)),
                window.screenToWorld(new ScreenPoint(0, height)),
                window.screenToWorld(new ScreenPoint(width, height)));
    }

    /** The north-up, untilted camera that fits the geometry's bounds into the rect. */
    public CameraPosition cameraPosition(Geometry geometry, ScreenRect rect) {
        List<Point> points = geometry.getPolyline().getPoints();
        if (points.isEmpty()) return cameraPosition;
        double minX = 1, maxX = 0, minY = 1, maxY = 0;
        for (Point point : points) {
            double x = MapWindow.mercatorX(point.getLongitude());
            double y = MapWindow.mercatorY(point.getLatitude());
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double rectWidth = rect.getBottomRight().getX() - rect.getTopLeft().getX();
        double rectHeight = rect.getBottomRight().getY() - rect.getTopLeft().getY();
        double fit = Math.min(rectWidth / ((maxX - minX) * 256), rectHeight / ((maxY - minY) * 256));
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        double size = MapWindow.worldSize(zoom);
        ScreenPoint focus = window.getFocusPoint();
        double offsetX = (rect.getTopLeft().getX() + rect.getBottomRight().getX()) / 2 - focus.getX();
        double offsetY = (rect.getTopLeft().getY() + rect.getBottomRight().getY()) / 2 - focus.getY();
        Point target = new Point(
                MapWindow.latitudeOf((minY + maxY) / 2 - offsetY / size),
                MapWindow.longitudeOf((minX + maxX) / 2 - offsetX / size));
        return new CameraPosition(target, zoom, 0f, 0f);
    }

    public void addCameraListener(CameraListener listener) {
        if (!cameraListeners.contains(listener)) cameraListeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        cameraListeners.remove(listener);
    }

    public void addInputListener(InputListener listener) {
        if (!inputListeners.contains(listener)) inputListeners.add(listener);
    }

    public void removeInputListener(InputListener listener) {
        inputListeners.remove(listener);
    }

    public void setMapLoadedListener(MapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public RootMapObjectCollection getMapObjects() {
        return mapObjects;
    }

    /** Stand-in: where layers (the user location) keep their objects; listed by describe(), never hit by tap(). */
    public MapObjectCollection getLayerObjects() {
        return layerObjects;
    }

    /**
     * Any non-null string is kept and reported as applied, whereas MapKit parses the JSON style
     * and returns false when it cannot be parsed.
     */
    public boolean setMapStyle(String style) {
        if (style == null) return false;
        mapStyle = style;
        return true;
    }

    public boolean isNightModeEnabled() {
        return nightModeEnabled;
    }

    public void setNightModeEnabled(boolean enabled) {
        nightModeEnabled = enabled;
    }

    public boolean isFastTapEnabled() {
        return fastTapEnabled;
    }

    public void setFastTapEnabled(boolean enabled) {
        fastTapEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    /**
     * Stand-in: the user taps the map at a screen point. The topmost drawn object there (highest z-index,
     * then latest made) gets the tap, bubbling to its parent collections; when none returns true, the input
     * listeners get onMapTap. Returns whether a map object handled it.
     */
    public boolean tap(ScreenPoint point) {
        List<MapObject> drawn = new ArrayList<>();
        mapObjects.collectDrawn(drawn);
        MapObject top = null;
        for (MapObject candidate : drawn) {
            if (!candidate.hits(point)) continue;
            if (top == null || candidate.getZIndex() > top.getZIndex()
                    || (candidate.getZIndex() == top.getZIndex() && candidate.order > top.order)) {
                top = candidate;
            }
        }
        Point world = window.screenToWorld(point);
        if (top != null && top.deliverTap(top, world)) return true;
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapTap(this, world);
        return false;
    }

    /** Stand-in: the user long-taps the map at a screen point; MapKit gives long taps to the input listeners only. */
    public void longTap(ScreenPoint point) {
        Point world = window.screenToWorld(point);
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapLongTap(this, world);
    }

    /**
     * Stand-in: the user taps this object wherever it lies, at its point (a polyline's middle vertex). As with
     * tap, an unhandled tap reaches the input listeners. Returns false, calling nothing, for a removed object.
     */
    public boolean tapObject(MapObject mapObject) {
        if (!mapObject.isValid()) return false;
        Point world = mapObject.position() != null ? mapObject.position() : cameraPosition.getTarget();
        if (mapObject.deliverTap(mapObject, world)) return true;
        for (InputListener listener : new ArrayList<>(inputListeners)) listener.onMapTap(this, world);
        return false;
    }

    /** Stand-in: the camera, window, settings and every object depth-first, one per line. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("camera " + cameraPosition);
        out.add("window " + window.width() + "x" + window.height() + " focus=" + window.getFocusPoint());
        out.add("style=" + (mapStyle == null ? "default" : mapStyle.length() + " chars") + " night=" + nightModeEnabled
                + " fastTap=" + fastTapEnabled + " tilt=" + tiltGesturesEnabled + " rotate=" + rotateGesturesEnabled);
        out.add("map objects:");
        mapObjects.describe(out, "  ");
        out.add("layer objects:");
        layerObjects.describe(out, "  ");
        return out;
    }
}
