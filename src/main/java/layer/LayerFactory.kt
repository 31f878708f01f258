/*
 * Each alias getter returns its backing constructor property. So iconFactory and locationIcons are
 * one object, as are the two hub names and the two service names. The station and hub factories
 * are separate arguments and may differ.
 */
package layer

import android.content.Context
import app.overlay.MarkerIconFactory
import factory.PoiMarkerFactory
import factory.StreetMarkerFactory

/** The view's icon factories, reached by callers under several names. */
class LayerFactory(
    val context: Context,
    val placemarkFactory: MarkerIconFactory,
    val streetMarkerFactory: StreetMarkerFactory,
    val poiMarkerFactory: PoiMarkerFactory,
    val parkingFactory: MarkerIconFactory
) {
    /** Location (station) pins. */
    val iconFactory: MarkerIconFactory get() = placemarkFactory
    val locationIcons: MarkerIconFactory get() = placemarkFactory
    /** Hub (address cluster) pins. */
    val clusterFactory: MarkerIconFactory get() = parkingFactory
    val hubIcons: MarkerIconFactory get() = parkingFactory
    /** Service pins. */
    val hotelIcons: StreetMarkerFactory get() = streetMarkerFactory
    val hotelCollectionFactory: StreetMarkerFactory get() = streetMarkerFactory
}
