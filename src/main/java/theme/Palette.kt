/*
 * Six colour ints for one theme; secondaryColor is the subtitle colour under another name.
 */
package theme

/** Card colours of one theme. */
class Palette(
    val background: Int,
    val title: Int,
    val subtitle: Int,
    val free: Int,
    val busy: Int,
    val noData: Int
) {
    val secondaryColor: Int get() = subtitle
}
