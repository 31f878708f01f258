/*
 * A mutable holder with a single switch that starts as false.
 */
package app.config

/** Feature switches read from the map's creation arguments (advanced_abrp_options). */
class FeatureFlags {
    @JvmField
    var canShowAllLocations: Boolean = false
}
