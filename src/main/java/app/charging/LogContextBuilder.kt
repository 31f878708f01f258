/*
 * Merges the default constants with any optional values from options into one set, which drops
 * duplicates, then formats the context with it.
 */
package app.charging

import M5.LogContext
import Y2.Constants
import g5.Options
import r.Formatter

fun buildContextString(context: LogContext, withTimestamp: Boolean, options: Options): String {
    val values = buildSet(10) {
        addAll(Constants.defaults)
        val optionalValues = options.optionalValues
        if (optionalValues != null) {
            addAll(optionalValues)
        }
    }
    return Formatter.format(context, values, withTimestamp)
}
