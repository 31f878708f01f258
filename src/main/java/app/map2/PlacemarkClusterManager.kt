/*
 * Keeps a clusterized placemark collection on the map filled with the store's hotels, and draws
 * each cluster's icon as a badge with its member count and lowest price. rebuildClusters empties
 * the collection and the store registry, then adds one placemark per item only when the HOTELS
 * layer is enabled, and clusters them. Every camera event cancels the pending delayed task, and a
 * finished move at zoom 14 or more posts a new TaskRunner on the main looper after 10 ms. The map
 * calls onClusterAdded for each cluster it forms, and cluster taps are consumed with no further
 * action.
 */
package app.map2

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import app.map.MapEventHandler
import app.map.model.Hotel
import app.map.model.PlacemarkEntry
import app.mapobjects.HubState
import app.tasks.TaskRunner
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Cluster
import com.yandex.mapkit.map.ClusterListener
import com.yandex.mapkit.map.ClusterTapListener
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectCollectionListener
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider

class PlacemarkClusterManager(val mapView: MapView, val store: HubState) : 
            ClusterListener, ClusterTapListener, CameraListener, MapObjectCollectionListener {

    val clusterCollection: ClusterizedPlacemarkCollection

    /**
     * Holds the handler of the last posted task, so the next camera event can remove that task
     * before it runs.
     */
    var debounceHandler: Handler? = null

    var onItemTap: MapEventHandler? = null

    init {
        mapView.map.addCameraListener(this)

        // The manager itself is the cluster listener, so the map calls onClusterAdded for each
        // cluster it forms.
        clusterCollection = mapView.map.mapObjects.addClusterizedPlacemarkCollection(this)
        clusterCollection.addListener(this)
    }

    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        cameraUpdateReason: CameraUpdateReason,
        finished: Boolean
    ) {
        // This runs for unfinished events too, so a task only runs if no other camera event
        // arrives within 10 ms after a finished move.
        debounceHandler?.removeCallbacksAndMessages(null)
        
        if (!finished) return
        val zoom = cameraPosition.zoom

        if (zoom < 14) return

        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.postDelayed(
            TaskRunner(cameraPosition, map, this, 18),
            10L,
        )

        debounceHandler = mainHandler
    }

    fun rebuildClusters() {
        if (clusterCollection.isValid) {
            clusterCollection.clear()
        }

        // The registry is rebuilt from scratch along with the placemarks, so it never keeps
        // entries for cleared ones.
        store.registry.entries.clear()
        store.registry.entriesByKey.clear()

        if (!store.filters.enabledLayers.contains("HOTELS")) return

        for (item in store.items) {
            val placemark = clusterCollection.addPlacemark(
                Point(item.latitude, item.longitude)
            )
            // onClusterAdded reads prices from this hotel.
            placemark.userData = item

            store.registry.add(
                PlacemarkEntry(placemark, item, 0f),
            )
        }

        clusterCollection.zIndex = 30f
        clusterCollection.clusterPlacemarks(80.0, 14)

        // The new placemarks get their price labels and tap listeners from the label pass, run
        // here for the current camera as after a finished move.
        onCameraPositionChanged(mapView.map, mapView.map.cameraPosition, CameraUpdateReason.APPLICATION, true)
    }

    override fun onClusterAdded(cluster: Cluster) {
        // Placemarks whose userData is not a hotel are left out.
        val prices = cluster.placemarks
            .mapNotNull { it.userData as? Hotel }
            .map { it.minPrice }

        // Non-positive prices are ignored, and an empty result gives 0. For example, prices 0,
        // 5200 and 4800 give 4800.
        val minPrice = prices
            .filter { it > 0 }
            .minByOrNull { it } ?: 0

        cluster.appearance.zIndex = 30f
        cluster.addClusterTapListener(this)
        val appearance = cluster.appearance

        // Draws the label as white text on a black rounded badge
        val text = "${cluster.placemarks.size} Отеля от ${minPrice}₽"
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = 8f * Resources.getSystem().displayMetrics.density
        textPaint.color = Color.WHITE
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val textWidth = bounds.width()
        val textHeight = bounds.height().toFloat()
        // Adds 24 px of padding left and right of the text, and the height adds 24 px around the
        // text bounds.
        val bitmapWidth = (2 * 24f + textWidth).toInt()
        val bitmapHeight = (textHeight + 24f).toInt()
        val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = Color.BLACK
        canvas.drawRoundRect(
            RectF(0f, 0f, bitmapWidth.toFloat(), bitmapHeight.toFloat()), 20f, 20f, backgroundPaint
        )
        // The baseline sits half the text height below the bitmap's centre, which centres the
        // glyphs vertically.
        canvas.drawText(text, 24f, textHeight / 2f + bitmapHeight.toFloat() / 2f, textPaint)

        appearance.setIcon(ImageProvider.fromBitmap(bitmap))
    }

    /**
     * Returning true marks the tap as handled, so the map does not pass it on.
     */
    override fun onClusterTap(cluster: Cluster): Boolean = true

    override fun onMapObjectAdded(mapObject: MapObject) {}

    override fun onMapObjectRemoved(mapObject: MapObject) {}
}
