/*
 * Adds a route polyline to the Yandex map and moves the camera so a route fits the part of the
 * screen left uncovered at the bottom. The two functions share only the map reached through
 * mapHost.
 */
package app.bridge

import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.PolylineMapObject

fun createRoutePolyline(
    mapHost: YandexMapView,
    flatCoords: ArrayList<Point>
) : Pair<Polyline, PolylineMapObject> {
    val polyline = Polyline(flatCoords)
    val polylineObject = mapHost.mapView.mapWindow.map.mapObjects.addPolyline(polyline)
    // Returns both the geometry and the map object that shows it on the map.
    return Pair(polyline, polylineObject)
}

/**
 * @param bottomHiddenPercent доля высоты экрана, скрытая снизу
 * Если [pointsFlat] содержит одну точку (или ни одной), ничего не произойдёт
 */
fun fitCameraToRoute(
    mapHost: YandexMapView,
    pointsFlat: List<Point?>,
    bottomHiddenPercent: Double?
) {
    val mapView = mapHost.mapView
    // Stops before reading the window size when fewer than two points are given.
    if (pointsFlat.size <= 1) return
    val safeBottomFraction = bottomHiddenPercent?.toFloat() ?: 0f
    val mapWidth = mapView.mapWindow.width()
    val mapHeight = mapView.mapWindow.height()
    val padFraction = 0.08f
    val outerPaddingWidth = mapWidth * padFraction
    // The bottom share is a fraction, not a percent: with height 1000 and 0.3, visibleBottom is
    // 700. A null value counts as 0, so the full height is used.
    val visibleBottom = mapHeight - safeBottomFraction * mapHeight
    // Top and bottom padding are 8% of the visible height, not the full height: 56 px for 700, so
    // the rectangle spans y from 56 to 644.
    val outerPaddingHeight = visibleBottom * padFraction
    val paddedScreenRect = ScreenRect(
        ScreenPoint(outerPaddingWidth, outerPaddingHeight),
        ScreenPoint(mapWidth - outerPaddingWidth, visibleBottom - outerPaddingHeight)
    )
    val routeGeometry = Geometry.fromPolyline(Polyline(pointsFlat))
    // Picks the camera position that fits the whole route inside the padded rectangle. The move
    // then animates smoothly for 0.25 s.
    val destinationCameraPosition = mapView.mapWindow.map.cameraPosition(routeGeometry, paddedScreenRect)
    mapView.mapWindow.map.move(
        destinationCameraPosition,
        Animation(Animation.Type.SMOOTH, 0.25f)
    ) { }
}
