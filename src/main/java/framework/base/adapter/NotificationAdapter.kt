package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.rest.Model
import framework.helper.convertToReadableTime

import kotlinx.android.synthetic.main.item_notification.view.*

/**
 * Adapter to show a list of notification items
 *
 * @property items - list of notification items
 * @property listener - listener for notification items
 */
class NotificationAdapter(
    private val items: List<Model.NotificationItem>,
    private val listener: (item: Model.NotificationItem) -> Unit
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return ViewHolder(view, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    /**
     * A notification item
     *
     * @param itemView - top layout view of item
     * @param listener - listener for notification items
     */
    class ViewHolder(
        itemView: View,
        private val listener: (item: Model.NotificationItem) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Model.NotificationItem) {
            with(itemView) {
                textViewNotificationMessage.text = item.message
                // datetime is formatted through convertToReadableTime with the view's context.
                textViewNotificationDate.text = convertToReadableTime(context, item.datetime)
            }
        }
    }
}
