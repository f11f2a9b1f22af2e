package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.InstagramModel

/**
 * Adapter für Instagram Bilder
 */

class InstagramAdapter(
    private val items: List<InstagramModel.MediaEdge>,
    private val listener: (InstagramModel.MediaEdge, Int, Int) -> Unit
): RecyclerView.Adapter<InstagramAdapter.ViewHolder>() {

    /**
     * Inflates the item views
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            layoutInflater.inflate(R.layout.item_instagram, parent, false),
            listener
        )
    }

    /**
     * Binds items
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    /**
     * Returns number of items
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Viewholder
     */
    class ViewHolder(
        itemView: View,
        private val listener: (InstagramModel.MediaEdge, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Loads display_url into imageViewInstagram and makes only that image clickable, not the
         * whole row. An empty URL is not loaded, because Picasso rejects an empty path; the image
         * is cleared and a tap reports nothing.
         */
        fun bindItems(item: InstagramModel.MediaEdge) {

            // Image
            if (item.node.display_url.isNotEmpty()) {
                Picasso.get().load(item.node.display_url).into(itemView.findViewById<ImageView>(R.id.imageViewInstagram), object: Callback {
                    override fun onSuccess() {
                    }
                    override fun onError(e: Exception) {
                    }
                })
                itemView.findViewById<ImageView>(R.id.imageViewInstagram).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // One item, one page: size 1, position 0.
                        listener(item, 1, 0)
                    }
                })
            } else {
                // Picasso cancels a pending load for the view and clears it when given null.
                Picasso.get().load(null as String?).into(itemView.findViewById<ImageView>(R.id.imageViewInstagram))
                itemView.findViewById<ImageView>(R.id.imageViewInstagram).setOnClickListener(null)
            }

        }
    }


}
