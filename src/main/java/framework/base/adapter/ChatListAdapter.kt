/*
 * Shows a list of chats in a RecyclerView, where each row is either a section header or a chat
 * entry, depending on the item's chat type. The adapter inflates the given row layout and hands
 * each item to ViewHolder.bindItems by position. Holders are recycled between both kinds of row,
 * so bindItems first restores the visibility and colors a header may have changed, then applies
 * the branch for the current item. Tapping a chat row calls listener with the row's current layout
 * position.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.rest.Model
import framework.helper.Attributes
import framework.helper.convertToReadableTime

/**
 * Items are read by adapter position, so the positions given to listener index into this same
 * list, headers included.
 */
class ChatListAdapter(private val itemResource: Int, private val items: List<Model.Chat>, private val attributes: Attributes,
                      private val listener: (Int) -> Unit): RecyclerView.Adapter<ChatListAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(itemResource, parent, false)
        return ViewHolder(itemResource,inflatedView,attributes,listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(private val itemResource: Int, itemView: View, private val attributes: Attributes, private val listener: (Int) -> Unit): RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Model.Chat) {
            // Resets the views that the header branch hides or recolors, so a holder last bound to
            // a header does not keep its hidden image and subtitle or its primary background.
            itemView.findViewById<ImageView>(R.id.imageViewTable).visibility = android.view.View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewTableSub).visibility = android.view.View.VISIBLE

            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.transparent, null))
            itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, null))

            // Header rows show only the title on a primary-colored background; the listener a
            // recycled chat row left is cleared, so a tap on a header reports nothing.
            if (item.chatType.toLowerCase().contains("section")) {
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).text = item.title
                itemView.setOnClickListener(null)
                itemView.findViewById<ImageView>(R.id.imageViewTable).visibility = android.view.View.GONE
                itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = android.view.View.GONE
                itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).visibility = android.view.View.GONE
                itemView.findViewById<TextView>(R.id.textViewTableSub).visibility = android.view.View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, null))
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.white, null))
            } else {
                // The subtitle shows the time of the last message, formatted from lastMessageUtc
                // by convertToReadableTime.
                itemView.findViewById<TextView>(R.id.textViewTableSub).text = convertToReadableTime(itemView.context, item.lastMessageUtc)
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).text = item.title
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, null))

                // The drawable is looked up by name at runtime in the context's own package, and
                // it serves as both the placeholder and the error image.
                val drawableId = itemView.resources.getIdentifier("placeholder_chatchannel", "drawable", itemView.context.packageName)
                // takeUnless turns an empty URL into null, so Picasso shows the placeholder
                // instead of being asked to load an empty path.
                Picasso.get().load(item.teaserImageUrl.takeUnless { it.isNullOrEmpty() }).placeholder(drawableId).error(drawableId).into(itemView.findViewById<ImageView>(R.id.imageViewTable))

                // Only one of the unread badge and the open arrow is visible: an unread count
                // above zero shows the badge, and zero or less shows the arrow.
                if (item.messagesUnread > 0) {
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).visibility = android.view.View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = android.view.View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).visibility = android.view.View.GONE
                    itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = android.view.View.VISIBLE
                }
                itemView.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        // layoutPosition is read when the row is tapped, not captured at bind
                        // time, so the reported index still matches if rows have moved since
                        // binding.
                        listener(layoutPosition)
                    }
                })
            }
        }
    }
}
