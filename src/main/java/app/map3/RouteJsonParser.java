package app.map3;

import app.bridge.GeoPoint;
import app.config.MapProviderConfig;
import app.provider.MapProvider;

import com.google.android.gms.maps.model.LatLng;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;

import app.charging.P7;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

// Turns the first GeoJSON feature's coordinates into a polyline for the active map provider.
public final class RouteJsonParser extends r6.h_2 implements y6.p_2 {

    public final String json;
    public final y6.l_2 callback;
    public final MapProviderConfig holder;

    public RouteJsonParser(MapProviderConfig holder, String str, y6.l_2 function1, p6.c_2 continuation) {
        super(2, continuation);
        this.holder = holder;
        this.json = str;
        this.callback = function1;
    }

    @Override
    public final p6.c_2 f(Object obj, p6.c_2 continuation) {
        return new RouteJsonParser(holder, json, callback, continuation);
    }

    @Override
    public final Object h(Object obj) {
        P7.b(obj);
        final String str = json;

        y6.l_2 function1 = callback;
        MapProviderConfig mapConfigHolder = holder;
        try {
            JSONArray features = new JSONObject(str).getJSONArray("features");
            // A collection with no features reports no route through a null result.
            if (features.length() == 0) {
                function1.invoke(null);
            } else {
                // Only the first feature is used. A missing geometry or coordinates key throws and
                // ends in the null callback below.
                JSONArray coordinates = features.getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates");
                D6.a_2 indexRange = com.google.android.gms.internal.auth.m_2.e(0, coordinates.length());
                ArrayList<GeoPoint> geoPoints = new ArrayList<>(m6.k_2.i(indexRange));
                Iterator it = indexRange.iterator();
                while (((D6.b_2) it).c) {
                    // Each position needs at least two numbers. Any extra entry, such as altitude,
                    // is ignored.
                    JSONArray point = coordinates.getJSONArray(((D6.b_2) it).a());
                    // GeoJSON stores positions as [longitude, latitude]
                    geoPoints.add(new GeoPoint(point.getDouble(1), point.getDouble(0)));
                }

                // The provider is read when parsing runs, so the result type follows whichever
                // provider is active at that moment.
                MapProvider provider = (MapProvider) mapConfigHolder.provider;
                switch (provider) {
                    case GOOGLE:
                        // For Google the callback receives an m4.d_2 filled with LatLng points.
                        m4.d_2 m4Route = new m4.d_2();
                        for (GeoPoint geoPoint : geoPoints) {
                            LatLng google = new LatLng(geoPoint.latitude, geoPoint.longitude);
                            m4Route.a.add(google);
                        }
                        function1.invoke(m4Route);
                        break;
                    case YANDEX:

                        ArrayList<Point> points = new ArrayList<>(m6.k_2.i(geoPoints));
                        for (GeoPoint geoPoint : geoPoints) {
                            // Point takes latitude first, like LatLng, so both paths undo the
                            // GeoJSON order.
                            points.add(new Point(geoPoint.latitude, geoPoint.longitude));
                        }
                        Polyline polyline = new Polyline(points);
                        function1.invoke(polyline);
                        break;
                    default:
                        throw new H4.n_2();
                }
            }
        } catch (Exception ex) {
            function1.invoke(null);
        }

        return l6.j.a;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh copy bound to the given continuation and then runs the body.
        RouteJsonParser jsonParser = (RouteJsonParser) f(obj, (p6.c_2) obj2);
        l6.j i = l6.j.a;
        jsonParser.h(i);
        return i;
    }

}
