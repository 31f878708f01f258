/*
 * Both header and badge text depend on whether name is empty, so a card shows the distance in one
 * place only.
 */
package card

import app.overlay.LineItem

/**
 * Content of a marker card: the station or hub name, its distance text and the connector rows.
 * With a name, the card has a header (name left, distance right); without one, the distance is
 * the badge on the first row.
 */
class CardData(
    val name: String,
    val distance: String,
    val rows: List<LineItem>
) {
    /** Right-aligned header text. */
    val title: String get() = distance
    /** Header text on the left. */
    val subtitle: String get() = name

    fun hasHeader(): Boolean = name.isNotEmpty()

    /**
     * For example, name "" and distance "2 km" give badge "2 km", while any non-empty name gives
     * "".
     */
    fun badge(): String = if (hasHeader()) "" else distance
}
