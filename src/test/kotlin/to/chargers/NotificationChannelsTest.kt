/*
 * Checks three pieces through AppHost. The first is the charging channel's notification and
 * foreground service across a whole session. The second is clearForDialog on the notifications
 * channel, and the third is NotificationChannelHandler used as a SupportSQLiteOpenHelper factory.
 * JUnit makes a new instance per test, so each test gets a fresh AppHost and activity from the
 * field initializer. posted() demands exactly one notification, so every step also proves that an
 * update replaced the notification rather than adding one.
 */
package to.chargers

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.bridge.NotificationChannelHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotificationChannelsTest {
    private val host = AppHost()
    private val charging = "to.chargers/charging"

    private fun posted(): Notification = host.notifications().single()
    /**
     * Reads the text as a CharSequence and turns it into a String; a missing key gives null.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun chargingSessionPostsUpdatesAndEndsTheNotificationAndService() {
        assertEquals(true, host.call(charging, "isSupported").result)
        val start = host.call(charging, "start", hashMapOf(
            "kwhCharged" to 12.96, "kwhTarget" to 40, "powerKw" to 7.44, "socPercent" to 55,
            "chargedKm" to 80, "minutesLeft" to 135, "stationName" to "Тверская 1", "progress" to 0.437))
        assertEquals(true, start.result)
        posted().run {
            assertEquals("Тверская 1", text(Notification.EXTRA_TITLE))
            // 12.96 kWh is shown rounded as 13, and 7.44 kW as 7,4 with a comma for the decimal
            // point.
            assertEquals("13 из 40 кВт·ч · 7,4 кВт · 55% · +80 км", text(Notification.EXTRA_TEXT))
            // 135 minutes left is shown as 2 hours and 15 minutes.
            assertEquals("осталось ~2 ч 15 мин", text(Notification.EXTRA_SUB_TEXT))
            assertTrue(flags and Notification.FLAG_ONGOING_EVENT != 0)
            // Progress 0.437 is expected as 43, not 44, so the percent is cut down rather than
            // rounded.
            assertEquals(43, extras.getInt(Notification.EXTRA_PROGRESS))
        }
        // Starting the session also started the foreground service, which AppHost's run brought
        // up.
        val service = host.runningServices().single()
        assertEquals(ChargingForegroundService::class.java, service.javaClass)
        // 90210 is the id the service handed to startForeground.
        assertEquals(90210, shadowOf(service).lastForegroundNotificationId)

        // An update may carry only some fields: carLabel takes over the title, and "paused" gives
        // its own subtext.
        host.call(charging, "update", hashMapOf("status" to "paused", "kwhCharged" to 20, "carLabel" to "Leaf"))
        posted().run {
            assertEquals("Leaf", text(Notification.EXTRA_TITLE))
            assertEquals("Остановка зарядки…", text(Notification.EXTRA_SUB_TEXT))
        }

        // Ended with a keep time: the service stops and the final notification stays, dismissable.
        host.call(charging, "end", hashMapOf("status" to "finished", "kwhCharged" to 21, "keepSeconds" to 30))
        // With keepSeconds the service is stopped at once, while the final notification stays
        // without the ongoing flag.
        assertTrue(host.runningServices().isEmpty())
        posted().run {
            assertEquals("Зарядка завершена", text(Notification.EXTRA_SUB_TEXT))
            assertFalse(flags and Notification.FLAG_ONGOING_EVENT != 0)
        }
        // An end without arguments removes the kept notification.
        host.call(charging, "end")
        assertTrue(host.notifications().isEmpty())
        // A method the channel does not know is answered as not implemented.
        assertTrue(host.call(charging, "stop").isNotImplemented)
    }

    @Test
    fun clearForDialogCancelsTheDialogsNotifications() {
        val nm = host.activity.getSystemService(NotificationManager::class.java)!!
        fun post(id: Int, extras: Bundle) = nm.notify(id, Notification.Builder(host.activity, "chat")
            .setSmallIcon(android.R.drawable.ic_dialog_email).setExtras(extras).build())
        // Ids 1 and 2 match dialog 7: one through a plain dialog_id extra held as the text "7",
        // the other through a JSON payload with a numeric dialogId.
        post(1, Bundle().apply { putString("dialog_id", "7") })
        post(2, Bundle().apply { putString("payload", """{"dialogId": 7}""") })
        // Id 3 names another dialog, and id 4's payload is not JSON; neither is cancelled, and the
        // bad payload raises no error.
        post(3, Bundle().apply { putString("payload", """{"dialog_id": "8"}""") })
        post(4, Bundle().apply { putString("payload", "not json") })

        val reply = host.call("to.chargers/notifications", "clearForDialog", hashMapOf("dialog_id" to 7))
        // The result is the number of notifications cancelled.
        assertEquals(2, reply.result)
        assertEquals(listOf(3, 4), nm.activeNotifications.map { it.id }.sorted())

        // Without dialog_id the call fails with BAD_ARGS instead of clearing anything.
        val bad = host.call("to.chargers/notifications", "clearForDialog", hashMapOf<String, Any>())
        assertEquals("BAD_ARGS", bad.errorCode)
        assertTrue(host.call("to.chargers/notifications", "clearAll").isNotImplemented)
    }

    @Test
    fun openHelperFactoryUsesTheNoBackupDirectoryAndNeedsAName() {
        // The handler is made directly with the activity and 0, without going through a channel.
        val handler = NotificationChannelHandler(host.activity, 0)
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE t(x)")
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val helper = handler.create(SupportSQLiteOpenHelper.Configuration.builder(host.activity)
            .name("work.db").callback(callback).build())
        // Opening the writable database creates the file, so its real location can be checked.
        val path = File(helper.writableDatabase.path!!)
        // Both sides are canonical paths so that symlinks or relative parts do not spoil the
        // comparison.
        assertEquals(host.activity.noBackupFilesDir.canonicalPath, path.parentFile!!.canonicalPath)

        // A configuration without a name, which would mean an in-memory database, is refused with
        // IllegalArgumentException.
        val noName = runCatching {
            handler.create(SupportSQLiteOpenHelper.Configuration.builder(host.activity).callback(callback).build())
        }
        assertTrue(noName.exceptionOrNull() is IllegalArgumentException)
    }
}
