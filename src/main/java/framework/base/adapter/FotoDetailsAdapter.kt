/*
 * Shows stream media items as image tiles and passes a tapped tile's item and row position to the
 * caller's listener. The adapter inflates one layout per row and gives the listener to each
 * ViewHolder. On bind, the ViewHolder loads the image through Picasso and wires the tap.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model

/**
 * RecyclerView Adapter for Foto Details
 */
class FotoDetailsAdapter(private val items: List<Model.ServerStreamMedia>,
                         private val listener: (Model.ServerStreamMedia,Int) -> Unit)
    : RecyclerView.Adapter<FotoDetailsAdapter.ViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fotodetails,
            parent,false),listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View, private val listener: (Model.ServerStreamMedia,Int) -> Unit) : RecyclerView.ViewHolder(itemView)
    {
        fun bindItems(item : Model.ServerStreamMedia) {

            // Only items with a non-empty URL get an image and become clickable; any other row is
            // cleared, so a recycled one shows and reports no earlier item.
            if (item.URL.isNotEmpty())
            {
                // fit() waits until the ImageView is measured and resizes to its bounds, which
                // centerCrop() needs; the placeholder shows while loading and nothumbs on failure.
                Picasso.get()
                    .load(item.URL)
                    .centerCrop()
                    .fit()
                    .error(R.drawable.nothumbs)
                    .placeholder(R.drawable.image_placeholder)
                    .into(itemView.findViewById<ImageView>(R.id.imageViewFotoDetails))

                itemView.findViewById<ImageView>(R.id.imageViewFotoDetails).setOnClickListener {
                    // layoutPosition is read when the tap happens, not at bind time, so the
                    // listener gets the row's current position.
                    listener(item,layoutPosition)
                }
            }
            else
            {
                // The String? cast picks Picasso's load(String) overload, since a bare null
                // matches several.
                Picasso.get().load(null as String?).into(itemView.findViewById<ImageView>(R.id.imageViewFotoDetails))
                itemView.findViewById<ImageView>(R.id.imageViewFotoDetails).setOnClickListener(null)
            }


        }
    }

}
