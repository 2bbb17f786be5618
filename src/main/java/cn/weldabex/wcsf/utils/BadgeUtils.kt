/*
 * Sets launcher badge counts through ShortcutBadger and posts notifications that open
 * MainActivity. Both createBadge overloads branch on Constants.SYSTEM_NAME. For the Xiaomi value
 * the count is attached to a notification with applyNotification; for any other value applyCount
 * sets it directly. Notifications use a channel whose id is Constants.PACKAGE_NAME, created on
 * Android O and later. Each notification takes the next value of the shared notificationId
 * counter, so it is added alongside earlier ones instead of replacing them. removeBadge clears the
 * count and cancels all of the app's notifications.
 */
package cn.weldabex.wcsf.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import cn.weldabex.wcsf.R
import cn.weldabex.wcsf.activity.MainActivity
import cn.weldabex.wcsf.constant.RequestCode
import cn.weldabex.wcsf.constants.Constants
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger

object BadgeUtils {

    /**
     * Post-incremented on each notify, so ids run 0, 1, 2 within one process. The counter resets
     * to 0 when the process restarts, and a new notification with an id that is still showing
     * replaces the old one.
     */
    private var notificationId = 0

    /**
     * Count-only update that shows nothing to the user. On the Xiaomi value the count is carried
     * by a bare notification that is built but never passed to notify.
     */
    fun createBadge(context: Context, count: Int) {
        when(Constants.SYSTEM_NAME) {
            Constants.SYSTEM_XIAOMI -> {
                ShortcutBadger.applyNotification(context, NotificationCompat.Builder(context, Constants.PACKAGE_NAME).build(), count)
            }
            else -> {
                ShortcutBadger.applyCount(context, count)
            }
        }
    }

    fun createBadge(context: Context, title: String?, message: String?, count: Int) {
        when(Constants.SYSTEM_NAME) {
            Constants.SYSTEM_XIAOMI -> {
                createMIBadge(context, title, message, count)
            }
            else -> {
                createShortcutBadge(context, title, message, count)
            }
        }
    }

    /**
     * removeCountOrThrow throws ShortcutBadgeException when the launcher cannot clear the count;
     * cancelAll is then never reached, so existing notifications stay on screen.
     */
    @Throws(ShortcutBadgeException::class)
    fun removeBadge(context: Context) {
        ShortcutBadger.removeCountOrThrow(context)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    private fun createMIBadge(context: Context, title: String?, message: String?, count: Int) {

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // NotificationChannel exists only from API 26. Calling createNotificationChannel again
        // with an existing id keeps that channel's current settings, so repeating it on every call
        // does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(Constants.PACKAGE_NAME, context.resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
        }

        val notification = NotificationCompat.Builder(context, Constants.PACKAGE_NAME)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build()

        val intent = Intent(context, MainActivity::class.java)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        // Every notification uses the same request code and intent, so the PendingIntent is shared:
        // FLAG_UPDATE_CURRENT keeps it usable after one notification is tapped.
        val pendingIntent = PendingIntent.getActivity(context, RequestCode.IM, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notification.contentIntent = pendingIntent

        // Xiaomi shows the badge count through the notification itself
        ShortcutBadger.applyNotification(context, notification, count)

        manager.notify(notificationId++, notification)
    }

    private fun createShortcutBadge(context: Context, title: String?, message: String?, count: Int) {
        // Here the count is applied on its own, before the notification is built and unrelated to
        // it, whereas the Xiaomi path passes the notification to ShortcutBadger.
        ShortcutBadger.applyCount(context, count)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = Constants.PACKAGE_NAME
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, context.resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(channel)
        }

        // Channel id must match the one created above; the "XIAOMI" path creates the same channel.
        val notification = NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build()

        val intent = Intent(context, MainActivity::class.java)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        val pendingIntent = PendingIntent.getActivity(context, RequestCode.IM, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notification.contentIntent = pendingIntent

        manager.notify(notificationId++, notification)
    }
}
