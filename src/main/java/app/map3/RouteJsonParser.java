/*
 * Coroutine body that parses a GeoJSON string and hands the callback a route line in the form of
 * the provider set in holder: PolylineOptions for Google or a Polyline for Yandex. Only the
 * coordinates of the first feature's geometry are read. The callback gets null when the features
 * array is empty or when any step throws. invoke runs the whole parse on the calling thread
 * through create.
 */
package app.map3;

import app.bridge.GeoPoint;
import app.config.MapProviderConfig;
import app.provider.MapProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Turns the first GeoJSON feature's coordinates into a polyline for the active map provider.
public final class RouteJsonParser extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Raw GeoJSON text, which must hold a top-level features array.
     */
    public final String json;
    public final Function1 callback;
    /**
     * Its provider is read when parsing runs, so the value at that moment picks the output type.
     */
    public final MapProviderConfig holder;

    public RouteJsonParser(MapProviderConfig holder, String json, Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.holder = holder;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RouteJsonParser(holder, json, callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before any parsing.
        ResultKt.throwOnFailure(obj);
        try {
            JSONArray features = new JSONObject(json).getJSONArray("features");
            // An empty features array yields null rather than an empty line.
            if (features.length() == 0) {
                callback.invoke(null);
            } else {
                // The geometry must hold a flat array of positions, as a LineString does; deeper
                // shapes such as a Polygon fail at getDouble and yield null.
                JSONArray coordinates = features.getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates");
                IntRange indexRange = RangesKt.until(0, coordinates.length());
                // Capacity here is the default 10, because an IntRange is not a Collection; the
                // list grows as needed.
                ArrayList<GeoPoint> geoPoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indexRange, 10));
                IntIterator it = indexRange.iterator();
                while (it.hasNext()) {
                    // Each position needs at least two numbers, and any third value such as
                    // altitude is ignored. Example: [37.62, 55.75] becomes latitude 55.75,
                    // longitude 37.62.
                    JSONArray point = coordinates.getJSONArray(it.nextInt());
                    // GeoJSON stores positions as [longitude, latitude]
                    geoPoints.add(new GeoPoint(point.getDouble(1), point.getDouble(0)));
                }

                MapProvider provider = holder.provider;
                // A null provider throws here, and the default branch throws too; both are caught
                // below, so the callback gets null.
                switch (provider) {
                    case GOOGLE:
                        // For Google the callback receives PolylineOptions filled with LatLng points.
                        PolylineOptions polylineOptions = new PolylineOptions();
                        for (GeoPoint geoPoint : geoPoints) {
                            LatLng latLng = new LatLng(geoPoint.latitude, geoPoint.longitude);
                            polylineOptions.add(latLng);
                        }
                        callback.invoke(polylineOptions);
                        break;
                    case YANDEX:

                        ArrayList<Point> points = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(geoPoints, 10));
                        for (GeoPoint geoPoint : geoPoints) {
                            // The Yandex Point takes latitude first, the same order as LatLng.
                            points.add(new Point(geoPoint.latitude, geoPoint.longitude));
                        }
                        Polyline polyline = new Polyline(points);
                        callback.invoke(polyline);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        } catch (Exception ex) {
            // JSON errors, missing keys and provider failures all end here with null. An exception
            // thrown by the callback itself is caught as well, and the callback is then called a
            // second time with null.
            callback.invoke(null);
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is unused; the parse runs at once instead of being scheduled.
        RouteJsonParser jsonParser = (RouteJsonParser) create(obj, (Continuation) obj2);
        jsonParser.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

}
