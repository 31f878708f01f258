/*
 * Runs IconCache2 against a local HTTP server on a free port. Its three paths serve a 4×3 PNG with
 * an ETag, answer 404, or hold the reply until the release latch opens, and each handler counts
 * requests in hits. setUp builds the image and points IconCache2.cacheDir at an icons folder under
 * the app's files directory, which must happen before any fetchBitmap call. The tests then read
 * the callback results, the folder listing and the hit count. They check that query strings do not
 * split the cache, that concurrent callers share one download, and that a failure leaves nothing
 * behind.
 */
package app.map3

import android.graphics.Bitmap
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** The icon fetch that map-config icons rest on: download once, then serve from the disk cache. */
@RunWith(RobolectricTestRunner::class)
class IconCache2Test {
    private lateinit var server: HttpServer
    @Volatile private var hits = 0
    /**
     * Blocks the /slow.png handler until counted down; tearDown counts it down too, so a failing
     * test cannot leave a handler blocked while the server stops.
     */
    private val release = CountDownLatch(1)

    @Before
    fun setUp() {
        // Encodes a 4×3 bitmap as PNG once; every successful response sends these bytes, so a
        // decoded width of 4 proves the bitmap came from them.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 lets the system pick a free port; url() reads it back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/icon.png") { ex ->
            hits++
            ex.responseHeaders.add("ETag", "\"v1\"")
            // The content length is the exact byte count, so the client reads one complete PNG.
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        // A length of -1 sends the 404 with no body.
        server.createContext("/missing.png") { ex -> hits++; ex.sendResponseHeaders(404, -1); ex.close() }
        server.createContext("/slow.png") { ex ->
            hits++
            release.await()
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        // The tests list this folder to see what the cache wrote.
        IconCache2.cacheDir = File(RuntimeEnvironment.getApplication().filesDir, "icons").apply { mkdirs() }
    }

    @After
    fun tearDown() { release.countDown(); server.stop(0) }

    /**
     * The path argument may carry a query string, which is kept as given.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Test
    fun downloadsOnceThenServesTheCacheWhateverTheHash() {
        val got = mutableListOf<Bitmap?>()
        // got.size is checked right after the call, so the callback has run by the time
        // fetchBitmap returns.
        IconCache2.fetchBitmap(url("/icon.png?h=1")) { got += it }
        assertEquals(1, got.size)
        assertEquals(4, got[0]!!.width)
        // One icon file plus its ETag sidecar.
        val files = IconCache2.cacheDir!!.listFiles()!!.map { it.name }.sorted()
        assertEquals(2, files.size)
        // Sorting puts the ".meta" sidecar after the icon file.
        assertTrue(files[1].endsWith(".meta"))

        // A different query on the same path is served from disk: got grows to 2 while hits stays
        // 1.
        IconCache2.fetchBitmap(url("/icon.png?hash=2")) { got += it }
        assertEquals(2, got.size)
        // The cached bitmap is also found with no query at all, so the cache key ignores it.
        assertNotNull(IconCache2.loadCachedBitmap(url("/icon.png")))
        assertEquals(1, hits)
    }

    @Test
    fun aCallerWhileTheSameIconDownloadsGetsItWhenTheDownloadEnds() {
        val got = ConcurrentLinkedQueue<Bitmap?>()
        // This fetch blocks inside /slow.png until release opens; the loop below waits until the
        // server has counted the request.
        val first = thread { IconCache2.fetchBitmap(url("/slow.png")) { got += it } }
        while (hits == 0) Thread.sleep(10)
        // The 100 ms sleep gives this second caller time to join the running download before the
        // first is released.
        val second = thread { IconCache2.fetchBitmap(url("/slow.png?h=2")) { got += it } }
        Thread.sleep(100)
        release.countDown()
        first.join(10_000); second.join(10_000)
        // Both callbacks receive the 4-px-wide bitmap, although the server saw only one request.
        assertEquals(listOf(4, 4), got.map { it!!.width })
        assertEquals(1, hits)
    }

    @Test
    fun aFailedDownloadAnswersNullAndCachesNothing() {
        val got = mutableListOf<Bitmap?>()
        // The 404 produces exactly one callback, with null.
        IconCache2.fetchBitmap(url("/missing.png")) { got += it }
        assertEquals(listOf<Bitmap?>(null), got)
        assertNull(IconCache2.loadCachedBitmap(url("/missing.png")))
        // Neither an icon nor a sidecar is left in the folder.
        assertEquals(0, IconCache2.cacheDir!!.listFiles()!!.size)
    }
}
