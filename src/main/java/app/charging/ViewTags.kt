/*
 * Stores a Tag on a view under a fixed resource-id key.
 */
package app.charging

import android.view.View
import d2.Tag
import to.chargers.R

fun View.setViewTag(tag: Tag?) {
    setTag(R.id.aip_interface_connectorType_fast_ac, tag)
}
