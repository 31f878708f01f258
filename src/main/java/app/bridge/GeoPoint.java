/*
 * Immutable latitude/longitude pair that converts to a MapKit Point for the map, and to a two-key
 * map ("latitude", "longitude") of boxed doubles for map-based callers.
 */
package app.bridge;

import com.yandex.mapkit.geometry.Point;

import java.util.Map;

import kotlin.Pair;

public final class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final Point toPoint() {
        return new Point(this.latitude, this.longitude);
    }

    public final Map toMap() {
        return kotlin.collections.MapsKt.mapOf(new Pair[]{
            new Pair<>("latitude", this.latitude),
            new Pair<>("longitude", this.longitude)
        });
    }
}
