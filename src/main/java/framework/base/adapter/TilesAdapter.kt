/*
 * Builds the grid of tiles for a list of Configuration entries and reports taps back to the
 * caller. The adapter inflates one tile layout per holder, and each holder's bindItems restyles
 * that tile on every bind. It sets the label, a "new" marker, a rounded, bordered background drawn
 * from Attributes, and the icon. A click on the icon passes the item and its current position to
 * the shared listener.
 */
package framework.base.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.helper.Attributes
import framework.helper.dpToPx
import framework.helper.model.appconfig.Configuration

/**
 * items is only read by index, so the list must keep its size and order while it is shown;
 * attributes and listener are handed unchanged to every holder.
 */
class TilesAdapter(private val items: List<Configuration>, val attributes: Attributes, private val listener: (Configuration, Int) -> Unit):RecyclerView.Adapter<TilesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_main_tiles_new,parent,false)
        return ViewHolder(view,attributes,listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    class ViewHolder(itemView: View, private val attributes: Attributes, val listener: (Configuration, Int) -> Unit):RecyclerView.ViewHolder(itemView){

        fun bindItems(item:Configuration){
            itemView.apply {
                // Both branches set visibility because RecyclerView reuses holders, and a recycled
                // tile would otherwise keep the marker from the item it showed before.
                if (item.new) itemView.findViewById<TextView>(R.id.textViewNew).visibility = View.VISIBLE else itemView.findViewById<TextView>(R.id.textViewNew).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.textViewTile).text = item.iconText
                itemView.findViewById<TextView>(R.id.textViewTile).setTextColor(attributes.activeTintColor)


                // Clipping to the outline lets the rounded background below also trim the icon's
                // corners.
                itemView.findViewById<ImageView>(R.id.imageViewTile).clipToOutline = true
                // A fresh drawable is built on each bind; border width and corner radius are
                // stored in dp and converted to pixels here.
                val gd = GradientDrawable()
                gd.shape = GradientDrawable.RECTANGLE
                gd.setColor(attributes.activeBackgroundColor)
                gd.setStroke(dpToPx(attributes.borderWidth), attributes.borderColor)
                gd.cornerRadius = dpToPx(attributes.cornerRadius).toFloat()
                itemView.findViewById<ImageView>(R.id.imageViewTile).background = gd

                // A non-empty iconImage selects the drawable resource iconId; otherwise resource 0
                // clears the image so a reused tile does not show the previous icon.
                if (item.iconImage.isNotEmpty()) {
                    itemView.findViewById<ImageView>(R.id.imageViewTile).setImageResource(item.iconId)
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewTile).setImageResource(0)
                }

                itemView.findViewById<ImageView>(R.id.imageViewTile).setOnClickListener {
                    // layoutPosition is read when the tap happens, not when the item is bound, so
                    // it matches the tile's position at click time.
                    listener(item,this@ViewHolder.layoutPosition)
                }
            }
        }
    }

}
