/*
 * Turns a confirmed tap into a saved and scheduled reminder. The shared ReminderList is changed in
 * place and then written back whole as JSON under the "reminder" preference, the same key
 * RemoveReminderClickListener rewrites. Only after that is the item handed to the fragment's
 * addRemoveReminder.
 */
package framework.base.fragment

import android.preference.PreferenceManager
import android.view.View
import com.google.gson.Gson
import framework.base.R
import framework.base.dialog.DecisionDialog
import framework.base.model.ReminderData
import framework.base.rest.Model
import framework.helper.DateHelper
import framework.helper.NotificationUtils

/**
 * The text page's "add reminder" button: after confirmation stores a reminder for the event at the
 * item's bottomButtonTarget ("yyyy-MM-dd'T'HH:mm:ss", UTC), which is also its id, and schedules
 * its notification timespanInMinutes before the event.
 */
class AddReminderClickListener(
    private val fragment: TextFragment,
    private val list: ReminderData.ReminderList,
    private val item: Model.RemoteContentItem,
    private val timespanInMinutes: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = fragment.requireContext()
        // Only the right-hand (save) button acts; the cancel button leaves the list, the
        // preferences and the notifications untouched.
        DecisionDialog(context) { action ->
            if (action == DecisionDialog.RIGHT) {
                // one above the highest notification id in use
                val notificationId = (list.items.maxOfOrNull { it.notificationId } ?: 0) + 1
                // bottomButtonTarget must parse in this pattern; its epoch milliseconds serve both
                // as the stored event time and as the base for the trigger time.
                val eventTime = DateHelper.getDateFromString("yyyy-MM-dd'T'HH:mm:ss", item.bottomButtonTarget)!!.time
                list.items.add(ReminderData.ReminderEntry(item.bottomButtonTarget, item.bottomButtonTarget, eventTime,
                        item.title, fragment.requireArguments().getString("payload", ""), notificationId))
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("reminder", Gson().toJson(list)).apply()
                // Triggers timespanInMinutes before the event: "30" gives 30 × 60 × 1000 =
                // 1,800,000 ms earlier, and the text must be a whole number.
                NotificationUtils().setNotification(eventTime - timespanInMinutes.toLong() * 60 * 1000, notificationId,
                        fragment.requireActivity(), context.getString(R.string.reminder_notification, timespanInMinutes), item.title)
                fragment.addRemoveReminder(item)
            }
        }.generate()
                .setButtonRightName(context.getString(R.string.save))
                .setButtonLeftName(context.getString(R.string.cancel))
                .setTitle(context.getString(R.string.reminder_add))
                .setMessage(context.getString(R.string.reminder_add_info, timespanInMinutes)).show()
    }
}
