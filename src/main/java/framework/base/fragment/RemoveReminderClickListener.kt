/*
 * Undoes a stored reminder after the user confirms. The shared ReminderList loses one entry and is
 * saved whole as JSON under the "reminder" preference that AddReminderClickListener also writes;
 * then the item goes back to addRemoveReminder.
 */
package framework.base.fragment

import android.preference.PreferenceManager
import android.view.View
import com.google.gson.Gson
import framework.base.R
import framework.base.dialog.DecisionDialog
import framework.base.model.ReminderData
import framework.base.rest.Model

/**
 * The text page's "remove reminder" button: after confirmation removes the reminder at index from
 * the stored list and turns the button back to "add".
 */
class RemoveReminderClickListener(
    private val fragment: TextFragment,
    private val list: ReminderData.ReminderList,
    private val index: Int,
    private val item: Model.RemoteContentItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = fragment.requireContext()
        DecisionDialog(context) { action ->
            if (action == DecisionDialog.RIGHT) {
                // index must lie within the list when the tap is confirmed, or removeAt throws;
                // the cancel button reaches none of these steps.
                list.items.removeAt(index)
                // apply() writes in the background, while the list in memory is already current
                // for the fragment call below.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("reminder", Gson().toJson(list)).apply()
                fragment.addRemoveReminder(item)
            }
        }.generate()
                .setButtonRightName(context.getString(R.string.remove))
                .setButtonLeftName(context.getString(R.string.cancel))
                .setTitle(context.getString(R.string.reminder_remove))
                .setMessage(context.getString(R.string.reminder_remove_info)).show()
    }
}
