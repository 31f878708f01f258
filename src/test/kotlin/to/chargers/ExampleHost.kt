/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime, and it fails rather than
 * plays when the script property is missing or a line is malformed. Each line is one action handed
 * to the engine directly, not through AppHost.call. The loop's own run(0) after each action
 * flushes the posted work and the service starts and stops. JSON values are converted by value
 * before they reach a handler, and runRealTime keeps the looper clock and the wall clock in step
 * for "run".
 */
package to.chargers

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Notification
import android.app.NotificationManager
import android.widget.TextView
import app.bridge.YandexMapView
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.Point
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The example host: starts [MainActivity] and plays a script of Dart actions, one JSON object a line
 * (blank lines and lines starting with # are skipped), printing every reply and event as it comes:
 * {"call": channel, "method": m, "args": v}, {"listen": channel, "args": v}, {"cancel": channel},
 * {"create": viewType, "id": n, "params": v}, {"dispose": n}, {"run": ms},
 * {"tap": [x, y], "view": n}, {"longTap": [x, y], "view": n}, {"location": [lat, lng], "view": n},
 * {"print": "map", "view": n}, {"print": "notifications"}. A "run" lets real time pass with the looper's clock,
 * as much of the code times its work by the wall clock and on its own threads. A listen is delivered with the next
 * action, so a view's events can be listened to on the line before its "create", catching "map_rendered".
 * Run: mvn -B -q test -Dtest=ExampleHost -Dscript=FILE (see README).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private companion object {
        /**
         * Size of one looper step in runRealTime: a run of 50 ms goes as steps of 16, 16, 16 and
         * 2.
         */
        const val STEP_MS = 16L
    }

    @Test
    fun play() {
        // Without the property the test fails at once with an IllegalStateException.
        val script = System.getProperty("script") ?: error("give the script with -Dscript=FILE")
        val host = AppHost()
        // The device's user has let the app use the location, so a map view shows the user's position.
        shadowOf(host.activity.application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        println("started ${host.activity.javaClass.name}")
        // Lines are trimmed first, so an indented comment or a line of only spaces is skipped too.
        for (line in File(script).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // A line that is not valid JSON throws and ends the whole play there.
            val a = JSONObject(line)
            // The first key that matches wins, in the order below, so a line with both "call" and
            // "tap" is played as a call.
            when {
                // The reply is printed when its listener is called, which can be during a later
                // action rather than this one.
                a.has("call") -> host.dart.invokeMethod(a.getString("call"), a.getString("method"), value(a.opt("args")))
                    .setListener { println("< $it") }
                a.has("listen") -> host.dart.listen(a.getString("listen"), value(a.opt("args"))) {
                    println("< event ${a.getString("listen")}: $it")
                }
                a.has("cancel") -> host.dart.cancel(a.getString("cancel")).setListener { println("< $it") }
                // Creating or disposing a view goes straight to the platform views controller, and
                // the loop's run(0) afterwards lets the view settle.
                a.has("create") -> host.engine.platformViewsController
                    .createPlatformView(a.getInt("id"), a.getString("create"), value(a.opt("params")))
                a.has("dispose") -> host.engine.platformViewsController.disposePlatformView(a.getInt("dispose"))
                a.has("run") -> runRealTime(host, a.getLong("run"))
                a.has("tap") -> println("< ${host.tap(a.getInt("view"), point(a.getJSONArray("tap")))}")
                // The platform view must be a YandexMapView; a view of any other kind throws
                // ClassCastException.
                a.has("location") -> a.getJSONArray("location").let {
                    (host.engine.platformViewsController.getPlatformView(a.getInt("view")) as YandexMapView)
                        .userLocation.setLocation(Point(it.getDouble(0), it.getDouble(1)))
                }
                // A long tap goes to the map itself and never to the overlay markers, and nothing
                // is printed for it.
                a.has("longTap") -> host.mapView(a.getInt("view")).map.longTap(point(a.getJSONArray("longTap")))
                // optString gives an empty text when "print" is missing, so these branches only
                // match on a print line.
                a.optString("print") == "map" -> {
                    host.mapView(a.getInt("view")).map.describe().forEach { println("  $it") }
                    host.overlayMarkers(a.getInt("view")).forEach { (v, at) ->
                        println("  overlay marker id=${v.tag} at ${at.x},${at.y} text=${(v.getChildAt(0) as TextView).text} " +
                            if (v.isShown) "visible" else "hidden")
                    }
                }
                a.optString("print") == "notifications" -> {
                    // Only notifications still active are listed, followed by the services AppHost
                    // keeps running.
                    host.activity.getSystemService(NotificationManager::class.java)!!.activeNotifications.forEach { sbn ->
                        val n = sbn.notification
                        println("  notification id=${sbn.id} title=${n.extras.getString(Notification.EXTRA_TITLE)} " +
                            "text=${n.extras.getString(Notification.EXTRA_TEXT)} " +
                            "sub=${n.extras.getString(Notification.EXTRA_SUB_TEXT)} " +
                            "ongoing=${n.flags and Notification.FLAG_ONGOING_EVENT != 0}")
                    }
                    host.runningServices().forEach { println("  service running: ${it.javaClass.name}") }
                }
                else -> println("< unknown action")
            }
            // A listen is delivered with the next action, so it can stand before the "create" of its view.
            if (!a.has("listen")) host.run(0)
        }
    }

    /** Lets [ms] of real time pass in small steps, the main looper's clock keeping pace with it. */
    private fun runRealTime(host: AppHost, ms: Long) {
        val start = System.currentTimeMillis()
        var done = 0L
        // Zero or negative ms runs nothing, and the last step is what remains: 40 ms gives 16, 16
        // and 8.
        while (done < ms) {
            val step = minOf(STEP_MS, ms - done)
            host.run(step)
            done += step
            // ahead is how far the looper time handed out runs before the wall clock since start,
            // and the sleep closes that gap so threads timing by the wall clock see the same time
            // pass. A slow step gives ahead at or below zero and no sleep, so the looper gets
            // exactly ms while the wall clock may run over.
            val ahead = start + done - System.currentTimeMillis()
            if (ahead > 0) Thread.sleep(ahead)
        }
    }

    /**
     * x and y are read as doubles, so integers and fractions both work.
     */
    private fun point(xy: JSONArray) = ScreenPoint(xy.getDouble(0).toFloat(), xy.getDouble(1).toFloat())

    /** JSON to the values Flutter's standard codec hands to Java. */
    private fun value(v: Any?): Any? = when (v) {
        // JSON null becomes Kotlin null, at the top level and nested alike.
        null, JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { m -> v.keys().forEach { m[it] = value(v.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { l -> for (i in 0 until v.length()) l.add(value(v.get(i))) }
        is Long -> if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v
        is Float -> v.toDouble()
        else -> v
    }
}
