/*
 * Supplies the pin and arrow images for MapKit's user-location placemarks from a style map and
 * keeps them applied as the view comes and goes. applyIcons resolves non-yandex specs on a
 * background thread and hands the results to the main handler, where a generation counter drops
 * results overtaken by a newer call. A yandex or missing style either redraws the built-in dot and
 * arrow or just clears the stored icons. applyToView writes to the view only when view, pin and
 * arrow are all present, so onObjectAdded retries it when MapKit supplies a view. Downloaded
 * images are cached on disk under the SHA-1 of the URL, and asset and URL images are fitted into a
 * 44dp square.
 */
package app.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.yandex.mapkit.layers.ObjectEvent
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.RotationType
import com.yandex.mapkit.user_location.UserLocationObjectListener
import com.yandex.mapkit.user_location.UserLocationView
import com.yandex.runtime.image.ImageProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.math.roundToInt

/**
 * Кладёт иконки из стиля местоположения (pin/arrow) в нативный слой
 * местоположения Яндекса.
 *
 * [applyIcons] можно вызывать при каждом обновлении стиля, а не только
 * при первом получении view — повторное нанесение иконок на одну и ту же
 * view идемпотентно.
 */
class UserLocationIconManager(private val context: Context) : UserLocationObjectListener {

    /**
     * Current placemark view; onObjectRemoved clears it only when the removed view is this same
     * one.
     */
    @JvmField var view: UserLocationView? = null
    /**
     * Last resolved icons, kept even with no view so that onObjectAdded can apply them later.
     */
    @JvmField var pinIcon: ImageProvider? = null
    @JvmField var arrowIcon: ImageProvider? = null
    /**
     * True once applyToView has set icons on the current view; reset for each new view and checked
     * by applyIcons to decide whether a yandex style must overwrite custom icons.
     */
    private var customApplied = false

    /**
     * Защищает от гонки: фоновые загрузки могут завершиться не по порядку,
     * поэтому результат загрузки применяем только если за это время не
     * пришёл более новый вызов applyIcons.
     */
    @JvmField var generation = 0
    /**
     * Main-looper handler; the background thread posts its result here so the fields and the view
     * are written on the main thread.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * `view` может появиться уже ПОСЛЕ первого applyIcons — поэтому
     * сохраняем готовые иконки и применяем к view, как только она
     * появится (см. [onObjectAdded]). Каждый новый вызов снова подменяет
     * иконки.
     */
    fun applyIcons(style: Map<String, Any?>?) {
        // Incrementing before either branch also invalidates a load still in flight when this call
        // takes the yandex path; e.g. a url call gets gen 3, a yandex call makes it 4, and the
        // late url result sees 4 != 3 and is dropped.
        generation++
        val gen = generation

        // A value that is not a map yields null and is treated like an absent spec.
        val pinSpec = style?.get("pin") as? Map<String, Any?>
        val arrowSpec = style?.get("arrow") as? Map<String, Any?>
        Log.d("UserLocationIcon", "apply kind=${pinSpec?.get("kind")} customApplied=$customApplied hasView=${view != null} gen=$gen")

        val kind = pinSpec?.get("kind") as? String
        // Only the pin's kind picks the branch; the arrow spec is resolved by its own kind inside
        // the thread.
        if (kind != null && kind != "yandex") {
            // Загрузка/чтение файла — не на главном потоке.
            // view/pinIcon/arrowIcon трогаются только на main handler.
            Thread {
                // resolveIcon never returns null, so after these two lines applyToView waits only
                // on the view.
                val pin = resolveIcon(pinSpec, isArrow = false)
                val arrow = resolveIcon(arrowSpec, isArrow = true)
                handler.post {
                    if (generation != gen) {
                        Log.d("UserLocationIcon", "stale apply dropped")
                        return@post
                    }
                    pinIcon = pin
                    arrowIcon = arrow
                    applyToView()
                }
            }.start()
            // The stored icons stay unchanged until the posted block runs.
            return
        }

        // Чисто-yandex (или стиль сброшен): если кастомные иконки уже стояли
        // на view — заменяем их нарисованными точкой и стрелкой, иначе
        // просто сбрасываем сохранённые иконки.
        if (customApplied) {
            pinIcon = ImageProvider.fromBitmap(makeDotBitmap())
            arrowIcon = ImageProvider.fromBitmap(makeArrowBitmap())
            applyToView()
        } else {
            // With these null, applyToView skips on any later view, so the placemarks are left
            // untouched.
            pinIcon = null
            arrowIcon = null
        }
    }

    fun applyToView() {
        val v = view
        val pin = pinIcon
        val arrow = arrowIcon
        // Fields are copied to locals first, so the null checks and the setIcon calls use one
        // consistent snapshot.
        if (v == null || pin == null || arrow == null) {
            Log.d(
                "UserLocationIcon",
                "applyToView skip: view=${v != null}" +
                    " pin=${pin != null} arrow=${arrow != null}",
            )
            return
        }
        try {
            // Placemarks that are no longer valid are left alone, and customApplied stays as it
            // was.
            if (!v.pin.isValid || !v.arrow.isValid) {
                Log.d("UserLocationIcon", "applyToView skip: placemarks invalid")
                return
            }
            v.pin.setIcon(pin, pinStyle)
            v.arrow.setIcon(arrow, arrowStyle)
            // Set only after both setIcon calls return without throwing.
            customApplied = true
            Log.d("UserLocationIcon", "applyToView done")
        } catch (t: Throwable) {
            Log.e("UserLocationIcon", "applyToView failed", t)
        }
    }

    override fun onObjectAdded(userLocationView: UserLocationView) {
        Log.d("UserLocationIcon", "onObjectAdded hasPin=${pinIcon != null}")
        // Icons stored before this view existed are applied to it right away.
        view = userLocationView
        // новая view: кастомные иконки на ней ещё не стоят
        customApplied = false
        applyToView()
    }

    override fun onObjectRemoved(view: UserLocationView) {
        // Identity comparison, so removing an older view cannot clear a newer one.
        if (this.view === view) this.view = null
    }

    override fun onObjectUpdated(view: UserLocationView, event: ObjectEvent) = Unit

    fun resolveIcon(spec: Map<String, Any?>?, isArrow: Boolean): ImageProvider {
        // A missing spec or kind counts as "yandex", which, like any unknown kind, ends in the
        // drawn fallback.
        val kind = spec?.get("kind") as? String ?: "yandex"
        val value = spec?.get("value") as? String
        val bitmap = try {
            when (kind) {
                "asset" -> value?.let {
                    // Asset paths are resolved under flutter_assets, where Flutter bundles its
                    // assets; a stream that BitmapFactory cannot decode gives null and falls
                    // through to the fallback.
                    context.assets.open("flutter_assets/$it")
                        .use { stream -> BitmapFactory.decodeStream(stream) }
                        ?.let { decoded -> fitBitmap(decoded, toPx(44)) }
                }
                "url" -> value?.let { downloadIcon(it) }
                else -> null // для прочих kind рисуем запасную иконку ниже
            }
        } catch (t: Throwable) {
            // Any exception, including an IO error or timeout inside downloadIcon, becomes the
            // fallback instead of failing the whole apply.
            Log.e("UserLocationIcon", "resolve $kind=$value failed, fallback to dot", t)
            null
        }
        // The fallback depends on the slot: the arrow slot gets the drawn arrow, the pin slot the
        // drawn dot.
        val resolved = bitmap ?: if (isArrow) makeArrowBitmap() else makeDotBitmap()
        return ImageProvider.fromBitmap(resolved)
    }

    private fun makeArrowBitmap(): Bitmap {
        // At density 2.0 this is a 60 px square, and the path points are fractions of it: tip (30,
        // 3.6), right wing (54, 54), notch (30, 42), left wing (6, 54).
        val size = toPx(30)
        val bitmap = newBlankBitmap(size)
        val canvas = Canvas(bitmap)

        val pad = size.toFloat() * 0.06f
        val tip = size.toFloat() * 0.5f
        val wing = size.toFloat() * 0.9f
        val notch = size.toFloat() * 0.7f

        val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = toPx(4).toFloat()
            strokeJoin = Paint.Join.ROUND
            setShadowLayer(toPx(2).toFloat(), 0f, toPx(1).toFloat(), 0x55000000)
        }
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFF89DF38.toInt()
            style = Paint.Style.FILL
        }
        val path = Path().apply {
            moveTo(tip, pad)
            lineTo(wing, wing)
            lineTo(tip, notch)
            lineTo(size.toFloat() * 0.1f, wing)
            close()
        }
        // The stroke goes first and the fill on top, so only the outer half of the 4dp white
        // outline shows around the fill.
        canvas.drawPath(path, outline)
        canvas.drawPath(path, fill)
        return bitmap
    }

    private fun makeDotBitmap(): Bitmap {
        // At density 2.0: 52 px square, cx = 26, outerStroke = 4, so the shaded disc has radius
        // 22, the white disc 24 and the fill 26 - 2 - 4 = 20; the white disc fully covers the
        // shaded one, leaving only its shadow visible.
        val size = toPx(26)
        val bitmap = newBlankBitmap(size)
        val canvas = Canvas(bitmap)
        val cx = size / 2f
        val cy = size / 2f
        val outerStroke = toPx(2).toFloat()

        // полупрозрачная подложка с тенью, поверх — белое кольцо и цветная заливка
        canvas.drawCircle(
            cx,
            cy,
            cx - outerStroke,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0x40000000
                setShadowLayer(toPx(2).toFloat(), 0f, toPx(1).toFloat(), 0x55000000)
            },
        )

        val border = cx - toPx(1).toFloat()
        canvas.drawCircle(
            cx,
            cy,
            border,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
            },
        )

        val ringWidth = toPx(1).toFloat()
        val mainFill = cx - ringWidth - outerStroke
        canvas.drawCircle(
            cx,
            cy,
            mainFill,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF89DF38.toInt()
            },
        )

        // буква «Я» по центру точки
        val logo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT_BOLD
            textSize = size * 0.52f
            textAlign = Paint.Align.CENTER
        }
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline below
        // cy and centres the text box vertically.
        val logoY = cy - (logo.fontMetrics.ascent + logo.fontMetrics.descent) / 2f
        canvas.drawText("Я", cx, logoY, logo)
        return bitmap
    }

    /**
     * Scales source to fit a transparent square while keeping its aspect ratio; e.g. 200x100 into
     * 88 px gives scale min(0.44, 0.88) = 0.44, drawn 88x44 with top 22.
     */
    private fun fitBitmap(source: Bitmap, target: Int): Bitmap {
        val out = newBlankBitmap(target)
        val canvas = Canvas(out)
        val paint = Paint(
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG,
        )
        val sw = source.width.toFloat()
        val sh = source.height.toFloat()
        // A source with zero width or height returns the empty square instead of computing an
        // infinite scale.
        if (sw <= 0f || sh <= 0f) return out

        val scale = minOf(target / sw, target / sh)
        val drawW = sw * scale
        val drawH = sh * scale
        val left = (target - drawW) / 2f
        val top = (target - drawH) / 2f
        canvas.drawBitmap(
            source,
            null,
            RectF(left, top, left + drawW, top + drawH),
            paint,
        )
        return out
    }

    /**
     * Пустой квадратный ARGB_8888-битмап с плотностью экрана.
     */
    private fun newBlankBitmap(size: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.density = context.resources.displayMetrics.densityDpi
        return bitmap
    }

    /**
     * Rounds dp times density and never returns less than 1 px, so bitmap sizes stay valid; e.g.
     * 44 dp at 2.75 gives 121 px.
     */
    private fun toPx(dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt().coerceAtLeast(1)

    private fun downloadIcon(url: String): Bitmap? {
        val cacheDir = File(context.cacheDir, "user_location_icons").apply { mkdirs() }
        // The SHA-1 of the URL bytes as 40 hex characters gives a file name free of URL
        // characters, and the same URL always maps to the same file.
        val key = MessageDigest.getInstance("SHA-1")
            .digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val cached = File(cacheDir, key)
        // A zero-length cache file counts as missing and is downloaded again.
        if (!cached.exists() || cached.length() == 0L) {
            // Writing to a .part file of this thread's own and then renaming keeps a partial or
            // concurrent download from being read as the cached file.
            val tmp = File(cacheDir, "${cached.name}.${Thread.currentThread().id}.part")
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 15_000
            }
            try {
                // A non-2xx response returns null before the .part file is created; finally still
                // disconnects.
                if (conn.responseCode !in 200..299) {
                    Log.w("UserLocationIcon", "download $url → HTTP ${conn.responseCode}")
                    return null
                }
                conn.inputStream.use { input ->
                    FileOutputStream(tmp).use { out -> input.copyTo(out) }
                }
                // If the rename fails the part file is removed, and the decode below uses whatever
                // file, if any, is at the cache path.
                if (!tmp.renameTo(cached)) tmp.delete()
            } finally {
                conn.disconnect()
            }
        }
        val bitmap = BitmapFactory.decodeFile(cached.path)
        if (bitmap == null) {
            // Битый файл в кэше — убираем
            cached.delete()
            return null
        }
        // Тот же размер 44dp, что и у asset-иконок.
        return fitBitmap(bitmap, toPx(44))
    }

    /**
     * Both styles are identical: centred anchor, rotation type ROTATE, z-index 1 and scale 1.
     */
    private val pinStyle = IconStyle()
        .setAnchor(PointF(0.5f, 0.5f))
        .setRotationType(RotationType.ROTATE)
        .setZIndex(1f)
        .setScale(1f)

    private val arrowStyle = IconStyle()
        .setAnchor(PointF(0.5f, 0.5f))
        .setRotationType(RotationType.ROTATE)
        .setZIndex(1f)
        .setScale(1f)
}
