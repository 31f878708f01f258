/*
 * Serves two Flutter method channels from one class, switching on kind, and also acts as a SQLite
 * open-helper factory. The charging branch posts or updates the charging notification through
 * ChargingNotifier and starts or stops ChargingForegroundService. The other branch cancels this
 * app's active notifications that refer to a given dialog id. Unknown method names get
 * notImplemented.
 */
package app.bridge

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.service.notification.StatusBarNotification
import android.util.Log
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.charging.ChargingNotifier
import to.chargers.ChargingForegroundService
import org.json.JSONObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

/** [kind] 0 serves the charging channel, any other value the notifications channel. */
class NotificationChannelHandler(
    val context: Context,
    val kind: Int
) : MethodCallHandler , SupportSQLiteOpenHelper.Factory {


    // Opens the database in the no-backup directory, which needs a database name
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val callback = configuration.callback
        val name = configuration.name
        // A null name fails requireNotNull and an empty name fails the length check; both throw
        // IllegalArgumentException with the same message.
        if (requireNotNull(name) { "Must set a non-null database name to a configuration that uses the no backup directory." }.length < 1) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }

        // The configuration is rebuilt with this handler's context instead of the one passed in,
        // keeping only the name and callback; the first true flag selects the no-backup directory.
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration(context, name, callback, true, true)
        )
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        when (kind) {
            0 -> {
                when (call.method) {
                    "isSupported" -> {
                        val nm = context.getSystemService(NotificationManager::class.java)
                        // Reports the app-level notification switch, so the answer is false when
                        // the user has turned notifications off.
                        val ok = nm!!.areNotificationsEnabled()
                        result.success(ok)
                    }

                    "start" -> {
                        // The notification is posted before the service starts, and true is
                        // returned without waiting for the service.
                        ChargingNotifier.showChargingNotification(context, call)

                        val intent = Intent(context, ChargingForegroundService::class.java)
                        context.startForegroundService(intent)

                        result.success(true)
                    }

                    "update" -> {
                        ChargingNotifier.showChargingNotification(context, call)
                        result.success(true)
                    }

                    "end" -> {
                        context.stopService(Intent(context, ChargingForegroundService::class.java))

                        // without a keep time the notification is removed at once, otherwise it is re-posted
                        val keep = call.argument<Number>("keepSeconds")?.toDouble() ?: 0.0
                        if (keep <= 0.0) {
                            val nm = context.getSystemService(NotificationManager::class.java)
                            nm!!.cancel(null, 90210)
                        } else {
                            ChargingNotifier.showChargingNotification(context, call)
                        }
                        result.success(true)
                    }

                    else -> result.notImplemented()
                }
            }

            else -> {
                when (call.method) {
                    "clearForDialog" -> {
                        // dialog_id may arrive as any Number and is compared as a Long.
                        val dialogId = call.argument<Number>("dialog_id")?.toLong()
                        if (dialogId == null) {
                            result.error("BAD_ARGS", "dialog_id is required", null)
                            return
                        }

                        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        if (nm == null) {
                            // Without a NotificationManager, or when listing active notifications
                            // fails, the call succeeds with 0 rather than an error.
                            result.success(0)
                            return
                        }

                        val active: Array<StatusBarNotification> = try {
                            // Lists only notifications posted by this app.
                            nm.activeNotifications!!
                        } catch (t: Throwable) {
                            Log.w("NotificationsChannel", "activeNotifications failed: $t")
                            result.success(0); return
                        }

                        var removed = 0
                        for (sbn in active) {
                            val notification = sbn.notification
                            // Notifications without extras are skipped and not counted.
                            val extras = notification.extras ?: continue

                            // 1) by the "dialog_id" extra
                            val asLong: Long? =
                                extras.getString("dialog_id")?.toLongOrNull()
                            // Only a String "dialog_id" extra can match; non-numeric text gives
                            // null.
                            val matchesExtra = (asLong != null && asLong == dialogId)

                            // 2) by the JSON payload: "dialogId" or "dialog_id"
                            val payload = extras.getString("payload")
                            // The payload is parsed only when the extra did not match. Example:
                            // payload {"dialogId":"42"} with dialog_id 42 takes the String branch
                            // and matches; malformed JSON gives false.
                            val matchesPayload = if (!matchesExtra && payload != null) {
                                try {
                                    val obj = JSONObject(payload)
                                    // dialog_id is read only when dialogId is absent; an explicit
                                    // JSON null for dialogId does not count as absent and ends in
                                    // false.
                                    val v = obj.opt("dialogId") ?: obj.opt("dialog_id")
                                    when (v) {
                                        is Number -> v.toLong() == dialogId
                                        is String -> v.toLongOrNull() == dialogId
                                        else -> false
                                    }
                                } catch (_: Throwable) {
                                    false
                                }
                            } else false

                            if (matchesExtra || matchesPayload) {
                                // Cancelling by tag and id also removes tagged notifications,
                                // which the id alone would not reach.
                                nm.cancel(sbn.tag, sbn.id)
                                removed++
                            }
                        }

                        Log.d("NotificationsChannel", "clearForDialog($dialogId): removed=$removed of ${active.size}")
                        result.success(removed)
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }
}
