/*
 * Shows school mark entries in a RecyclerView, one row per list item in list order.
 * onCreateViewHolder inflates a row and hands it the click listener. onBindViewHolder passes the
 * item at that position to bindItems. bindItems fills the class name, the weekday and date, and
 * the bracketed mark, colours the row by position parity and sets the click handler. Count and
 * binding read the given list directly, so changes to it appear only after the adapter is
 * notified.
 */
package framework.custom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.custom.model.Model
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * listener receives the tapped item and its row position.
 */
class SchoolMarkAdapter(private val items: List<Model.SchoolDataItem>, private val listener: ((Model.SchoolDataItem, Int) -> Boolean)) :
    RecyclerView.Adapter<SchoolMarkAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_mark, parent, false)
        return ViewHolder(inflatedView, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bindItems(item)
    }

    /**
     * Holds one row view. Each bind looks its child views up again instead of caching them.
     */
    class ViewHolder(v: View, private val listener: ((Model.SchoolDataItem, Int) -> Boolean)) : RecyclerView.ViewHolder(v) {

        fun bindItems(schoolDataItem: Model.SchoolDataItem) {
            val className = itemView.findViewById(R.id.textViewClassName) as TextView
            className.text = schoolDataItem.className
            // Weekday abbreviation plus day and month, without year, in the default locale.
            val day = SimpleDateFormat("EE, dd.MM.", Locale.getDefault()).format(Date(schoolDataItem.date))
            val date = itemView.findViewById(R.id.textViewDate) as TextView
            date.text = day
            if(schoolDataItem.mark.isNotEmpty()) {
                val mark = itemView.findViewById(R.id.textViewMark) as TextView
                // A mark of "2+" becomes " [2+]", with a leading space.
                mark.text = " [%s]".format(schoolDataItem.mark)
            } else {
                // Clear the mark left over from a recycled row
                (itemView.findViewById(R.id.textViewMark) as TextView).text = ""
            }
            when {
                // Even positions (0, 2, …) get a light background with dark text, and odd ones the
                // reverse, giving stripes. Both branches set all four colours, so a recycled row
                // never keeps the other scheme.
                layoutPosition % 2 == 0 -> {
                    itemView.findViewById<LinearLayout>(R.id.frameLayoutRoot).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                    itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                    itemView.findViewById<TextView>(R.id.textViewMark).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                    itemView.findViewById<TextView>(R.id.textViewClassName).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                }
                else -> {
                    itemView.findViewById<LinearLayout>(R.id.frameLayoutRoot).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorListDark))
                    itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                    itemView.findViewById<TextView>(R.id.textViewMark).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                    itemView.findViewById<TextView>(R.id.textViewClassName).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorListLight))
                }
            }
            // The handler is set again on each bind, so it captures this row's current item.
            // layoutPosition is read at click time.
            itemView.setOnClickListener {
                listener(schoolDataItem, layoutPosition)
            }
        }
    }


}
