/*
 * Structural equality, called as an extension on any value, including null. Primitive arrays of
 * these four types compare with contentEquals. Object arrays, lists and maps recurse through
 * deepEquals for each element. Anything else falls back to ==.
 */
package app.charging

/**
 * Compares two values, descending into primitive and object arrays, lists and maps.
 */
fun Any?.deepEquals(other: Any?): Boolean {
    // Only these four primitive array types get content comparison here. A pair of FloatArrays
    // reaches the final == and is compared by identity.
    if (this is ByteArray && other is ByteArray) return this.contentEquals(other)
    if (this is IntArray && other is IntArray) return this.contentEquals(other)
    if (this is LongArray && other is LongArray) return this.contentEquals(other)
    if (this is DoubleArray && other is DoubleArray) return this.contentEquals(other)

    if (this is Array<*> && other is Array<*>) {
        if (this.size != other.size) return false
        for (i in 0 until this.size) if (!this[i].deepEquals(other[i])) return false
    } else if (this is List<*> && other is List<*>) {
        if (this.size != other.size) return false
        for (i in this.indices) if (!this[i].deepEquals(other[i])) return false
    } else if (this is Map<*, *> && other is Map<*, *>) {
        // Because sizes match and keys are unique, finding every key of this in other with a
        // deep-equal value proves both maps hold the same entries. containsKey separates a missing
        // key from a key that maps to null.
        if (this.size != other.size) return false
        if (!this.isEmpty()) {
            for ((k, v) in this) {
                if (!other.containsKey(k) || !v.deepEquals(other[k])) return false
            }
        }
    } else {
        // Mixed kinds, such as an Array against a List, land here and compare with ==.
        return this == other
    }
    return true
}
