/*
 * Immutable row values that createLine builds and drawCard draws.
 */
package app.overlay

class LineItem(
    val name: String,
    val power: String,
    val status: String,
    val color: Int,
    val hasDot: Boolean,
    val indented: Boolean,
    val highlighted: Boolean,
)
