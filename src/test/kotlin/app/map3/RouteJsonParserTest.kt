/*
 * Calls two coroutine bodies directly with invoke(Unit, done) instead of launching them, so each
 * callback has run before invoke returns. parse sets the config's provider, runs RouteJsonParser
 * on the given text and returns whatever its callback received. From the same GeoJSON, the YANDEX
 * provider yields a Polyline and GOOGLE yields a PolylineOptions.
 */
package app.map3

import app.config.MapProviderConfig
import app.provider.MapProvider
import com.google.android.gms.maps.model.PolylineOptions
import com.yandex.mapkit.geometry.Polyline
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The map3 coroutine bodies: the GeoJSON route parser and the no-result notifier. */
@RunWith(RobolectricTestRunner::class)
class RouteJsonParserTest {
    /**
     * A completion that ignores its result; it only satisfies invoke's signature.
     */
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}

    private fun parse(provider: MapProvider, json: String): Any? {
        // The "not called" sentinel tells a callback that received null apart from one that never
        // ran.
        var route: Any? = "not called"
        val config = MapProviderConfig().apply { this.provider = provider }
        RouteJsonParser(config, json, { it: Any? -> route = it }, null).invoke(Unit, done)
        return route
    }

    @Test
    fun firstFeatureBecomesTheActiveProvidersPolyline() {
        // GeoJSON lists longitude first, so [37.6,55.7,120] must become latitude 55.7, longitude
        // 37.6 with the third value dropped; only the first feature is used, and the empty second
        // one is ignored.
        val json = """{"features":[{"geometry":{"coordinates":[[37.6,55.7,120],[30.3,59.9]]}},{"geometry":{"coordinates":[]}}]}"""
        val yandex = parse(MapProvider.YANDEX, json) as Polyline
        assertEquals(listOf(55.7 to 37.6, 59.9 to 30.3), yandex.points.map { it.latitude to it.longitude })
        val google = parse(MapProvider.GOOGLE, json) as PolylineOptions
        assertEquals(listOf(55.7 to 37.6, 59.9 to 30.3), google.points.map { it.latitude to it.longitude })
        // No features, a feature without geometry, and text that is no JSON all give no route.
        assertEquals(listOf(null, null, null), listOf("""{"features":[]}""", """{"features":[{}]}""", "route").map { parse(MapProvider.YANDEX, it) })
    }

    @Test
    fun notifierPassesNullToItsCallback() {
        val got = mutableListOf<Any?>("before")
        // "before" stays first, so the callback appended a single null rather than replacing the
        // list.
        CallbackNotifier({ it: Any? -> got += it }, null).invoke(Unit, done)
        assertEquals(listOf("before", null), got)
    }
}
