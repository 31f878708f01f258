package app.charging

import android.graphics.RectF
import app.map.model.CardSize
import app.map.model.MarkerGeometry

/**
 * Computes the per-marker card and icon geometry:
 *   iconRect = [−iconSize/2, −(1.5·iconSize − 3·density), +iconSize/2, 0]
 *   cardRect starts at iconRect.right + 7·density and is centred vertically on the icon;
 *   it is empty when the card size is not positive.
 */
internal object CardRectFactory {
    fun computeCardRects(baseSize: Float, cardSize: CardSize, density: Float): MarkerGeometry {
        // For example, baseSize 20 and density 2 give iconSize 40 and iconRect [-20, -54, 20, 0].
        val iconSize = baseSize * density
        val iconRect = RectF(
            -iconSize / 2,
            -(1.5f * iconSize - 3.0f * density),
            iconSize / 2,
            0f,
        )
        // A zero or negative card dimension yields an empty RectF.
        val cardRect = if (cardSize.width <= 0 || cardSize.height <= 0) {
            RectF()
        } else {
            val maxWidth = cardSize.width * density
            val maxHeight = cardSize.height * density
            val right = iconRect.right + 7f * density
            // Continuing the example with a 100×30 card: centerY is -34 and right is 34, giving
            // cardRect [34, -64, 234, -4].
            val centerY = iconRect.top + iconSize / 2
            RectF(right, centerY - maxHeight / 2, right + maxWidth, centerY + maxHeight / 2)
        }
        return MarkerGeometry(iconRect, cardRect)
    }
}
