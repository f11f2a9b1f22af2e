package framework.base.adapter

import android.util.Patterns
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
import framework.base.view.RecyclerViewFastScroller
import framework.helper.Attributes

/**
 * A [RecyclerView.Adapter] to show a list of table items both sides
 *
 * property itemResource The layout of the item
 * property items The list of items
 * property attributes The attributes to use in this view
 * property listener The listener to propagate the clicks
 */
class MatchmakingListAdapter(
    private val itemResource: Int,
    private val items: List<Model.UserLogin>,
    private val attributes: Attributes,
    private val listener: (itemPosition: Int) -> Unit
) : RecyclerView.Adapter<MatchmakingListAdapter.ViewHolder>(),
    RecyclerViewFastScroller.OnPopupTextUpdate {

    class ViewHolder(
        private val itemResource: Int,
        itemView: View,
        private val attributes: Attributes,
        private val listener: (itemPosition: Int) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Model.UserLogin) {

            // Only 0, 1 and 2 are handled. Any other value leaves the indicator's visibility, text
            // and background as the recycled view last had them.
            when (item.matchMakingMatched) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).visibility =
                        View.GONE
                }
                1 -> { // matched
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).text =
                        "interessant"

                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator)
                        .setBackgroundResource(R.drawable.round_corners_green)
                }
                2 -> { // not matched
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator).text =
                        "uninteressant"

                    itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator)
                        .setBackgroundResource(R.drawable.round_corners)
                }
            }

            // Views are recycled, so every visibility and the background are reset on each bind.
            // Otherwise state from the previous item would show through.
            itemView.findViewById<ImageView>(R.id.imageViewTable).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textViewTableText).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewTableSub).visibility = View.VISIBLE
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.transparent,
                    null
                )
            )
            itemView.findViewById<TextView>(R.id.textViewTableText).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewTableText).text =
                item.property2
            itemView.findViewById<TextView>(R.id.textViewTableSub).text =
                item.property1

            // The headline reads "lastname, firstname", so a user with lastname "Doe" and
            // firstname "Jane" shows as "Doe, Jane".
            itemView.findViewById<TextView>(R.id.textViewTableHeadline).text =
                "${item.lastname}, ${item.firstname}"
            itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.colorPrimary,
                    null
                )
            )

            /**
             *  Get url of the players avatar and load it with Picasso.
             *  If image could not be loaded use the placeholder avatar drawable.
             */
            val defaultPlayerAvatarResource = itemView.resources.getIdentifier(
                "placeholder_avatar",
                "drawable",
                itemView.context.packageName
            )

            // An empty URL becomes null. Picasso shows the placeholder for null but rejects an
            // empty path with an exception.
            Picasso.get().load(
                if (item.avatarImageUrl.isNullOrEmpty()) null else item.avatarImageUrl
            )
                .placeholder(defaultPlayerAvatarResource)
                .error(defaultPlayerAvatarResource)
                .into(itemView.findViewById<ImageView>(R.id.imageViewTable))

            itemView.setOnClickListener {
                // The position is read at click time, so it stays correct after items above it
                // move.
                listener(layoutPosition)
            }
        }
    }

    /**
     * Return the popup text which is shown above the scrollbar.
     *
     * A simple alphabet letter in front of the current item is i.e. the smallest api.
     *
     * @param position complete scroll range from 0 to [RecyclerView.Adapter.getItemCount]-1
     * @return popup text, e.g. date or alphabet letter
     */
    override fun onChange(position: Int): CharSequence {
        // This throws if firstname is empty. A name the phone pattern fully matches, such as one
        // made only of digits, groups under "#". Otherwise the first character is uppercased in
        // the default locale, so "anna" gives "A".
        return with(items[position].firstname) { if (Patterns.PHONE.toRegex().matches(this)) "#" else items[position].firstname[0].toString().toUpperCase() }
    }

    /**
     * Returns the count of all items.
     *
     * @return The count of all items
     */
    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * Create view holder of all current items
     *
     * @return A view holder of all current items
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The caller picks the layout, but it must contain every id that bindItems looks up. A
        // missing id makes findViewById return null, and the first property set on it throws.
        val v = LayoutInflater.from(parent.context).inflate(
            itemResource,
            parent,
            false
        )
        return ViewHolder(
            itemResource,
            v,
            attributes,
            listener
        )
    }

    /**
     * Binds all viewable items
     *
     * @param holder   The items view holder
     * @param position The items position
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = this.items[position]

        holder.bindItems(item)
    }
}
