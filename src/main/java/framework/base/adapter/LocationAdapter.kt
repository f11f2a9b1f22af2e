package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.model.Location

/**
 * A [RecyclerView.Adapter] to show a list of Location
 *
 * property items The list of items
 * property listener The listener to propagate the clicks
 */
class LocationAdapter(
    private val items: List<Location>,
    private val listener: (item: Location, itemPosition: Int) -> Unit
) : RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    class ViewHolder(
        itemView: View,
        private val listener: (item: Location, itemPosition: Int) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Listeners are set again on every bind, so a recycled holder reports the item it is bound
         * to now, not one from an earlier bind.
         */
        fun bindItems(item: Location) {
            itemView.findViewById<TextView>(R.id.textViewLocationName).text = item.name
            itemView.findViewById<CheckBox>(R.id.checkBoxLocation).isChecked = item.checked

            // The CheckBox handles its own click, so the row listener would not fire for it. Both
            // routes call the same listener.
            itemView.findViewById<CheckBox>(R.id.checkBoxLocation).setOnClickListener {
                // layoutPosition is read when the click happens, not at bind time, so it tracks
                // later moves.
                listener(item, layoutPosition)
            }

            itemView.setOnClickListener {
                listener(item, layoutPosition)
            }
        }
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
        // attachToRoot is false because RecyclerView attaches the view itself. The parent is still
        // passed so the layout params resolve.
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_location,
            parent,
            false
        )
        return ViewHolder(v, listener)
    }

    /**
     * Binds all viewable items
     *
     * @param holder   The items view holder
     * @param position The items position
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.bindItems(item)
    }
}
