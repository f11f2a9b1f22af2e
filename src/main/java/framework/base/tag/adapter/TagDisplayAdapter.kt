package framework.base.tag.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R

/**
 * Shows tags as chips. Mode 1 is the own, editable list: each chip carries a cross and a tap hands
 * the tag to the listener (TagFragment deletes it); mode 0 only shows them. Tags that are also in
 * [marked] (the own tags, beside another user's) are drawn green.
 */
class TagDisplayAdapter(
    private val mode: Int,
    private val items: List<String>,
    private val marked: List<String>,
    private val listener: (String) -> Unit
) : RecyclerView.Adapter<TagDisplayAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView.findViewById<TextView>(R.id.textViewTag)) {
            // Mode 1 appends two spaces and a cross, e.g. "music  ✕".
            text = if (mode == 1) "$item  ✕" else item
            // Checked on every bind; the background is always set, so recycled views never keep an
            // old colour.
            setBackgroundResource(if (marked.contains(item)) R.drawable.round_corners_green else R.drawable.round_corners)
        }
        // Set in every mode; the listener gets the plain tag, never the text with the cross.
        holder.itemView.setOnClickListener { listener(item) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
