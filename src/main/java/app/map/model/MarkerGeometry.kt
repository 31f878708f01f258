/*
 * Pairs a marker's pin rectangle with its card rectangle; equality and hash follow RectF's value
 * comparison of both.
 */
package app.map.model

import android.graphics.RectF

class MarkerGeometry(
    @JvmField val pinRect: RectF,
    @JvmField val cardRect: RectF
) {
    companion object {
        /**
         * One shared instance with two zero-size rectangles; RectF is mutable, so a change made
         * through any reference to EMPTY is seen by all of them.
         */
        @JvmField
        val EMPTY = MarkerGeometry(RectF(), RectF())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is MarkerGeometry) {
            return false
        }

        if (this.pinRect != other.pinRect) {
            return false
        }

        return this.cardRect == other.cardRect
    }

    override fun hashCode(): Int {
        return this.pinRect.hashCode() * 31 + this.cardRect.hashCode()
    }

    override fun toString(): String {
        return "MarkerGeometry(pinRect=" + this.pinRect + ", cardRect=" + this.cardRect + ")"
    }
}
