package framework.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

class NotificationUtils {

    /**
     * Sets an alarm that has AlarmReceiver post the notification (title, message) at timeInMillis
     * (UTC); notificationId is the notification's id and the alarm's request code, so setting it
     * again for the same id replaces the earlier alarm.
     */
    fun setNotification(timeInMillis: Long, notificationId: Int, context: Context, title: String, message: String) {
        val alarmIntent = Intent(context.applicationContext, AlarmReceiver::class.java)
        alarmIntent.putExtra("reason", "notification")
        alarmIntent.putExtra("timestamp", timeInMillis)
        alarmIntent.putExtra("title", title)
        alarmIntent.putExtra("message", message)
        alarmIntent.putExtra("notification_id", notificationId)
        val pending = PendingIntent.getBroadcast(context, notificationId, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pending)
    }
}
