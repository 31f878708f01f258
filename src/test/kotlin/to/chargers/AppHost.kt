/*
 * Drives MainActivity under Robolectric the way the Flutter engine side and the OS would around
 * it. The activity is built and set up once, when an AppHost is made, and engine and dart are read
 * through it on every access. Each call and each tap ends in run(0). That idles the main looper,
 * turns the service starts and stops the app asked for into ServiceControllers kept in services by
 * component, and idles again. Tests then read the outcome through runningServices, notifications,
 * mapView and overlayMarkers.
 */
package to.chargers

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.mapkit.ScreenPoint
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
    /**
     * One controller per component: a second start of a running service reuses it and only
     * delivers another onStartCommand, and a stop destroys it and drops it from the map.
     */
    private val services = mutableMapOf<ComponentName, ServiceController<out Service>>()

    /**
     * The reply is returned after run(0), so whatever the call posted to the main looper, and any
     * service it started, has run by the time the caller reads it.
     */
    fun call(channel: String, method: String, args: Any? = null): DartReply =
        dart.invokeMethod(channel, method, args).also { run(0) }

    /** Lets the main looper run for [ms] of clock time, then starts and stops services as asked. */
    fun run(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        // idleFor moves the looper's clock on by ms and runs the tasks that fall due on the way;
        // with 0 or less, only tasks already due run.
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
        val app = shadowOf(activity.application)
        while (true) {
            val started = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(started.component!!.className) as Class<out Service>
            services.getOrPut(started.component!!) { Robolectric.buildService(type, started).create() }
                .withIntent(started).startCommand(0, 1)
        }
        // Stops are handled after starts, so a service started and stopped in the same run is
        // created, started and destroyed; a stop for a component this host never started finds
        // nothing and is skipped.
        while (true) {
            val stopped = app.nextStoppedService ?: break
            services.remove(stopped.component)?.destroy()
        }
        // Runs what onStartCommand or onDestroy posted to the main looper.
        looper.idle()
    }

    fun runningServices(): List<Service> = services.values.map { it.get() }

    fun notifications(): List<Notification> =
        shadowOf(activity.getSystemService(NotificationManager::class.java)!!).allNotifications

    /** The MapKit view inside the platform view [viewId]. */
    fun mapView(viewId: Int): MapView = findMapView(engine.platformViewsController.getPlatformView(viewId).view)!!

    /** The sticky overlay's marker views over the map [viewId] (each tagged with its id), and where each sits on the map. */
    fun overlayMarkers(viewId: Int): List<Pair<LinearLayout, ScreenPoint>> {
        val mapView = mapView(viewId)
        val origin = IntArray(2).also { mapView.getLocationInWindow(it) }
        // Markers are found by shape: a LinearLayout tagged with an Int whose first child is a
        // TextView. The search starts at the window's root, so views lying outside the map view
        // are found too.
        return descendants(mapView.rootView).filterIsInstance<LinearLayout>().filter { it.tag is Int && it.getChildAt(0) is TextView }.map { v ->
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            // Positions are relative to the map's top-left corner: a map at window 0,100 and a
            // marker at 40,160 give ScreenPoint(40, 60).
            v to ScreenPoint((at[0] - origin[0]).toFloat(), (at[1] - origin[1]).toFloat())
        }
    }

    /** Taps the map [viewId] at [p] as a finger would: the shown overlay marker there takes the touch, else the map. */
    fun tap(viewId: Int, p: ScreenPoint): String {
        // The last match in tree order is taken, the one drawn over the others; edges count as
        // inside, and hidden markers never match.
        val (marker, at) = overlayMarkers(viewId).lastOrNull { (v, at) ->
            v.isShown && p.x >= at.x && p.x <= at.x + v.width && p.y >= at.y && p.y <= at.y + v.height
        } ?: return "tap handled by an object: ${mapView(viewId).map.tap(p)}".also { run(0) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Coordinates are local to the marker, and a DOWN then an UP inside a clickable view
            // make it click.
            marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x - at.x, p.y - at.y, 0))
        }
        // View posts the click that ACTION_UP triggers, so the looper must run before the result
        // is reported.
        run(0)
        return "tap handled by overlay marker ${marker.tag}"
    }

    /**
     * Returns the first MapView in depth-first order; mapView throws when there is none.
     */
    private fun findMapView(view: View): MapView? = descendants(view).filterIsInstance<MapView>().firstOrNull()

    /** The view and every view below it. */
    private fun descendants(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())
}
