package app.charging

import kotlin.coroutines.CoroutineContext.Element as f_2
import kotlin.coroutines.CoroutineContext.Key as g_2
import kotlin.coroutines.CoroutineContext as h_2
import kotlin.coroutines.EmptyCoroutineContext as i_2

/**
 * Yields this element only when the keys are equal, otherwise null.
 */
fun f_2.getElementByKey(key: g_2<*>): f_2? {
    return if (this.key == key) this else null
}

fun f_2.minusKey(key: g_2<*>): h_2 {
    // A matching key yields i_2; any other key leaves this unchanged.
    return if (this.key == key) i_2 else this
}
