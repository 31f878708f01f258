/*
 * Checks the pure helpers one call at a time with literal inputs. These are deep equality over
 * nested collections, matching that skips outer parentheses, version parsing, the array range
 * helpers and the picker MIME type. The tests share no state.
 */
package app.charging

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The small pure helpers among the charging fragments. */
@RunWith(RobolectricTestRunner::class)
class ChargingUtilsTest {
    @Test
    fun deepEqualsDescendsIntoArraysListsAndMaps() {
        // Byte and long arrays nested in a list in a map compare by content.
        assertTrue(mapOf("a" to listOf(byteArrayOf(1), arrayOf(2L))).deepEquals(mapOf("a" to listOf(byteArrayOf(1), arrayOf(2L)))))
        // Int arrays that differ in one element, or maps that differ in a key, are unequal.
        assertFalse(listOf(intArrayOf(1, 2)).deepEquals(listOf(intArrayOf(1, 3))))
        assertFalse(mapOf("a" to 1).deepEquals(mapOf("b" to 1)))
        // An Array and a List with the same item are unequal, so the container kind counts.
        assertFalse(arrayOf(1).deepEquals(listOf(1)))
        // Only byte, int, long and double arrays compare by content.
        assertFalse(floatArrayOf(1f).deepEquals(floatArrayOf(1f)))
    }

    @Test
    fun outerParenthesesAreIgnoredOnlyWhenTheyWrapTheWholeText() {
        assertTrue(matchesIgnoringOuterParens("'x'", "'x'"))
        // The parentheses wrap all of "( 0 )", so the inner " 0 " matches "0" once its spaces are
        // trimmed.
        assertTrue(matchesIgnoringOuterParens("( 0 )", "0"))
        // "(0)+(1)" begins and ends with parentheses that are not a pair, so they are kept and it
        // does not match "0)+(1".
        assertFalse(matchesIgnoringOuterParens("(0)+(1)", "0)+(1"))
        // "((0)" is unbalanced, so the text is not unwrapped either.
        assertFalse(matchesIgnoringOuterParens("((0)", "(0"))
        assertFalse(matchesIgnoringOuterParens("", "0"))
    }

    @Test
    fun versionNeedsThreeNumbersAndTakesAnOptionalDescription() {
        // The three dot-separated numbers come first, and the description is whatever follows the
        // hyphen.
        val version = parseVersion("1.12.3-beta01")!!
        assertEquals(listOf(1, 12, 3), listOf(version.major, version.minor, version.patch))
        assertEquals("beta01", version.description)
        // Without a hyphen the description is "", while two numbers or blank text give null.
        assertEquals("", parseVersion("2.0.0")!!.description)
        assertNull(parseVersion("1.2"))
        assertNull(parseVersion(" "))
    }

    @Test
    fun arrayRangesClearCompareAndPrint() {
        val array = arrayOf<Any?>(1, 2, 3, 4)
        // The end index is exclusive: (1, 3) clears only indices 1 and 2.
        array.clearRange(1, 3)
        assertArrayEquals(arrayOf<Any?>(1, null, null, 4), array)
        // matchesList compares the given count of items from the start index, and fails when the
        // list length differs, as with [1] against two items.
        assertTrue(matchesList(array, 2, 2, listOf(null, 4)))
        assertFalse(matchesList(array, 0, 2, listOf(1)))
        // An empty list stands in for the collection being printed. Passed as both an element and
        // the self argument, it prints as "(this Collection)".
        val self = object : AbstractMutableList<Any?>() {
            override val size = 0
            override fun get(index: Int) = null
            override fun set(index: Int, element: Any?) = null
            override fun add(index: Int, element: Any?) {}
            override fun removeAt(index: Int) = null
        }
        assertEquals("[4, (this Collection)]", toStringWithSelf(arrayOf(4, self), 0, 2, self))
    }

    @Test
    fun pickerMimeTypeFollowsTheMediaType() {
        assertEquals("image/*", PhotoPickerHelper.mimeTypeFor(PickVisualMedia.ImageOnly))
        assertEquals("video/*", PhotoPickerHelper.mimeTypeFor(PickVisualMedia.VideoOnly))
        // Image and video together have no single MIME type, so the result is null.
        assertNull(PhotoPickerHelper.mimeTypeFor(PickVisualMedia.ImageAndVideo))
    }
}
