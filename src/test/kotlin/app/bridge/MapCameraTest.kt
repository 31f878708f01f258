/*
 * Each test drives camera methods through map view 1's channel and reads the camera back as one
 * "lat,lng zoom" string, so target and zoom are checked together. JUnit builds a fresh fixture for
 * each test.
 */
package app.bridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Camera methods of the map channel. */
@RunWith(RobolectricTestRunner::class)
class MapCameraTest {
    private val m = MapFixture()
    /**
     * Numbers print through toString, so 55.70 shows as 55.7 and zoom 14 as 14.0.
     */
    private fun target() = m.camera.target.let { "${it.latitude},${it.longitude} ${m.camera.zoom}" }
    private fun moveTo(lat: Double, lng: Double, zoom: Double) =
        m.call("cameraToCoordinates", mapOf("coords" to coords(lat, lng), "zoom" to zoom))

    @Test
    fun cameraToCoordinatesAndZoomStepsClampedToTwentyOne() {
        assertEquals(true, moveTo(55.75, 37.62, 14.0).result)
        assertEquals("55.75,37.62 14.0", target())
        m.call("zoomIn")
        assertEquals("55.75,37.62 15.0", target())
        m.call("zoomOut")
        m.call("zoomOut")
        assertEquals("55.75,37.62 13.0", target())
        // After moving to zoom 25, stepping in still leaves the camera at 21, the top level.
        moveTo(55.75, 37.62, 25.0)
        m.call("zoomIn")
        assertEquals("55.75,37.62 21.0", target())
    }

    @Test
    fun cameraActionsStoreClearAndRestoreOnce() {
        moveTo(55.75, 37.62, 14.0)
        m.call("cameraActions", mapOf("type" to "STORE"))
        moveTo(59.0, 30.0, 10.0)
        m.call("cameraActions", mapOf("type" to "RESTORE"))
        assertEquals("55.75,37.62 14.0", target())
        // One RESTORE uses up the stored camera, so this second RESTORE leaves the camera here.
        moveTo(59.0, 30.0, 10.0)
        m.call("cameraActions", mapOf("type" to "RESTORE"))
        assertEquals("59.0,30.0 10.0", target())

        m.call("cameraActions", mapOf("type" to "STORE"))
        // CLEAR drops the stored camera, so the RESTORE below changes nothing.
        m.call("cameraActions", mapOf("type" to "CLEAR"))
        moveTo(55.75, 37.62, 14.0)
        m.call("cameraActions", mapOf("type" to "RESTORE"))
        assertEquals("55.75,37.62 14.0", target())
    }

    @Test
    fun cameraToPointsFitsThePointsAboveTheHiddenBottom() {
        val reply = m.call("cameraToPoints", mapOf("points" to listOf(coords(55.70, 37.50), coords(55.80, 37.70)), "percentage" to 0.3))
        assertEquals(true, reply.result)
        // percentage 0.3 hides the bottom 30%, so both points must show within the top 70%.
        assertTrue(m.shownAbove(0.7, 55.70 to 37.50, 55.80 to 37.70))
        assertTrue(m.screen(55.75, 37.60).y < m.host.mapView(1).mapWindow.height() * 0.4) // centred above the hidden part
    }

    @Test
    fun setCameraForRoutePointMovesThereKeepingTheZoomWhenNoneIsGiven() {
        m.call("setCameraForRoutePoint", mapOf("coords" to coords(55.76, 37.64), "zoom" to 16.0))
        assertEquals("55.76,37.64 16.0", target())
        // No zoom is given, so the zoom 16 set by the previous call is kept.
        m.call("setCameraForRoutePoint", mapOf("coords" to coords(55.70, 37.50)))
        assertEquals("55.7,37.5 16.0", target())
    }

    @Test
    fun setMapStyleAppliesTheStyleKeepingTheThemesNightMode() {
        assertEquals(true, m.call("setMapStyle", mapOf("style" to "[]")).result)
        // describe()[2] is the settings line: the "[]" style is 2 chars long, and night mode stays
        // on from the fixture's dark theme.
        assertEquals("style=2 chars night=true fastTap=true tilt=false rotate=false", m.map.describe()[2])
    }
}
