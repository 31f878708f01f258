/*
 * Keeps bitmaps fetched from URLs in a memory map and a disk directory, both keyed by the URL with
 * its h and hash query parameters removed. fetchBitmap is the entry point: it first reports any
 * cached bitmap, stops there if the disk file is younger than a day, and otherwise calls
 * downloadBitmap, which sends ETag and Last-Modified validators read from a sidecar .meta file. A
 * successful download goes through writeCache, which stores the bytes and validators and then
 * trims the directory to a byte cap by deleting the oldest files. While cacheDir is null, only the
 * memory map is used. The inFlight set is shared between threads so that two fetches of the same
 * stripped URL do not download at once.
 */
package app.map3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object IconCache2 {

    /**
     * Cap of 24 MiB on the total size of image files in cacheDir; .meta files are not counted
     * toward it.
     */
    private const val MAX_CACHE_BYTES = 25_165_824L
    /**
     * One day: a disk file younger than this lets fetchBitmap skip the network once it has found a
     * cached bitmap.
     */
    private const val ICON_MAX_AGE_MS = 86_400_000L

    /**
     * Keyed by the stripped URL; entries are only ever added here, never removed.
     */
    private val memoryCache = ConcurrentHashMap<String, Bitmap>()

    /**
     * While this is null, cacheFile returns null, so disk reads, writes and trimming are all
     * skipped.
     */
    @Volatile var cacheDir: File? = null

    /**
     * Holds the stripped URLs with a download running; a second caller for the same URL waits
     * until its entry is removed.
     */
    private val inFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Example: "a.png?h=1&size=2" becomes "a.png?size=2", and "a.png?HASH=x" becomes "a.png",
     * because the key match ignores case, so URLs differing only in these parameters share one
     * cache entry.
     */
    private fun stripHashParam(url: String): String {
        val q = url.indexOf('?')
        if (q < 0) return url
        val base = url.substring(0, q)
        val remainingParams = url.substring(q + 1)
            .split('&')
            .filter { param ->
                val key = param.substringBefore('=').lowercase(Locale.ROOT)
                key != "h" && key != "hash"
            }
        return if (remainingParams.isEmpty()) base else "$base?${remainingParams.joinToString("&")}"
    }

    /**
     * The file name is the 64-character lowercase hex SHA-256 of the stripped URL, so any URL maps
     * to a flat, fixed-length name.
     */
    private fun cacheFile(url: String): File? {
        val dir = cacheDir ?: return null
        val stableUrl = stripHashParam(url)
        val digest = MessageDigest.getInstance("SHA-256")
          .digest(stableUrl.toByteArray())
          .joinToString("") { "%02x".format(it) }
        return File(dir, digest)
    }

    /**
     * The sidecar holds the ETag on its first line and Last-Modified on its second.
     */
    private fun metaFile(file: File): File = File(file.parentFile, "${file.name}.meta")

    /**
     * Looks in memory first, then decodes the disk file and copies it into memory; returns null on
     * an empty URL, a null cacheDir, a missing file or a failed decode.
     */
    fun loadCachedBitmap(url: String): Bitmap? {
        if (url.isEmpty()) return null
        val stableUrl = stripHashParam(url)
        memoryCache[stableUrl]?.let { return it }
        val f = cacheFile(url) ?: return null
        if (!f.exists()) return null
        return try {
            val opts = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
            BitmapFactory.decodeFile(f.absolutePath, opts)?.also { memoryCache[stableUrl] = it }
        } catch (e: Exception) {
            Log.w("MAPICON", "decode failed: $url — ${e.message}")
            null
        }
    }

    /**
     * Returns null for a 304, a non-200 reply, an undecodable body or any exception; fetchBitmap
     * asks for validators only when it already holds a bitmap to fall back on.
     */
    private fun downloadBitmap(url: String, useCache: Boolean): Bitmap? {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout    = 15_000

            if (useCache) {
                val f = cacheFile(url)
                // Missing or empty lines become null so that no empty header is sent, and a read
                // error just drops both validators.
                val (savedEtag, savedLastmod) =
                    if (f != null && metaFile(f).exists()) {
                        try {
                            val lines = metaFile(f).readLines()
                            Pair(lines.getOrNull(0)?.takeIf { it.isNotEmpty() },
                                 lines.getOrNull(1)?.takeIf { it.isNotEmpty() })
                        } catch (_: Exception) { Pair(null, null) }
                    } else Pair(null, null)
                savedEtag?.let    { conn.setRequestProperty("If-None-Match",     it) }
                savedLastmod?.let { conn.setRequestProperty("If-Modified-Since", it) }
            }

            val code = conn.responseCode
            // Touching the file's modification time restarts its one-day freshness window and
            // makes it the newest file for trimming.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                conn.disconnect()
                cacheFile(url)?.setLastModified(System.currentTimeMillis())
                return null
            }
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w("MAPICON", "HTTP $code for $url")
                conn.disconnect()
                return null
            }

            // The whole body is read into memory because the same bytes are both decoded and
            // written to disk.
            val bytes   = conn.inputStream.use { it.readBytes() }
            val etag    = conn.getHeaderField("ETag")
            val lastmod = conn.getHeaderField("Last-Modified")
            conn.disconnect()
            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // A body that cannot be decoded returns null here and is never written to the cache.
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) ?: return null

            writeCache(url, etag, lastmod, bytes)
            bmp
        } catch (e: Exception) {
            Log.w("MAPICON", "download failed: $url — ${e.message}")
            null
        }
    }

    private fun writeCache(url: String, etag: String?, lastmod: String?, bytes: ByteArray) {
        val f = cacheFile(url) ?: return
        try {
            f.outputStream().use { it.write(bytes) }
            // A .meta file is written only when the reply carried an ETag or a Last-Modified
            // value.
            if (etag != null || lastmod != null)
                metaFile(f).writeText("${etag ?: ""}\n${lastmod ?: ""}")
            trimCache()
        } catch (e: Exception) {
            Log.w("MAPICON", "write failed: $url — ${e.message}")
        }
    }

    /**
     * Deletes the oldest-modified files first until the total is at or below the cap; for example,
     * with a total of 26,000,000 bytes and an oldest file of 900,000 bytes, one deletion leaves
     * 25,100,000, which is under 25,165,824, so trimming stops.
     */
    private fun trimCache() {
        val dir = cacheDir ?: return
        val files = dir.listFiles()
          ?.filter { !it.name.endsWith(".meta") } ?: return
        var total = files.sumOf { it.length() }
        if (total <= MAX_CACHE_BYTES) return
        files
          .sortedWith(compareBy(File::lastModified))
          .forEach { f ->
              if (total <= MAX_CACHE_BYTES) return
              total -= f.length()
              metaFile(f).delete()
              f.delete()
          }
    }

    /**
     * Runs synchronously and blocks on the network, so the callback can fire twice: first with the
     * cached bitmap and then with a newly downloaded one.
     */
    fun fetchBitmap(url: String, callback: (Bitmap?) -> Unit) {
        if (url.isEmpty()) { callback(null); return }

        val cached = loadCachedBitmap(url)
        if (cached != null) callback(cached)

        // If disk-cache file is fresh — HTTP already done, skip
        if (cached != null) {
            val f = cacheFile(url)
            // Freshness comes from the disk file's modification time, so a memory hit with no disk
            // file still goes to the network.
            if (f != null && f.exists() && System.currentTimeMillis() - f.lastModified() < ICON_MAX_AGE_MS)
                return
        }

        // Coalesce concurrent fetches for the same URL
        val stableUrl = stripHashParam(url)
        // A fetch for this stable URL is already running: this caller waits for it to end and,
        // with nothing cached before, gets what it left in the cache (or null).
        if (!inFlight.add(stableUrl)) {
            // Polls every 20 ms; a caller that already received a cached bitmap returns without a
            // second callback.
            while (stableUrl in inFlight) Thread.sleep(20)
            if (cached == null) callback(loadCachedBitmap(url))
            return
        }
        try {
            // Validators are sent only when a cached bitmap exists, so a cache miss always
            // requests the full body.
            val fromNetwork = downloadBitmap(url, cached != null)
            if (fromNetwork != null) {
                memoryCache[stableUrl] = fromNetwork
                callback(fromNetwork)
            } else if (cached == null) {
                callback(null)
            }
            // cached shown, network failed or 304: callback already invoked above
        } finally {
            // This runs in finally so that waiting callers are released even if the callback
            // throws.
            inFlight.remove(stableUrl)
        }
    }
}
