package app.charging

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Yields this element only when the keys are equal, otherwise null.
 */
fun CoroutineContext.Element.getElementByKey(key: CoroutineContext.Key<*>): CoroutineContext.Element? {
    return if (this.key == key) this else null
}

fun CoroutineContext.Element.minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
    // A matching key yields EmptyCoroutineContext; any other key leaves this unchanged.
    return if (this.key == key) EmptyCoroutineContext else this
}
