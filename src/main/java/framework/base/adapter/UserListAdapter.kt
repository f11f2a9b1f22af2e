/*
 * Binds a list of Model.User entries to rows inflated from a caller-given layout, where some
 * entries serve as section headers and the rest as user rows with avatar, name and two detail
 * lines. onCreateViewHolder makes each holder with the click callback, onBindViewHolder passes the
 * item at a position to bindItems, and bindItems first resets the row to user styling and then
 * restyles it as a header when needed. A tap on a user row reports its position, and the fast
 * scroller asks onChange for the letter to show at a position.
 */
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
 * The items list is stored as given, so positions passed to the callback and to onChange index
 * that same list.
 */
class UserListAdapter(
    private val itemResource: Int,
    private val items: List<Model.User>,
    private val attributes: Attributes,
    private val listener: (Int) -> Unit
) : RecyclerView.Adapter<UserListAdapter.ViewHolder>(), RecyclerViewFastScroller.OnPopupTextUpdate {

    override fun onChange(position: Int): CharSequence {
        // The popup shows "#" for a last name that matches the phone pattern, and otherwise its
        // first character upper-cased, so "berg" gives "B", and nothing for no last name; a header
        // row holds just that letter.
        return if (Patterns.PHONE.toRegex().matches(items[position].lastname.orEmpty())) {
            "#"
        } else {
            items[position].lastname.orEmpty().take(1).toUpperCase()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        val v = LayoutInflater.from(parent.context).inflate(itemResource, parent, false)
        return ViewHolder(itemResource, v, attributes, listener)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindItems(items[position])

    class ViewHolder(
        private val itemResource: Int,
        itemView: View,
        private val attributes: Attributes,
        private val listener: (Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        // The header test is length <= 1, so an empty first name also makes a header row, as "A"
        // does.
        fun bindItems(item: Model.User) {
            // Every view a header hides is made visible again first, since a recycled holder last
            // bound as a header would otherwise show a user without avatar or detail lines.
            itemView.findViewById<ImageView>(R.id.imageViewTable).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewTableText).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewTableSub).visibility = View.VISIBLE

            // Background and headline colour are reset for the same reason, undoing the primary
            // background and white text a header sets.
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.transparent,
                    null
                )
            )

            itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.colorPrimary,
                    null
                )
            )

            // Entries with a one-character first name are rendered as section headers
            if (item.firstname.length <= 1) {
                // Header rows show the letter UserListFragment puts in lastname as the section
                // title and hide the avatar, indicator and both detail lines. The listener a
                // recycled user row left is cleared, so a tap on a header selects no one.
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).text = item.lastname
                itemView.setOnClickListener(null)

                itemView.findViewById<ImageView>(R.id.imageViewTable).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textViewTableText).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textViewTableSub).visibility = View.GONE

                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.colorPrimary,
                        null
                    )
                )

                itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.white,
                        null
                    )
                )

            } else {
                itemView.findViewById<TextView>(R.id.textViewTableText).visibility = View.VISIBLE

                itemView.findViewById<TextView>(R.id.textViewTableText).text = item.property2
                itemView.findViewById<TextView>(R.id.textViewTableSub).text = item.property1
                // Last name comes first, so lastname "Berg" and firstname "Anna" read "Berg,
                // Anna".
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).text = "${item.lastname}, ${item.firstname}"

                itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(
                    ResourcesCompat.getColor(
                        itemView.resources,
                        R.color.colorPrimary,
                        null
                    )
                )

                val res = itemView.resources
                // The placeholder is looked up by name at run time, and the same id is shown while
                // loading and after a failed load.
                val imageId =
                    res.getIdentifier("placeholder_avatar", "drawable", itemView.context.packageName)
                // An empty URL is passed as null because Picasso rejects an empty path but only
                // sets the placeholder for null, so users without an avatar show the placeholder.
                Picasso.get().load(if (item.avatarUrl.isNullOrEmpty()) null else item.avatarUrl)
                    .placeholder(imageId)
                    .error(imageId)
                    .into(itemView.findViewById<ImageView>(R.id.imageViewTable))


                itemView.setOnClickListener {
                    // layoutPosition is read when the tap happens, not at bind time, so the
                    // callback gets the row's current position.
                    listener(layoutPosition)
                }
            }
        }
    }
}
