/*
 * Turns an alarm broadcast into a system notification. onReceive passes the incoming intent to
 * showNotification, which registers the reminder channel and then reads timestamp, title, message
 * and notification_id from the extras. A notification is posted only when the timestamp is
 * positive. Tapping it opens SplashActivity and dismisses it. On Android O and newer it is posted
 * to the channel from createChannel, and older versions use maximum priority instead.
 */
package framework.helper

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import framework.base.DetailActivity
import framework.base.R
import framework.base.SplashActivity
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver()
{
    companion object {
        /**
         * The channel id must stay stable, because Android keeps the user's channel settings under
         * it and the O builder posts into the channel with this id.
         */
        const val CHANNEL_ID = "framework.base.REMINDER"
        const val CHANNEL_NAME = "Reminder Notification"
    }

    private lateinit var mNotification: Notification
    /**
     * Id passed to notify, so a later notification with the same id replaces the earlier one. It
     * is overwritten from the extras on each call and becomes 0 when extras exist but have no
     * notification_id.
     */
    private var mNotificationId = 1000

    override fun onReceive(context: Context, intent: Intent)
    {
        Log.d("notification", "onReceive")

        val service = Intent(context, NotificationService::class.java)
        service.putExtra("reason", intent.getStringExtra("reason"))
        service.putExtra("timestamp", intent.getLongExtra("timestamp", 0))
        service.putExtra("title", intent.getStringExtra("title"))
        service.putExtra("message", intent.getStringExtra("message"))
        service.putExtra("notification_id", intent.getIntExtra("notification_id", 0))

        // What is shown comes from the extras of the received intent itself.
        showNotification(context, intent)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(context:Context)
    {
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not reset settings the user changed, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // High importance lets the notification appear as a heads-up on O and newer; the pre-O
            // branch gets the same effect from PRIORITY_MAX.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)

            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.parseColor("#e8334a")
            mChannel.description = context.getString(R.string.notification_channel_description)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(mChannel)
        }
    }

    fun showNotification(context: Context, intent: Intent)
    {
        try
        {
            createChannel(context)

            val extras = intent.extras
            var millis = 0L
            var title = ""
            var message = ""

            if (extras != null)
            {
                 millis = extras.getLong("timestamp")
                 title = extras.getString("title")
                 message = extras.getString("message")
                 mNotificationId = extras.getInt("notification_id")
            }

            // A zero or negative timestamp posts nothing, and that includes the default of 0 when
            // the intent carries no extras.
            if (millis > 0)
            {
                // Create notification with pending intent and notification details.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val detailsIntent = Intent(context, DetailActivity::class.java)
                detailsIntent.putExtra("title", title)
                detailsIntent.putExtra("message", message)
                detailsIntent.putExtra("notification", true)
                detailsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                val dateTime = Calendar.getInstance()
                dateTime.timeInMillis = millis

                val pendingDetailsIntent = PendingIntent.getActivity(context, 0,
                        detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


                // Intent to set when we click on notification
                val splashIntent = Intent(context, SplashActivity::class.java)

                // This is the content intent: a tap launches SplashActivity, and because
                // auto-cancel is set, the same tap removes the notification.
                val pendingIntent = PendingIntent.getActivity(context, 0,
                        splashIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // Create notification
                val resources = context.resources
                val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // From O the builder must be given the channel id; older versions use the plain
                // constructor and set priority directly. Both apply BigTextStyle so a long message
                // can expand past the single content line.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                {
                    mNotification = Notification.Builder(context, CHANNEL_ID)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setStyle(Notification.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .build()
                }
                else
                {
                    mNotification = Notification.Builder(context)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentTitle(title)
                            .setStyle(Notification.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .build()
                }

                val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Posting under mNotificationId replaces any notification currently shown with
                // that id.
                notificationService.notify(mNotificationId, mNotification)
            }
        }
        catch (e:Exception)
        {

        }
    }
}
