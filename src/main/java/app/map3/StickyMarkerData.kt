/*
 * Holds the data behind sticky markers and the small listeners attached to their views.
 * MarkerClickListener passes a tapped marker's value to the overlay's onItemClick callback.
 * MotionConsumer keeps every generic motion event on the marker view. PlacedView pairs a view with
 * a screen position that can be changed.
 */
package app.map3

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import com.yandex.mapkit.geometry.Point

/** One sticky marker shown by MarkerOverlay; value is the model reported when it is tapped. */
data class StickyMarkerData(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField val coords: Point,
    @JvmField val markerImage: Bitmap,
    @JvmField val type: String,
    @JvmField val value: Any
)

/** A marker view with the position MarkerOverlay.updateLayout works out for it. */
class PlacedView(val view: View, var x: Float, var y: Float, val markerData: StickyMarkerData)

/** Reports a click on a sticky marker view to the overlay's onItemClick. Both kinds act the same. */
class MarkerClickListener(private val overlay: MarkerOverlay, private val data: StickyMarkerData, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // A null onItemClick makes the tap do nothing.
        overlay.onItemClick?.invoke(data.value)
    }
}

/** Consumes generic motion events so they do not reach the map under a sticky marker. */
class MotionConsumer : View.OnGenericMotionListener {
    /**
     * Returning true marks every event as handled, whatever its source or action.
     */
    override fun onGenericMotion(v: View, event: MotionEvent): Boolean = true
}
