/*
 * Supplies a RecyclerView with one row per Model.Message, inflating every row from the layout
 * resource given to the constructor. Each bound row reports a click by passing its current layout
 * position to the listener, so the caller looks the message up by that index.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import framework.base.rest.Model
import framework.helper.Attributes

class MessageAdapterOld(
    private val itemResource: Int,
    private val items: List<Model.Message>,
    private val attributes: Attributes,
    private val listener: (messagePosition: Int) -> Unit
) : RecyclerView.Adapter<MessageAdapterOld.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemResource, parent, false)
        return ViewHolder(itemResource, view, attributes, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    class ViewHolder(
        private val itemResource: Int,
        itemView: View,
        private val attributes: Attributes,
        private val listener: (messagePosition: Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Model.Message) {
            // layoutPosition is read when the click happens, not at bind time, so the index
            // matches where the row sits on screen at that moment.
            itemView.setOnClickListener { listener(layoutPosition) }
        }
    }
}
