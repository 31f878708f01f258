/*
 * Checks that hasTelephony follows PackageManager's telephony feature: false on Robolectric's
 * default device, and true once the shadow declares the feature. An unknown method on that channel
 * is answered as not implemented.
 */
package to.chargers

import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: MainActivity comes up with its channels, and the telephony channel answers. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun telephonyChannelAnswersTheDevicesFeature() {
        val host = AppHost()
        assertEquals(false, host.call("to.chargers/telephony", "hasTelephony").result)
        shadowOf(host.activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        assertEquals(true, host.call("to.chargers/telephony", "hasTelephony").result)
        assertTrue(host.call("to.chargers/telephony", "callState").isNotImplemented)
    }
}
