/*
 * Posts and refreshes one charging-progress notification from the arguments of a Flutter
 * MethodCall. showChargingNotification first creates the "charging_progress" channel if it is
 * missing. It then reads each argument with a fallback and builds the title, the detail line and
 * the sub text, using formatKwh for numbers. Next it attaches a launch intent and a progress bar.
 * The notification is posted under the fixed id 90210, so each call replaces the previous one, and
 * the same object is kept in lastNotification.
 */
package app.charging

import io.flutter.plugin.common.MethodCall
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlin.math.floor

/** Builds and updates the charging progress notification. */
object ChargingNotifier {

    fun formatKwh(kwh: Double): String {
        // Rounds to one decimal place; a whole result loses its fraction and any other result uses
        // a comma: 12.04 gives "12" and 7.25 gives "7,3".
        val rounded = Math.round(kwh * 10.0) / 10.0
        return if (rounded == floor(rounded)) {
            val n = rounded.toInt()
            n.toString()
        } else {
            "%.1f".format(rounded).replace('.', ',')
        }
    }

    /** Last notification posted by [showChargingNotification]. */
    @Volatile
    var lastNotification: Notification? = null

    fun showChargingNotification(context: Context, data: MethodCall) {
        val nm = NotificationManagerCompat.from(context)
        // When notifications are disabled, nothing is built and lastNotification keeps its earlier
        // value.
        if (!nm.areNotificationsEnabled()) return

        // Ensure notification channel exists (idempotent)
        val sysNm = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as? NotificationManager
        // The channel settings below take effect only when the channel is first created; later
        // calls find the existing channel and leave it unchanged.
        if (sysNm != null && sysNm.getNotificationChannel("charging_progress") == null) {
            val ch = NotificationChannel(
                "charging_progress",
                "Зарядка",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Прогресс текущей зарядной сессии"
                setSound(null, null)
                enableVibration(false)
                setShowBadge(false)
            }
            sysNm.createNotificationChannel(ch)
        }

        // Missing arguments fall back to defaults: status to "charging", the numeric values to 0,
        // and the station name to a generic label. The optional values stay null and are left out
        // of the text.
        val status = data.argument<String>("status") ?: "charging"
        val kwhCharged = data.argument<Number>("kwhCharged")?.toDouble() ?: 0.0
        val kwhTarget = data.argument<Number>("kwhTarget")?.toDouble() ?: 0.0
        val powerKw = data.argument<Number>("powerKw")?.toDouble() ?: 0.0
        val socPercent = data.argument<Number>("socPercent")?.toInt()
        val chargedKm = data.argument<Number>("chargedKm")?.toInt()
        val costText = data.argument<String>("costText")
        val minutesLeft = data.argument<Number>("minutesLeft")?.toInt()
        val stationName = data.argument<String>("stationName") ?: "Зарядная станция"
        val carLabel = data.argument<String>("carLabel")
        val progress = data.argument<Number>("progress")?.toDouble() ?: 0.0

        // A target of zero or less counts as no target, so the text shows only the charged amount
        // and no determinate bar is drawn.
        val hasTarget = kwhTarget > 0

        val title = carLabel ?: stationName
        val shortText = if (hasTarget) {
            "${formatKwh(kwhCharged)} из ${formatKwh(kwhTarget)} кВт·ч"
        } else {
            "${formatKwh(kwhCharged)} кВт·ч"
        }
        val parts = mutableListOf<String>()
        parts.add(shortText)
        // Power appears only while charging and above zero, as in "12,5 из 40 кВт·ч · 7,2 кВт ·
        // 64%".
        if (powerKw > 0 && status == "charging") {
            parts.add("${formatKwh(powerKw)} кВт")
        }
        if (socPercent != null) {
            parts.add("$socPercent%")
        }
        // A range gain of zero or less is left out rather than shown as "+0 км".
        val kmToShow = chargedKm?.takeIf { it > 0 }
        if (kmToShow != null) {
            parts.add("+$kmToShow км")
        }
        if (costText != null) {
            parts.add(costText)
        }
        var line2 = parts.joinToString(" · ")

        var progressText: String
        // Paused, finished and error states get fixed labels; any other status, including unknown
        // ones, goes to the remaining-time branch.
        when (status) {
            "paused" -> {
                progressText = "Остановка зарядки…"
            }
            "finished" -> {
                progressText = "Зарядка завершена"
            }
            "error" -> {
                progressText = "Ошибка зарядки"
            }
            else -> {
                if (minutesLeft != null && minutesLeft > 0) {
                    // The remaining time is split into hours and minutes: 45 gives "45 мин", 120
                    // gives "2 ч" and 135 gives "2 ч 15 мин".
                    val text = if (minutesLeft < 60) {
                        "${minutesLeft} мин"
                    } else {
                        val h = minutesLeft / 60
                        val m = minutesLeft % 60
                        if (m == 0) "$h ч" else "$h ч $m мин"
                    }
                    progressText = "осталось ~$text"
                } else {
                    // If no positive remaining time is given, the sub text repeats the station
                    // name.
                    progressText = stationName
                }
            }
        }

        // Only the "charging" and "paused" states make the notification ongoing, so a finished or
        // error notification can be dismissed; alert-once and silent keep repeated updates quiet.
        val builder = NotificationCompat.Builder(context, "charging_progress")
            .setSmallIcon(android.R.drawable.ic_lock_idle_charging)
            .setContentTitle(title)
            .setContentText(line2)
            .setSubText(progressText)
            .setOngoing(status == "charging" || status == "paused")
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Tap opens the app with the session deep link.
        val openAppIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on top, and the
                // session URI is carried as the intent data.
                setData(Uri.parse("tochargers://session"))
            }
        // If the package has no launch intent, the notification has no tap action.
        if (openAppIntent != null) {
            // FLAG_UPDATE_CURRENT puts this intent's data into an existing PendingIntent with
            // request code 0; FLAG_IMMUTABLE is required when targeting Android 12 and later.
            val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            builder.setContentIntent(
                PendingIntent.getActivity(context, 0, openAppIntent, piFlags),
            )
        }

        // Determinate bar when a target is known, indeterminate otherwise while charging.
        builder.setColor(0xFFFF8A3D.toInt())
        if (hasTarget && status == "charging") {
            // progress is a fraction: 0.425 becomes 42, and values outside 0 to 1 are clamped to 0
            // or 100.
            val percent = (progress * 100).toInt().coerceIn(0, 100)
            builder.setProgress(100, percent, false)
        } else if (status == "charging") {
            // Any status other than "charging" gets no progress bar at all.
            builder.setProgress(0, 0, true)
        }

        val n = builder.build()

        // API 36+: extra flag 0x00200000 while charging.
        if (Build.VERSION.SDK_INT >= 36 && status == "charging") {
            n.flags = n.flags or 0x00200000
        }

        lastNotification = n
        nm.notify(90210, n)
    }
}
