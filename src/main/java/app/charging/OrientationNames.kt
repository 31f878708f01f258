package app.charging

import V5.Orientation

fun Orientation.orientationName(): String {
    // Any orientation not listed here throws NoWhenBranchMatchedException, so new values must be added.
    return when (this) {
        Orientation.PORTRAIT_UP -> "PORTRAIT_UP"
        Orientation.PORTRAIT_DOWN -> "PORTRAIT_DOWN"
        Orientation.LANDSCAPE_LEFT -> "LANDSCAPE_LEFT"
        Orientation.LANDSCAPE_RIGHT -> "LANDSCAPE_RIGHT"
        else -> throw NoWhenBranchMatchedException()
    }
}
