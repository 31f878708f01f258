package to.chargers

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.yandex.mapkit.mapview.MapView
import io.flutter.embedding.engine.dart.DartReply
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Plays the device and the Dart side around [MainActivity] for the example host and the tests:
 * starts the activity, calls channels, runs the main looper and, as the OS would, runs the services
 * the app starts and stops.
 */
class AppHost {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val engine get() = activity.flutterEngine
    val dart get() = engine.dartExecutor
    private val services = mutableMapOf<ComponentName, ServiceController<out Service>>()

    fun call(channel: String, method: String, args: Any? = null): DartReply =
        dart.invokeMethod(channel, method, args).also { run(0) }

    /** Lets the main looper run for [ms] of clock time, then starts and stops services as asked. */
    fun run(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
        val app = shadowOf(activity.application)
        while (true) {
            val started = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(started.component!!.className) as Class<out Service>
            services.getOrPut(started.component!!) { Robolectric.buildService(type, started).create() }
                .withIntent(started).startCommand(0, 1)
        }
        while (true) {
            val stopped = app.nextStoppedService ?: break
            services.remove(stopped.component)?.destroy()
        }
        looper.idle()
    }

    fun runningServices(): List<Service> = services.values.map { it.get() }

    fun notifications(): List<Notification> =
        shadowOf(activity.getSystemService(NotificationManager::class.java)!!).allNotifications

    /** The MapKit view inside the platform view [viewId]. */
    fun mapView(viewId: Int): MapView = findMapView(engine.platformViewsController.getPlatformView(viewId).view)!!

    private fun findMapView(view: View): MapView? = when (view) {
        is MapView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findMapView(view.getChildAt(it)) }
        else -> null
    }
}
