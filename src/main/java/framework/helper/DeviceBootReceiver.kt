/*
 * Restores reminder alarms after the device boots. On the boot-completed broadcast it reads the
 * reminder list stored as JSON under the "reminder" preference. For each entry still in the
 * future, it schedules a wake-up broadcast to AlarmReceiver that carries the entry's title and id.
 * Entries already in the past are skipped, and any exception thrown during this work is caught and
 * discarded.
 */
package framework.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import com.google.gson.Gson

import framework.base.model.ReminderData

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action == "android.intent.action.BOOT_COMPLETED") {
                // load all notification entries
                val defaultList = ReminderData.ReminderList(ArrayList<ReminderData.ReminderEntry>())
                // Falls back to the empty list when no JSON is stored, so the loop then does
                // nothing.
                var reminderList = defaultList
                val json = PreferenceManager.getDefaultSharedPreferences(context).getString("reminder", "")
                if (json.isNotEmpty())
                    reminderList = Gson().fromJson(json, ReminderData.ReminderList::class.java)
                for (item in reminderList.items) {
                    // check if we need to set the alarm manager or if the entry is older then the current time
                    val remainingMs = item.timeStampUTCInMs - System.currentTimeMillis()
                    if (remainingMs > 0) {
                        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val alarmIntent = Intent(context.applicationContext, AlarmReceiver::class.java)
                        alarmIntent.putExtra("reason", "notification")
                        // This extra holds the remaining delay at scheduling time, not the
                        // absolute trigger time.
                        alarmIntent.putExtra("timestamp", remainingMs)
                        alarmIntent.putExtra("title", "Event beginnt in 5 Minuten")
                        alarmIntent.putExtra("message", item.title)
                        alarmIntent.putExtra("notification_id", item.notificationId)

                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = item.timeStampUTCInMs
                        // Changing the zone after setting the millis keeps the same instant, so
                        // calendar.timeInMillis still equals the stored timestamp.
                        calendar.timeZone = TimeZone.getTimeZone("UTC")

                        // Using notificationId as the request code gives each reminder its own
                        // PendingIntent. Because of FLAG_CANCEL_CURRENT, entries that share an id
                        // replace each other instead of adding alarms.
                        val pending = PendingIntent.getBroadcast(context, item.notificationId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        // RTC_WAKEUP fires at an absolute wall-clock time and wakes the device if
                        // it is asleep.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pending)
                    }
                }
            }
        }
        catch (ex:Exception){
        }
    }
}
