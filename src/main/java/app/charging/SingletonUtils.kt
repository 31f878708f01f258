package app.charging

import java.util.Collections
import n6.c_2

/** Makes the builder read-only and returns it, or the shared empty instance when it holds nothing. */
fun c_2.markDirty(): c_2 {
    i()
    c = true
    return if (b > 0) this else c_2.d
}

/**
 * Returns an immutable one-element list; a null element is allowed.
 */
fun singletonList2(element: Any?): List<Any?> = Collections.singletonList(element)
