// Stand-in for Yandex MapKit (not served here): the base of every map object. Keeps validity, user data,
// z-index, visibility, the draggable flag and tap listeners (held strongly), and the package-private hooks
// Map uses to hit-test, tap and describe objects.
package com.yandex.mapkit.map;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapObject {
    private static int created;

    final Map map;
    /** Creation order: among equal z-indexes, later objects lie on top. */
    final int order = ++created;
    private final BaseMapObjectCollection parent;
    private final List<MapObjectTapListener> tapListeners = new ArrayList<>();
    private boolean valid = true;
    private Object userData;
    private float zIndex;
    private boolean visible = true;
    private boolean draggable;

    MapObject(Map map, BaseMapObjectCollection parent) {
        this.map = map;
        this.parent = parent;
    }

    public BaseMapObjectCollection getParent() {
        return parent;
    }

    public boolean isValid() {
        return valid;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void addTapListener(MapObjectTapListener listener) {
        if (!tapListeners.contains(listener)) tapListeners.add(listener);
    }

    public void removeTapListener(MapObjectTapListener listener) {
        tapListeners.remove(listener);
    }

    void invalidate() {
        valid = false;
    }

    /** Adds what is drawn for this object, in drawing order; hidden objects add nothing. */
    void collectDrawn(List<MapObject> out) {
        if (visible) out.add(this);
    }

    boolean hits(ScreenPoint point) {
        return false;
    }

    /** The world point a direct tap on this object reports, or null when it has none. */
    Point position() {
        return null;
    }

    void onZoomChanged() {
    }

    /** Gives the tap on target to this object's listeners, then to its parents', until one returns true. */
    boolean deliverTap(MapObject target, Point point) {
        for (MapObjectTapListener listener : new ArrayList<>(tapListeners)) {
            if (listener.onMapObjectTap(target, point)) return true;
        }
        return parent != null && parent.deliverTap(target, point);
    }

    void describe(List<String> out, String indent) {
        out.add(indent + line());
    }

    String line() {
        return getClass().getSimpleName() + state();
    }

    String state() {
        return " z=" + zIndex + (visible ? " visible" : " hidden") + (draggable ? " draggable" : "") + " data=" + userData;
    }
}
