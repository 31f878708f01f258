/*
 * Runnable that does one of four map-view jobs chosen by mode: a marker refresh at the map's
 * pending zoom, a refresh with the flag true, a redraw and re-layout of the MapKit view, or
 * attaching an overlay.
 */
package app.bridge;

import com.yandex.mapkit.mapview.MapView;

import app.charging.MapLayerUtilsKt;

public final class MapViewRefreshTask implements Runnable {
    public final int mode;
    public final YandexMapView map;

    public MapViewRefreshTask(YandexMapView map, int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                YandexMapView map = this.map;
                // Read when the task runs, not when it was posted, so a delayed run uses the
                // latest pending zoom.
                int pendingZoom = map.pendingZoom;
                // A negative pendingZoom means nothing is pending, so no refresh is issued.
                if (pendingZoom >= 0) {
                    YandexMapView.refreshMarkers(map, Integer.valueOf(pendingZoom), false, null);
                }
                return;
            case 1:
                YandexMapView target = this.map;
                try {
                    // An Exception here is dropped rather than passed to the caller of run, and
                    // the same holds for mode 2.
                    YandexMapView.refreshMarkers(target, null, true, null);
                } catch (Exception ignored) {

                }
                return;
            case 2:
                YandexMapView owner = this.map;
                try {
                    MapView mapView = owner.mapView;
                    // invalidate requests a redraw and requestLayout a new layout pass; onStart is
                    // called only when the owner is marked stopped.
                    mapView.invalidate();
                    mapView.requestLayout();
                    if (owner.stopped) {
                        mapView.onStart();
                    }
                } catch (Exception ignored) {

                }
                return;
            default:
                MapLayerUtilsKt.attachOverlay(this.map);
        }
    }
}
