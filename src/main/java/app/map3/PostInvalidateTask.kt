/*
 * Holds a map view and calls invalidate on it when run.
 */
package app.map3

import com.yandex.mapkit.mapview.MapView

/**
 * Posted after a resume: redraws the map view once more.
 */
class PostInvalidateTask(private val view: MapView) : Runnable {
    override fun run() {
        view.invalidate()
    }
}
