// Stand-in for Yandex MapKit (not served here): the map's view, a FrameLayout that draws nothing. It owns the
// MapWindow (and so the Map); onStart/onStop have nothing to start or stop.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

public class MapView extends FrameLayout {
    private final MapWindow mapWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapWindow = new MapWindow(this);
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    public Map getMap() {
        return mapWindow.getMap();
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
