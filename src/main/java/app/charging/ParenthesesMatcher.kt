package app.charging

/**
 * True if [current] equals [s], or if [current] is wrapped in a single outer pair
 * of parentheses whose trimmed content equals [s].
 */
fun matchesIgnoringOuterParens(current: String, s: String?): Boolean {
    if (current == s) return true
    if (current.isEmpty()) return false

    var depth = 0
    var index = 0
    for (ch in current) {
        // The first character must be '('.
        if (index++ == 0 && ch != '(') return false

        if (ch == '(') depth++
        else if (ch == ')') {
            depth--
            if (depth == 0 && index - 1 != current.length - 1) return false
        }
    }

    // For example, "( a )" matches "a", while unbalanced "((a)" fails.
    if (depth == 0) {
        val without = current.substring(1, current.length - 1).trim()
        return without == s
    }

    return false
}
