package app.rendatec

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Handles the notification telling users how many rewarded ads remain until 24h ad-free.
 *
 * Channel: "rendatec_ad_rewards"  (shown in system settings as "Ad Rewards")
 * Notification ID: 2001
 */
object AdNotificationHelper {

    private const val CHANNEL_ID   = "rendatec_ad_rewards"
    private const val CHANNEL_NAME = "Ad Rewards"
    /**
     * One fixed ID means each call replaces the previous notification instead of adding another,
     * and cancel() removes it.
     */
    private const val NOTIF_ID     = 2001
    const val REQ_NOTIFICATION_PERMISSION = 8821

    /** Creates the notification channel on Android 8.0+ */
    fun createChannel(context: Context) {
        // Channels exist only from API 26; below that the builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description    = "Notifies you when you are one ad away from 24h ad-free RendaTec"
                setShowBadge(true)
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Re-creating an existing channel keeps its importance, so repeated calls are
            // harmless. Changing importance here won't affect existing installs.
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Fires the notification.
     * Tapping it opens MainActivity with the "open_rewarded_card" extra set.
     *
     * @param watchedCount  How many ads user has watched this cycle
     * @param requiredCount Total ads needed
     */
    fun notifyOneMoreAdNeeded(context: Context, watchedCount: Int, requiredCount: Int) {
        // Example: 3 required and 2 watched gives 1 remaining, which selects the singular wording
        // below.
        val remaining = requiredCount - watchedCount

        // Tap → open MainActivity with intent extra for the rewarded card
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity through onNewIntent rather
            // than stacking a second copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_rewarded_card", true)
        }
        // Using NOTIF_ID as the request code keeps this PendingIntent distinct.
        // FLAG_UPDATE_CURRENT refreshes an existing one's extras, and Android 12+ requires a
        // mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIF_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val title = if (remaining == 1) {
            "One more ad for 24h ad-free 🌙"
        } else {
            "$remaining more ads for 24h ad-free 🌙"
        }

        val body = if (remaining == 1) {
            "You've watched ${watchedCount} of ${requiredCount} ads. Watch 1 more to unlock 24 hours of ad-free RendaTec — tap the ★ card on the home screen."
        } else {
            "You've watched ${watchedCount} of ${requiredCount} ads. ${remaining} more to go for 24h ad-free!"
        }

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // Without this catch, a denied permission would throw into the caller.
        try {
            NotificationManagerCompat.from(context).notify(NOTIF_ID, notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS permission not granted on Android 13+ — fail silently
        }
    }

    /** Cancels the notification */
    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIF_ID)
    }

    /** Cancels the notification once the user is a Supporter */
    fun onUserBecameSupporter(context: Context) {
        cancel(context)
    }

    /** Request POST_NOTIFICATIONS runtime permission on Android 13+ */
    fun requestPermissionIfNeeded(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (!granted) {
                // The answer arrives in the activity's onRequestPermissionsResult with
                // REQ_NOTIFICATION_PERMISSION.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    REQ_NOTIFICATION_PERMISSION
                )
            }
        }
    }
}
