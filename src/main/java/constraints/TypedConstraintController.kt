/*
 * A single controller class whose kind picks the constraint: 0 charging, 1 battery not low, 2
 * connected network, 3 unmetered network, and any other value storage not low.
 */
package constraints

import android.os.Build
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.constraints.NetworkState
import trackers.ConstraintTracker

class TypedConstraintController(tracker: ConstraintTracker, @JvmField val kind: Int) : ConstraintController(tracker) {
    override fun isConstraintMet(workSpec: WorkSpec): Boolean {
        return when (kind) {
            0 -> workSpec.constraints.requiresCharging()
            1 -> workSpec.constraints.requiresBatteryNotLow()
            2 -> workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
            // From API 30, a temporarily unmetered requirement also falls under kind 3.
            3 -> workSpec.constraints.requiredNetworkType == NetworkType.UNMETERED ||
                (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.requiredNetworkType == NetworkType.TEMPORARILY_UNMETERED)
            else -> workSpec.constraints.requiresStorageNotLow()
        }
    }

    override fun isViolatedBy(value: Any?): Boolean {
        return when (kind) {
            // Boolean trackers report true when the condition holds, so false means violated.
            0 -> !(value as Boolean)
            1 -> !(value as Boolean)
            // Kind 2 also needs a validated connection; kind 3 is violated by any metered one.
            2 -> (value as NetworkState).let { state -> !state.isConnected || !state.isValidated }
            3 -> (value as NetworkState).let { state -> !state.isConnected || state.isMetered }
            else -> !(value as Boolean)
        }
    }
}
