/*
 * A value type: ZERO and DEFAULT are shared instances, and data-class equality compares width and
 * height.
 */
package app.map.model

/** Width and height of a marker's label card. */
data class CardSize(
    @JvmField val width: Float,
    @JvmField val height: Float
) {
    companion object {
        @JvmField
        val ZERO = CardSize(0f, 0f)

        @JvmField
        val DEFAULT = CardSize(140f, 40f)
    }
}
