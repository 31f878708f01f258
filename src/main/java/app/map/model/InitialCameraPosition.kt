/*
 * coords is lateinit, so reading it before it is assigned throws.
 */
package app.map.model

import app.bridge.GeoPoint

/** The initial camera: coordinates and zoom. */
class InitialCameraPosition {
    lateinit var coords: GeoPoint
    var zoom: Double = 0.0
}
