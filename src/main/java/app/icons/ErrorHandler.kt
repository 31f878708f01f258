/*
 * Sets marker icons on placemarks while keeping the rest of a shared base style. Rotation,
 * z-index, flatness, visibility, scale and tappable area come from the handler's iconStyle; only
 * the anchor is taken from the icon.
 */
package app.icons

import android.graphics.PointF
import app.map3.MarkerIcon
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.PlacemarkMapObject

/**
 * Applies marker icons to placemarks: the icon's anchor goes into a copy of [iconStyle], then the
 * image and style are set on the placemark. A failure leaves the placemark as it was.
 */
class ErrorHandler {
    var iconStyle: IconStyle = IconStyle()
    var anchor: PointF = PointF()

    companion object {
        @JvmStatic
        fun applyIcon(handler: ErrorHandler, placemark: PlacemarkMapObject, icon: MarkerIcon) {
            try {
                // The handler records the last anchor it applied; iconStyle itself is never
                // changed, since a new style is built below.
                handler.anchor = icon.anchor
                val base = handler.iconStyle
                val style = IconStyle(icon.anchor, base.rotationType, base.zIndex, base.flat, base.visible, base.scale, base.tappableArea)
                placemark.setIcon(icon.provider, style)
            } catch (e: Exception) {
            }
        }

        // Another name for applyIcon, with the same behaviour.
        @JvmStatic
        fun bindStyle(handler: ErrorHandler, placemark: PlacemarkMapObject, icon: MarkerIcon) = applyIcon(handler, placemark, icon)
    }
}
