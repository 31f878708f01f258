/*
 * Exercises the metered, not-roaming and typed constraint controllers, all sharing one
 * ConstraintTracker. For each controller, isConstraintMet shows which WorkSpec constraints it
 * governs, and isViolatedBy shows which device or network states break them. spec and net build
 * the inputs from a few flags.
 */
package constraints

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.impl.constraints.NetworkState
import androidx.work.impl.model.WorkSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import trackers.ConstraintTracker

/** The WorkManager constraint controllers: which work they govern and which states violate it. */
@RunWith(RobolectricTestRunner::class)
class NetworkConstraintsTest {
    /**
     * One tracker is shared by every controller.
     */
    private val tracker = ConstraintTracker()

    /**
     * network sets the required network type; flags turns charging, battery-not-low and
     * storage-not-low on or off together.
     */
    private fun spec(network: NetworkType = NetworkType.NOT_REQUIRED, flags: Boolean = false) =
        WorkSpec("id", "Worker").apply {
            constraints = Constraints.Builder().setRequiredNetworkType(network).setRequiresCharging(flags)
                .setRequiresBatteryNotLow(flags).setRequiresStorageNotLow(flags).build()
        }

    /**
     * Named arguments default to a connected, validated, unmetered home network and are passed in
     * NetworkState's own order: connected, validated, metered, not roaming.
     */
    private fun net(connected: Boolean, metered: Boolean = false, notRoaming: Boolean = true, validated: Boolean = true) =
        NetworkState(connected, validated, metered, notRoaming)

    @Test
    fun meteredWorkNeedsAConnectedMeteredNetwork() {
        val controller = MeteredConstraintController(tracker)
        // Only METERED work is governed by this controller.
        assertEquals(listOf(true, false), listOf(NetworkType.METERED, NetworkType.UNMETERED).map { controller.isConstraintMet(spec(it)) })
        // A connected metered network satisfies it; a connected unmetered network, or no
        // connection even if metered, violates it.
        assertEquals(
            listOf(false, true, true),
            listOf(net(true, metered = true), net(true), net(false, metered = true)).map(controller::isViolatedBy)
        )
    }

    @Test
    fun notRoamingWorkNeedsAConnectedHomeNetwork() {
        val controller = NotRoamingConstraintController(tracker)
        // CONNECTED work is not governed by this controller.
        assertEquals(listOf(true, false), listOf(NetworkType.NOT_ROAMING, NetworkType.CONNECTED).map { controller.isConstraintMet(spec(it)) })
        // Both roaming and no connection violate it.
        assertEquals(
            listOf(false, true, true),
            listOf(net(true), net(true, notRoaming = false), net(false)).map(controller::isViolatedBy)
        )
    }

    @Test
    fun typedControllersCoverChargingBatteryNetworkAndStorage() {
        // As the two met checks show, indices 0 to 4 govern charging, battery not low, connected
        // network, unmetered network and storage not low.
        val controllers = (0..4).map { TypedConstraintController(tracker, it) }
        // The flags spec sets only the three device flags, which controllers 0, 1 and 4 govern.
        assertEquals(listOf(true, true, false, false, true), controllers.map { it.isConstraintMet(spec(flags = true)) })
        assertEquals(listOf(false, false, true, false, false), controllers.map { it.isConstraintMet(spec(NetworkType.CONNECTED)) })
        // From API 30 a temporarily unmetered network counts as unmetered.
        assertEquals(true, controllers[3].isConstraintMet(spec(NetworkType.TEMPORARILY_UNMETERED)))
        // The charging controller takes a Boolean, and false violates it.
        assertEquals(listOf(true, false), listOf(false, true).map(controllers[0]::isViolatedBy))
        // A connected but unvalidated network violates the connected-network constraint.
        assertEquals(listOf(true, false), listOf(net(true, validated = false), net(true)).map(controllers[2]::isViolatedBy))
        // A metered network violates the unmetered constraint.
        assertEquals(listOf(true, false), listOf(net(true, metered = true), net(true)).map(controllers[3]::isViolatedBy))
        // The storage controller also takes a Boolean, and false violates it.
        assertEquals(true, controllers[4].isViolatedBy(false))
    }
}
