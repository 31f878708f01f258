/*
 * Adapts a one-argument function to a LiveData Observer by passing each new value to it; two
 * wrappers are equal, and hash alike, when their functions are equal.
 */
package app.map

import androidx.lifecycle.Observer

class FunctionObserver(val function: Function1<Any?, Any?>) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? Observer<*>)?.let { it as? FunctionObserver }
            ?.let { function == it.function } ?: false
    }
    override fun hashCode(): Int {
        return this.function.hashCode()
    }
}
