/*
 * Applies only to work that requires a metered network. The constraint counts as violated when the
 * tracked network state is disconnected or not metered.
 */
package constraints

import androidx.work.Logger
import androidx.work.NetworkType
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.constraints.NetworkState
import trackers.ConstraintTracker

class MeteredConstraintController(tracker: ConstraintTracker) : ConstraintController(tracker) {
    override fun isConstraintMet(workSpec: WorkSpec): Boolean =
        workSpec.constraints.requiredNetworkType == NetworkType.METERED

    override fun isViolatedBy(value: Any?): Boolean {
        val state = value as NetworkState
        // Being connected is not enough; the connection must also be metered.
        return !state.isConnected || !state.isMetered
    }

    companion object {
        private val TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
