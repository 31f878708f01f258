/*
 * ConfigurationHandler uses the id so that a newer item replaces an older one with the same id.
 */
package mapdata

/** A map item with an id; the object caches key items by it. */
interface Identifiable {
    val id: Int
}
