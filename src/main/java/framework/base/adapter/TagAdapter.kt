package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R

/**
 * Shows a list of tags as plain text rows and passes the tapped tag's string to the listener.
 */
class TagAdapter /* Constructor */ (private val items: List<String>,
                  private val listener: (String) -> Unit) : RecyclerView.Adapter<TagAdapter.ViewHolder>() {

    override
            /*
             * This method returns our layout
             */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item, parent, false)
        return ViewHolder(v, listener)
    }

    override
            /*
             * This method returns the size of the list
             */
    fun getItemCount(): Int {
        return items.size
    }

    override
            /*
             * This method fills in the values of our views
             */
    fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // In this method we basically set/change the values of the card
        holder.bindItems(items[position])
    }

    // Holds the views for a tag
    class ViewHolder(itemView: View, private val listener: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {

        /**
         * Reused holders get a new text and a new click listener on each bind, so a tap always
         * reports the string bound last.
         */
        fun bindItems(item: String) {

            itemView.findViewById<TextView>(R.id.textViewTag).text = item

            itemView.setOnClickListener {
                // The listener gets the tag string itself, not its position.
                listener.invoke(item)
            }
        }
    }
}
