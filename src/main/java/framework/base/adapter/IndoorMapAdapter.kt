/*
 * Lists indoor map entries by name and reports the tapped entry to the caller's listener. The
 * adapter inflates one row layout per holder and hands the listener to each ViewHolder. On every
 * bind, the ViewHolder sets the row text and replaces its tap handler.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.IndoorItem

/**
 * RecyclerView Adapter for Indoor Maps
 */
class IndoorMapAdapter(private val items: List<IndoorItem>, private val listener: (IndoorItem) -> Unit) : RecyclerView.Adapter<IndoorMapAdapter.ViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_indoor_map,
            parent,false),listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View, private val listener: (IndoorItem) -> Unit) : RecyclerView.ViewHolder(itemView)
    {
        fun bindItems(item : IndoorItem) {
            // Each bind replaces this handler, so a recycled row reports the item it now shows,
            // not an earlier one.
            itemView.setOnClickListener {
                listener(item)
            }

            itemView.findViewById<TextView>(R.id.textViewIndoorItem).text = item.name
        }
    }

}
