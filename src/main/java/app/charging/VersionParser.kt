/*
 * Turns a version string into a Version, returning null for blank or non-matching input.
 */
package app.charging

import q2.Version
import java.util.regex.Pattern

// Accepts "major.minor.patch" with an optional "-description" suffix.
fun parseVersion(input: String?): Version? {
    if (input == null || input.isBlank()) return null
    // Both dot parts are required, so "1.2" gives null; without a suffix, group 4 is null and the
    // description is empty.
    val pattern = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?")
    val matcher = pattern.matcher(input)
    if (!matcher.matches()) return null
    return Version(
        matcher.group(4) ?: "",
        Integer.parseInt(matcher.group(1) ?: return null),
        Integer.parseInt(matcher.group(2) ?: return null),
        Integer.parseInt(matcher.group(3) ?: return null),
    )
}
