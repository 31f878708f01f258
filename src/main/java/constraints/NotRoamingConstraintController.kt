/*
 * Applies only to work that requires a non-roaming network. The constraint counts as violated when
 * the tracked network state is disconnected or roaming.
 */
package constraints

import androidx.work.Logger
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.constraints.NetworkState
import trackers.ConstraintTracker

class NotRoamingConstraintController(tracker: ConstraintTracker) : ConstraintController(tracker) {
    override fun isConstraintMet(workSpec: WorkSpec): Boolean =
        workSpec.constraints.requiredNetworkType == NetworkType.NOT_ROAMING

    override fun isViolatedBy(value: Any?): Boolean {
        val state = value as NetworkState
        // Being connected is not enough; the connection must also be non-roaming.
        return !state.isConnected || !state.isNotRoaming
    }

    companion object {
        private val TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
