/*
 * Maps a zoom level to a pin scale factor from the buckets in GeoSearch.lock.pinSizes, and maps a
 * chosen factor back to its border. Both lookups take the first match in list order.
 */
package app.map3;

import java.util.Iterator;
import java.util.List;

public final class MapScales {
    public static final MapScales INSTANCE = new MapScales();

    /**
     * Uses the regular factor only; true when it is at least 1.0.
     */
    public static boolean isFullScaleAt(int zoom) {
        return scaleForZoom(zoom, false) >= 1.0f;
    }

    // Picks the first bucket whose zoom limit reaches the given zoom, or the last one.
    public static float scaleForZoom(int zoom, boolean premium) {
        // If buckets is empty, last throws NoSuchElementException, so at least one bucket is
        // needed.
        List buckets = GeoSearch.lock.pinSizes.buckets;
        Iterator it = buckets.iterator();
        Object found;
        // Example: zoomMax values 10, 14, 18 and zoom 12 pick the second bucket; zoom 20 matches
        // none and falls back to the last.
        do {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
        } while (((MapPinBucket) found).zoomMax < zoom);
        MapPinBucket bucket = (MapPinBucket) found;
        if (bucket == null) {
            bucket = (MapPinBucket) kotlin.collections.CollectionsKt.last(buckets);
        }

        if (premium) {
            return bucket.premium.factor;
        }
        return bucket.regular.factor;
    }

    /**
     * Checks each bucket's regular factor, then its premium one, within 0.001; returns 0 when none
     * matches.
     */
    public static float sizeForFactor(float selectedFactor) {
        for (MapPinBucket bucket : GeoSearch.lock.pinSizes.buckets) {
            if (Math.abs(bucket.regular.factor - selectedFactor) < 0.001f) {
                return bucket.regular.border;
            }
            MapPinScale premium = bucket.premium;
            if (Math.abs(premium.factor - selectedFactor) < 0.001f) {
                return premium.border;
            }
        }
        return 0.0f;
    }
}
