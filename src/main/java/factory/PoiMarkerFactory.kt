/*
 * Icons are cached per instance by pixel size, so all suggestions at one size share one
 * MarkerIcon; data and hub are not read.
 */
package factory

import android.content.Context
import android.graphics.PointF
import app.bridge.YandexMapView
import app.map.model.SuggestionMarkerData
import app.map3.MarkerIcon
import app.mapobjects.HubState

/** Suggestion pins: the orange ic_empty_state disc, 60, 40 or 20 px by scale. */
class PoiMarkerFactory(private val hub: HubState, private val context: Context) {
    private val icons = HashMap<Int, MarkerIcon>()

    fun createSuggestionIcon(data: SuggestionMarkerData, scale: Float): MarkerIcon {
        // For example, scale 0.75 gives 40 px and scale 0.3 gives 20 px.
        val sizePx = when {
            scale >= 1.0f -> 60
            scale >= 0.5f -> 40
            else -> 20
        }
        return icons.getOrPut(sizePx) {
            // sizePx squared times 4 is the byte count of a square bitmap at 4 bytes per pixel: 60
            // px gives 14400.
            MarkerIcon(YandexMapView.drawCircleImage(context, sizePx), PointF(0.5f, 0.5f), sizePx * sizePx * 4)
        }
    }
}
