// Stand-in for Yandex MapKit (not served here): a collection of map objects. Removing or clearing makes the
// objects (and everything under them) invalid and tells the collection listeners.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public class BaseMapObjectCollection extends MapObject {
    final List<MapObject> children = new ArrayList<>();
    private final List<MapObjectCollectionListener> listeners = new ArrayList<>();

    BaseMapObjectCollection(Map map, BaseMapObjectCollection parent) {
        super(map, parent);
    }

    /**
     * Holds listeners strongly; MapKit does not retain them, so callers must keep a reference.
     */
    public void addListener(MapObjectCollectionListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void remove(MapObject mapObject) {
        if (!children.remove(mapObject)) return;
        mapObject.invalidate();
        for (MapObjectCollectionListener listener : new ArrayList<>(listeners)) listener.onMapObjectRemoved(mapObject);
    }

    public void clear() {
        List<MapObject> removed = new ArrayList<>(children);
        children.clear();
        for (MapObject mapObject : removed) {
            mapObject.invalidate();
            for (MapObjectCollectionListener listener : new ArrayList<>(listeners)) listener.onMapObjectRemoved(mapObject);
        }
    }

    <T extends MapObject> T add(T mapObject) {
        children.add(mapObject);
        for (MapObjectCollectionListener listener : new ArrayList<>(listeners)) listener.onMapObjectAdded(mapObject);
        return mapObject;
    }

    @Override
    void invalidate() {
        super.invalidate();
        for (MapObject child : children) child.invalidate();
        children.clear();
    }

    @Override
    void collectDrawn(List<MapObject> out) {
        if (!isVisible()) return;
        for (MapObject child : children) child.collectDrawn(out);
    }

    @Override
    void onZoomChanged() {
        for (MapObject child : new ArrayList<>(children)) child.onZoomChanged();
    }

    @Override
    void describe(List<String> out, String indent) {
        super.describe(out, indent);
        for (MapObject child : children) child.describe(out, indent + "  ");
    }

    @Override
    String line() {
        return getClass().getSimpleName() + " of " + children.size() + state();
    }
}
