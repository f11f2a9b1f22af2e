/*
 * Binds chat summaries to RecyclerView rows using a layout resource chosen by the caller. Only the
 * item_table_complex layout gets content: the title in the primary colour, a readable last-message
 * time, and a teaser image loaded with Picasso, with the extra text line hidden. With any other
 * layout a row keeps its inflated content and only reacts to taps, which pass the row's position
 * rather than the chat to the listener.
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
import framework.helper.convertToReadableTime

class ChatAdapter(
    private val itemResource: Int,
    private val items: List<Model.Chat>,
    private val attributes: Attributes,
    private val listener: (Int) -> Unit) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(itemResource, parent, false)
        // The holder keeps itemResource so that bindItems can choose the branch that matches the
        // inflated layout.
        return ViewHolder(itemResource, itemView, attributes, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(private val itemResource: Int, itemView: View, private val attributes: Attributes, private val listener: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.Chat) {
                if (itemResource == R.layout.item_table_complex) {
                    itemView.findViewById<TextView>(R.id.textViewTableText).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.textViewTableSub).text = convertToReadableTime(itemView.context, item.lastMessageUtc)
                    itemView.findViewById<TextView>(R.id.textViewTableHeadline).text = item.title
                    itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.colorPrimary, null))
                    // The placeholder drawable is looked up by name at runtime and is used both
                    // while loading and on error.
                    val resourceImage = itemView.resources.getIdentifier("placeholder_avatar", "drawable", itemView.context.packageName)
                    // A null or empty URL becomes a null load, so Picasso shows the placeholder
                    // instead of fetching.
                    Picasso.get().load(if (!item.teaserImageUrl.isNullOrEmpty()) item.teaserImageUrl else null)
                            .placeholder(resourceImage).error(resourceImage)
                            .into(itemView.findViewById<ImageView>(R.id.imageViewTable))
                }
            // layoutPosition is read when the tap happens rather than at bind time, so the
            // listener gets the row's current place in the layout.
            itemView.setOnClickListener { listener(layoutPosition) }
        }
    }
}
