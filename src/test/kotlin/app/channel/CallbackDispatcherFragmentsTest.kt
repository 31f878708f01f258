/*
 * Builds CallbackDispatcher with the number 0 and a different wrapped object in each test, then
 * checks one member's results for chosen inputs. The inputs are reply bundles, HTTP posts to a
 * local HttpServer, JSON replies, view classes and sample times. The server binds an ephemeral
 * localhost port, and tearDown stops it after each test. The scheduling test does not use the
 * dispatcher. It runs a TaskRunner against an event store and a map of backends.
 */
package app.channel

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** A datatransport log batch as the JSON encoder sees it: its public fields. */
class LogBatch(@JvmField val logRequest: List<Any?>) : r3.i_2()

/** The library branches merged into CallbackDispatcher besides the map channel. */
@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherFragmentsTest {
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun tearDown() = server.stop(0)

    /**
     * The stub returns true from g, the bundle from d and e, and null from c. registration returns
     * whatever p makes of it.
     */
    private fun registration(bundle: Bundle?): Any? = CallbackDispatcher(0, Unit).p(object : q4.h_2<Any?>() {
        override fun g() = true
        override fun d(): Any? = bundle
        override fun c(): Exception? = null
        override fun <X : Throwable> e(exceptionType: Class<X>): Any? = bundle
    })

    /**
     * Gives the IOException message, or null when registration returns normally.
     */
    private fun registrationError(bundle: Bundle?) = try {
        registration(bundle)
        null
    } catch (e: IOException) {
        e.message
    }

    @Test
    fun registrationReplyYieldsTheIdOrTheErrorInOrder() {
        fun bundle(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        // A registration_id wins even next to an error, and an "unregistered" value is returned as
        // is. Error "RST" is expected as INSTANCE_ID_RESET and any other error text is passed on.
        // An empty or null bundle is expected as SERVICE_NOT_AVAILABLE.
        assertEquals("token", registration(bundle("error" to "X", "registration_id" to "token")))
        assertEquals("gone", registration(bundle("unregistered" to "gone")))
        assertEquals("INSTANCE_ID_RESET", registrationError(bundle("error" to "RST")))
        assertEquals("TOO_MANY", registrationError(bundle("error" to "TOO_MANY")))
        assertEquals("SERVICE_NOT_AVAILABLE", registrationError(bundle()))
        assertEquals("SERVICE_NOT_AVAILABLE", registrationError(null))
    }

    @Test
    fun datatransportPostSendsGzippedJsonAndReadsEachKindOfReply() {
        var body = ""
        val headers = mutableMapOf<String, String?>()
        // /ok unzips the request body, records three request headers and replies gzipped JSON
        // whose wait value is the string "2500".
        server.createContext("/ok") { ex ->
            body = GZIPInputStream(ex.requestBody).readBytes().decodeToString()
            listOf("Content-Encoding", "Content-Type", "X-Goog-Api-Key").forEach { headers[it] = ex.requestHeaders.getFirst(it) }
            val reply = java.io.ByteArrayOutputStream().also { out ->
                GZIPOutputStream(out).use { it.write("{\"nextRequestWaitMillis\":\"2500\"}".toByteArray()) }
            }.toByteArray()
            ex.responseHeaders.add("Content-Encoding", "gzip")
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        // /moved reads the body, then replies 302 with a Location header and no body (length -1).
        server.createContext("/moved") { ex ->
            ex.requestBody.readBytes()
            ex.responseHeaders.add("Location", "http://127.0.0.1/next")
            ex.sendResponseHeaders(302, -1)
            ex.close()
        }
        server.createContext("/busy") { ex -> ex.requestBody.readBytes(); ex.sendResponseHeaders(503, -1); ex.close() }
        server.start()
        val backend = q3.b_2().apply {
            g = 5000
            a = q3.b_2.Encoder().apply { b = N4.d_2().apply { a = emptyMap<Any, Any>(); b = emptyMap<Any, Any>(); d = true } }
        }
        // post wraps the URL, the key "key" and a one-entry batch, then hands them to d with the
        // backend above.
        fun post(url: String) = CallbackDispatcher(0, backend).d(W5.i_2().apply {
            b = URL(url)
            c = "key"
            d = LogBatch(listOf(mapOf("source" to 1, "note" to null)))
        })
        val base = "http://127.0.0.1:${server.address.port}"

        val ok = post("$base/ok")
        // The "2500" sent as a JSON string comes back as the Long 2500L, next to status 200 and no
        // URL.
        assertEquals(listOf<Any?>(200, null, 2500L), listOf(ok.a, ok.b, ok.c))
        // The gzipped body is JSON whose logRequest array holds the entry, with "source" as its
        // first key.
        assertEquals("source", JSONObject(body).getJSONArray("logRequest").getJSONObject(0).keys().next())
        assertEquals(mapOf("Content-Encoding" to "gzip", "Content-Type" to "application/json", "X-Goog-Api-Key" to "key"), headers)

        val moved = post("$base/moved")
        // A 302 yields the Location as a URL and a wait of 0. A 503 yields neither.
        assertEquals(listOf<Any?>(302, URL("http://127.0.0.1/next"), 0L), listOf(moved.a, moved.b, moved.c))
        val busy = post("$base/busy")
        assertEquals(listOf<Any?>(503, null, 0L), listOf(busy.a, busy.b, busy.c))

        // Opening and closing a ServerSocket leaves a port with no listener. The failed connect is
        // expected as 500.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertEquals(500, post("http://127.0.0.1:$closedPort/").a)
    }

    @Test
    fun datatransportSchedulingTellsItsCallbackOfTheOutcome() {
        val store = storage.EventStore()
        val backends = mapOf<String, Any>("cct" to backendimpl.DefaultBackend { it })
        // The scheduler looks backends up in the map: "cct" is registered, "none" is not.
        val scheduler = scheduling.EventScheduler({ backends[it] }, store)
        val outcomes = mutableListOf<Exception?>()
        for (name in listOf("cct", "none")) {
            app.tasks.TaskRunner(scheduler, transport.TransportTarget(name), callbacks.ScheduleCallback { outcomes += it }, transport.TransportEvent()).run()
        }
        // Only the "cct" run stores its event, and its callback gets null. The "none" run gets an
        // IllegalArgumentException that names the backend.
        assertEquals(1, store.events.size)
        assertNull(outcomes[0])
        assertEquals("Transport backend 'none' is not registered", (outcomes[1] as IllegalArgumentException).message)
        // a store that fails to take the event: the error reaches the callback
        app.tasks.TaskRunner(scheduling.EventScheduler({ backends[it] }, Any()), transport.TransportTarget("cct"),
            callbacks.ScheduleCallback { outcomes += it }, transport.TransportEvent()).run()
        // The store here is a plain Any. The cast that fails reaches the callback as a
        // ClassCastException instead of escaping run.
        assertTrue(outcomes[2] is ClassCastException)
    }

    @Test
    fun keyEventReplyPassesOnWhetherTheEventWasHandled() {
        val answers = mutableListOf<Boolean>()
        // `answers` records each Boolean that the wrapped C0.h_2 lambda receives.
        val dispatcher = CallbackDispatcher(0, C.y_2().apply { b = C0.h_2 { answers += it } })
        // "handled": true passes on true. A missing key and a null object both pass on false.
        dispatcher.f(JSONObject("{\"handled\":true}"))
        dispatcher.f(JSONObject("{}"))
        dispatcher.f(null)
        assertEquals(listOf(true, false, false), answers)
    }

    @Test
    fun viewClassMatchTakesSubclassesAndNeverNull() {
        val context = RuntimeEnvironment.getApplication()
        // Button extends TextView, so it matches. A plain View and null do not match.
        val dispatcher = CallbackDispatcher(0, arrayOf<Class<*>>(TextView::class.java, ImageView::class.java))
        assertEquals(listOf(true, false, false), listOf(Button(context), View(context), null).map(dispatcher::a))
    }

    @Test
    fun sampleNumberIsTheTimeTimesTheRateClampedToTheStream() {
        // The expected numbers fit time × 100 / 1,000,000, kept within 0..999, where 999 is one
        // less than the 1000 set in j. 1,500,000 gives 150, a negative time gives 0, and 1e11
        // would give 10,000,000 but stops at 999.
        val dispatcher = CallbackDispatcher(0, m1.t_2().apply { e = 100; j = 1000 })
        assertEquals(listOf(150L, 0L, 999L), listOf(1_500_000L, -1_000_000L, 100_000_000_000L).map(dispatcher::e))
    }
}
