/*
 * A started service that is never bound: each start command puts it in the foreground under
 * notification id 90210, so a repeat start swaps the shown notification. START_NOT_STICKY keeps
 * the system from recreating the service after the process is killed.
 */
package to.chargers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.charging.ChargingNotifier

/**
 * Keeps the app alive in the foreground while a charging session runs. It shows the notification
 * [ChargingNotifier] last posted, or a minimal one on the same channel and id when none is posted yet.
 */
class ChargingForegroundService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(90210, ChargingNotifier.lastNotification ?: fallbackNotification())
        return START_NOT_STICKY
    }

    private fun fallbackNotification() = run {
        // The channel is created only when missing, since the notification needs an existing
        // channel; an existing channel keeps its settings.
        val nm = getSystemService(NotificationManager::class.java)!!
        if (nm.getNotificationChannel("charging_progress") == null) {
            nm.createNotificationChannel(
                NotificationChannel("charging_progress", "Зарядка", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The notification is ongoing, so the user cannot swipe it away while the service runs.
        NotificationCompat.Builder(this, "charging_progress")
            .setSmallIcon(android.R.drawable.ic_lock_idle_charging)
            .setContentTitle("Зарядная станция")
            .setOngoing(true)
            .build()
    }

    // Detach, not remove: "end" re-posts the final notification under the same id right after stopService.
    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_DETACH)
        super.onDestroy()
    }

    /**
     * Returns null, so the service can only run through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
