/*
 * Holds the modifier values for runnable and companyIcon pins; DEFAULT builds each from two
 * floats.
 */
package app.map3

data class MapPinModifiers(
    val runnable: MapPinModifier,
    val companyIcon: MapPinModifier,
) {
    companion object {
        val DEFAULT = MapPinModifiers(
            runnable     = MapPinModifier(0.2f, 1.0f),
            companyIcon     = MapPinModifier(0.2f, 1.3f),
        )
    }
}
