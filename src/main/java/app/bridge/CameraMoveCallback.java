/*
 * MapKit camera callback that, when a camera move ends, calls YandexMapView.refreshMarkers(map,
 * null, false, null).
 */
package app.bridge;

import com.yandex.mapkit.map.Map;

public final class CameraMoveCallback implements Map.CameraCallback {
    public final int mode;
    public final YandexMapView map;

    public CameraMoveCallback(YandexMapView map, int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public final void onMoveFinished(final boolean completed) {
        // The completed flag and mode are both ignored: every branch issues the same refresh, even
        // for a move that did not complete.
        switch (mode) {
            case 0:
                YandexMapView.refreshMarkers(map, null, false, null);
                return;
            default:
                YandexMapView.refreshMarkers(map, null, false, null);
                return;
        }
    }
}
