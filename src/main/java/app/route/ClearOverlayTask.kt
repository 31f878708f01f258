/*
 * Runs as a no-argument function that removes RouteOverlay map objects and nulls the references
 * that held them. Mode 0 removes only the primary and deviation lines. Any other mode also cancels
 * the animator, removes the secondary and dashed lines and every placemark group, then resets
 * overlayTag. Each mode catches and logs its own failure, so the exception does not escape.
 */
package app.route

import android.util.Log

/** mode 0 clears the preview lines; any other mode clears everything the overlay drew. */
internal class ClearOverlayTask(
    private val overlay: RouteOverlay,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // An exception here stops the removals that follow, so the references after the
            // failing step keep their old values.
            0 -> try {
                // The grey preview (or numbered-points) line and the deviation line.
                overlay.removePolyline(overlay.primaryPolyline)
                overlay.primaryPolyline = null
                overlay.removePolyline(overlay.deviationPolyline)
                overlay.deviationPolyline = null
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "clearPreview failed", t)
            }

            else -> try {
                // A running reveal is stopped first, so it does not redraw the line removed here.
                overlay.animator?.cancel()
                overlay.animator = null
                overlay.removePolyline(overlay.primaryPolyline)
                overlay.primaryPolyline = null
                overlay.removePolyline(overlay.secondaryPolyline)
                overlay.secondaryPolyline = null
                overlay.removePolyline(overlay.deviationPolyline)
                overlay.deviationPolyline = null
                for (p in overlay.dashedPolylines) {
                    overlay.removePolyline(p)
                }
                // The list is emptied after the loop, not inside it, so it is never changed while
                // being iterated.
                overlay.dashedPolylines.clear()
                overlay.removePlacemarks(overlay.alertMarkers)
                overlay.removePlacemarks(overlay.markerLabels)
                overlay.removePlacemarks(overlay.percentLabels)
                overlay.removePlacemarks(overlay.hintMarkers)
                overlay.removePlacemarks(overlay.startMarkers)
                overlay.removePlacemarks(overlay.finishMarkers)
                overlay.removePlacemarks(overlay.viaMarkers)
                // overlayTag is given a new empty list rather than having the old one cleared.
                overlay.overlayTag = emptyList<Any>()
            } catch (t: Throwable) {
                Log.e("RouteOverlay", "clearAll failed", t)
            }
        }
    }
}
