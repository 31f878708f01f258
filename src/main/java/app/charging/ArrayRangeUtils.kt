/*
 * Helpers work on a slice of an Any? array given by an offset and length, or by start and end
 * indexes: they clear it, compare it with a list, or print it.
 */
package app.charging

/**
 * from is inclusive and to is exclusive, so from >= to changes nothing.
 */
fun Array<Any?>.clearRange(from: Int, to: Int) {
    var i = from
    while (i < to) {
        this[i] = null
        i++
    }
}

/**
 * Sizes are compared first, so a length mismatch returns false without reading arr, and elements
 * are compared with equals.
 */
fun matchesList(arr: Array<Any?>, offset: Int, len: Int, list: List<*>): Boolean {
    if (len != list.size) return false
    for (i in 0 until len) {
        if (arr[offset + i] != list[i]) return false
    }
    return true
}

// Elements that are the collection itself are printed as "(this Collection)" to avoid endless recursion.
fun toStringWithSelf(arr: Array<Any?>, offset: Int, len: Int, self: AbstractMutableList<*>): String {
    val sb = StringBuilder(2 + len * 3)
    sb.append("[")
    var i = 0
    while (i < len) {
        if (i > 0) sb.append(", ")
        val elem = arr[offset + i]
        if (elem === self) {
            sb.append("(this Collection)")
        } else {
            sb.append(elem)
        }
        i++
    }
    return sb.append("]").toString()
}
