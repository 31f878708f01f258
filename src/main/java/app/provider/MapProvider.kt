/*
 * Lists the two map SDKs a map can be drawn with.
 */
package app.provider

/** The map SDK drawing the map. */
enum class MapProvider {
    GOOGLE,
    YANDEX
}
