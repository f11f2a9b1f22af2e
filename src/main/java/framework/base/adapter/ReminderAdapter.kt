/*
 * Lists reminder entries, each row showing the title and a reformatted timestamp, and passes the
 * tapped entry to the listener. Disabled entries are drawn in grey with the open indicator hidden,
 * but they still get a click listener. Enabled entries use the headline color passed to the
 * adapter and black body text.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.ReminderData
import framework.helper.DateHelper

import kotlinx.android.synthetic.main.item_reminder.view.*

class ReminderAdapter(
    private val items: MutableList<ReminderData.ReminderEntry>,
    private val color: Int,
    private val listener: (ReminderData.ReminderEntry) -> Unit
) : RecyclerView.Adapter<ReminderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reminder, parent, false)
        return ViewHolder(view, color, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    class ViewHolder(
        itemView: View,
        val color: Int,
        private val listener: (ReminderData.ReminderEntry) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: ReminderData.ReminderEntry) {
            with(itemView) {
                // Every color and the indicator visibility are set in both branches, so a recycled
                // row never keeps the styling of the entry it showed before.
                if(item.disabled) {
                    textViewReminderHeadline.setTextColor(ContextCompat.getColor(context, R.color.grey))
                    textViewReminderText.setTextColor(ContextCompat.getColor(context, R.color.grey))
                    // INVISIBLE rather than GONE keeps the indicator's space, so text width and
                    // row layout stay the same for disabled entries.
                    imageViewOpenIndicator.visibility = View.INVISIBLE
                } else {
                    textViewReminderHeadline.setTextColor(color)
                    textViewReminderText.setTextColor(ContextCompat.getColor(context, R.color.black))
                    imageViewOpenIndicator.visibility = View.VISIBLE
                }

                setOnClickListener { listener(item) }
                textViewReminderHeadline.text = item.title

                // timeStampUTC is parsed with the first pattern and rewritten with the second,
                // turning year-month-day plus a T and time into day.month.year, a dash and
                // hour:minute, followed by the word Uhr.
                textViewReminderText.text = "${DateHelper.formatDateFromString("yyyy-MM-dd'T'HH:mm:ss",
                    "dd.MM.yyyy - HH:mm", item.timeStampUTC)} Uhr"
            }
        }
    }
}
