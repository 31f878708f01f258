package app.bridge

import android.os.Handler
import android.os.Looper
import app.tasks.TaskRunner
import com.yandex.mapkit.geometry.Polyline
import kotlin.jvm.internal.Ref

class RouteDistanceLabel (
    val distanceKm: Double,
    val mapHost: YandexMapView
) : (Any?) -> Any? {
    /**
     * Ставит подпись с расстоянием у средней точки полилинии.
     */
    override operator fun invoke(geometry: Any?) : Any? {
        // Input that is not a polyline, or a polyline with fewer than two points, gets no label.
        // The result is Unit either way.
        if (geometry !is Polyline)
            return Unit
        if (geometry.points.size <= 1)
            return Unit
        // For an even count this takes the upper middle point: 4 points give index 2.
        val mid = geometry.points[ geometry.points.size / 2 ]
        // Example: 3.456 becomes "3.46 км" and 12.7 becomes "13 км".
        val label = distanceKm.let {
            // до 10 км – два знака после запятой, дальше – целые километры
            val format = if (it < 10.0) "%.2f км" else "%.0f км"
            format.format(it)
        }
        // метка создаётся в главном потоке
        Handler(Looper.getMainLooper()).post(
            TaskRunner(
                mapHost,
                mid,
                Ref.ObjectRef<String>().apply { element = label },
                16
            )
        )
        return Unit
    }
}
