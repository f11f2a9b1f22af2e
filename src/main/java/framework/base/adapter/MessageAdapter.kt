/*
 * Shows chat messages in a RecyclerView with two row layouts. Rows whose sender id matches the
 * local user's id, ignoring case, use the sender layout, and all other rows use the receiver
 * layout. getItemViewType picks the type for each position. onCreateViewHolder inflates the
 * matching layout into a ViewHolderSender or ViewHolderReceiver, and onBindViewHolder casts back
 * by that same type to fill in text, colors and timestamps. Colors come from the shared
 * attributes. Only receiver rows load an avatar with Picasso and report taps on it through
 * listener, passing the row's layout position.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.rest.Model
import framework.helper.Attributes
import framework.helper.getLocalDateStyle

/**
 * A [RecyclerView.Adapter] for a list of messages which will be shown in the chat.
 *
 * @param myUserId The user id of the user on the client
 * @param attributes The attributes to use in this view
 * @param items The list of items
 * @param listener The listener to propagate the clicks
 */
class MessageAdapter(
    private val myUserId: String,
    private val attributes: Attributes,
    private val items: List<Model.Message>,
    val listener: (itemPosition: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * SENDER and RECEIVER are the two view type codes that getItemViewType returns and that
     * onCreateViewHolder and onBindViewHolder match on.
     */
    private var SENDER = 0
    private val RECEIVER = 1

    override fun getItemCount() = items.count()

    /**
     * Both ids are lowercased before they are compared, so senderId "User7" with myUserId "user7"
     * yields SENDER (0), and any other pair yields RECEIVER (1).
     */
    override fun getItemViewType(position: Int) =
        if (items[position].senderId.toLowerCase() == myUserId.toLowerCase()) SENDER else RECEIVER

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Rows are inflated with attachToRoot false because the RecyclerView attaches each row
        // itself.
        val inflater = LayoutInflater.from(viewGroup.context)
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            SENDER -> {
                val senderView = inflater.inflate(
                    R.layout.item_message_sender,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderSender(
                    senderView,
                    attributes
                )
            }
            RECEIVER -> {
                val receiverView = inflater.inflate(
                    R.layout.item_message_receiver,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderReceiver(
                    receiverView,
                    attributes
                )
            }
            else -> {
                // An unknown view type falls back to the sender layout, so the method always
                // returns a holder.
                val senderView = inflater.inflate(
                    R.layout.item_message_sender,
                    viewGroup,
                    false
                )
                viewHolder = ViewHolderSender(
                    senderView,
                    attributes
                )
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // Each cast holds because onCreateViewHolder builds ViewHolderSender for SENDER and ViewHolderReceiver
        // for RECEIVER. Both the type and the holder come from the same getItemViewType value.
        when (viewHolder.itemViewType) {
            SENDER -> (viewHolder as ViewHolderSender).bindItems(items[position])
            RECEIVER -> (viewHolder as ViewHolderReceiver).bindItems(items[position])
        }
    }

    /**
     * Declared inner, which gives the holder access to the enclosing adapter instance.
     */
    inner class ViewHolderSender(v: View, private val attributes: Attributes) :
        RecyclerView.ViewHolder(v) {

        /** Bind item to its holder */
        fun bindItems(item: Model.Message) {
            itemView.findViewById<TextView>(R.id.textViewMessageSender).text =
                item.message
            // The message and the title both take attributes.textColorSender, a color resource id
            // resolved by ResourcesCompat.getColor with a null theme.
            itemView.findViewById<TextView>(R.id.textViewMessageSender).setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    attributes.textColorSender,
                    null
                )
            )
            // The title is the sender name followed by a colon, so a senderName of "Sam" is shown
            // as "Sam:".
            itemView.findViewById<TextView>(R.id.textViewTitleSender).text =
                "${item.senderName}:"
            itemView.findViewById<TextView>(R.id.textViewTitleSender).setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    attributes.textColorSender,
                    null
                )
            )
            // The timestamp text is getLocalDateStyle applied to sentUtc with this row's context.
            itemView.findViewById<TextView>(R.id.textViewTimeStampSender).text =
                getLocalDateStyle(item.sentUtc, itemView.context)
        }
    }

    /**
     * Declared inner so the avatar click handler below can call the adapter's listener directly.
     */
    inner class ViewHolderReceiver(v: View, private val attributes: Attributes) :
        RecyclerView.ViewHolder(v) {

        /** Bind item to its holder */
        fun bindItems(item: Model.Message) {

            //Populate TextViews
            itemView.findViewById<TextView>(R.id.textViewMessageReceiver).text =
                item.message
            // Receiver rows use attributes.textColorReceiver for both the message and the title,
            // which keeps them distinguishable from sender rows.
            itemView.findViewById<TextView>(R.id.textViewMessageReceiver).setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    attributes.textColorReceiver,
                    null
                )
            )
            itemView.findViewById<TextView>(R.id.textViewTitleReceiver).text =
                "${item.senderName}:"
            itemView.findViewById<TextView>(R.id.textViewTitleReceiver).setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    attributes.textColorReceiver,
                    null
                )
            )
            itemView.findViewById<TextView>(R.id.textViewTimeStampReceiver).text =
                getLocalDateStyle(item.sentUtc, itemView.context)

            //Populate ImageView
            /**
             * Load url of the partner avatar and load it with Picasso.
             * If it does not work, use the placeholder avatar drawable
             */
            val defaultPartnerAvatarResource = itemView.resources.getIdentifier(
                "placeholder_avatar",
                "drawable",
                itemView.context.packageName
            )
            // A null or empty URL is passed to Picasso as null, so Picasso shows the placeholder
            // instead of requesting an empty path. The placeholder drawable is looked up by name
            // at runtime and is used both while loading and on error.
            Picasso.get().load(
                if (item.senderAvatarUrl.isNullOrEmpty()) {
                    null
                } else {
                    item.senderAvatarUrl
                }
            )
                .placeholder(defaultPartnerAvatarResource)
                .error(defaultPartnerAvatarResource)
                .into(itemView.findViewById<ImageView>(R.id.imageViewMessageReceiver))

            //Handle ImageView clicks
            itemView.findViewById<ImageView>(R.id.imageViewMessageReceiver).setOnClickListener {
                // layoutPosition is read when the click happens, not at bind time, so it reflects
                // where the row currently sits even if rows have moved since binding.
                listener(layoutPosition)
            }
        }
    }

    private fun configureViewHolderReceiver(viewHolderReceiver: ViewHolderReceiver, position: Int) {
        val chatMessage = items[position]
    }
}
