package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model
import framework.base.view.TopCropImageView

/**
 * Adapter für Instagram Bilder
 */

class InstagramOldAdapter(
    private val items: List<Model.Instagram>,
    private val listener: (Model.Instagram, Int, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view type ids. getItemViewType returns only these two, and onBindViewHolder
     * casts holders by the same ids, so the two methods must stay in step.
     */
    private var IMAGE: Int = 0
    private val CAROUSEL: Int = 1

    /**
     * Returns number of items
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns view type
     */
    override fun getItemViewType(position: Int): Int {
        // The type is matched against "image" ignoring case, so "IMAGE" also counts. Every other
        // type, including unknown ones, is drawn as a carousel.
        return if (items[position].type.equals("image", true)) {
            IMAGE
        } else {
            CAROUSEL
        }
    }

    /**
     * Inflates the item views
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)
        viewHolder = when (viewType) {
            IMAGE -> ViewHolderImage(
                inflater.inflate(R.layout.item_instagram, viewGroup, false),
                listener
            )
            CAROUSEL -> ViewHolderCarousel(
                inflater.inflate(R.layout.item_instagram_carousel, viewGroup, false),
                listener
            )
            else -> ViewHolderImage(
                inflater.inflate(R.layout.item_instagram, viewGroup, false),
                listener
            )
        }
        return viewHolder
    }

    /**
     * Binds items
     */
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (viewHolder.itemViewType) {
            IMAGE -> {
                // The cast holds because onCreateViewHolder builds a ViewHolderImage for this view
                // type.
                val viewHolderImage = viewHolder as ViewHolderImage
                viewHolderImage.bindItems(items[position])
            }
            CAROUSEL -> {
                val viewHolderCarousel = viewHolder as ViewHolderCarousel
                viewHolderCarousel.bindItems(items[position])

            }
        }
    }

    /**
     * Viewholder, one per image
     */
    inner class ViewHolderImage(
        itemView: View,
        val listener: (Model.Instagram, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Here the whole row is clickable, but only when imageUrl is neither null nor empty. The
         * empty check keeps Picasso from rejecting an empty path; such a row is cleared and a tap
         * on it reports nothing.
         */
        fun bindItems(item: Model.Instagram) {

            // Image
            if (item.imageUrl != null && item.imageUrl!!.isNotEmpty()) {
                Picasso.get().load(item.imageUrl).into(
                    itemView.findViewById<ImageView>(R.id.imageViewInstagram),
                    object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                        }
                    })
                itemView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener(item, 0, 0)
                    }
                })
            } else {
                // Picasso cancels a pending load for the view and clears it when given null.
                Picasso.get().load(null as String?).into(itemView.findViewById<ImageView>(R.id.imageViewInstagram))
                itemView.setOnClickListener(null)
            }

        }
    }

    /**
     * Viewholder, one per carousel
     */
    inner class ViewHolderCarousel(
            itemView: View,
            val listener: (Model.Instagram, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Model.Instagram) {

            // Only carousel entries 0, 1 and 2 are shown, in the top, left and right views. A
            // missing entry yields an empty URL, which is passed to Picasso as null: a null path
            // makes no request, while an empty path would throw.
            // URLs
            val urlTop = getImageUrl(item, 0)
            val urlLeft = getImageUrl(item, 1)
            val urlRight = getImageUrl(item, 2)

            // Image top
            Picasso.get().load(if (urlTop != null && !urlTop.isEmpty()) { urlTop } else {null}).into(
                    itemView.findViewById<TopCropImageView>(R.id.imageViewInstagramTop),
                )

            // Image left
            Picasso.get().load(if (urlLeft != null && !urlLeft.isEmpty()) { urlLeft } else {null}).into(
                itemView.findViewById<ImageView>(R.id.imageViewInstagramLeft),
            )

            // Image right
            Picasso.get().load(if (urlRight != null && !urlRight.isEmpty()) { urlRight } else {null}).into(
                itemView.findViewById<ImageView>(R.id.imageViewInstagramRight),
            )


            // Clicks are reported for the carousel as a whole, and both Int arguments are always
            // 0.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    listener(item, 0, 0)
                }
            })

        }
    }

    /**
     * Returns the image url for the specified carousel media entry
     */
    fun getImageUrl(item: Model.Instagram, position: Int): String {
        // Any failure, such as an index past the end of carousel_media or an entry that is not a
        // Model.CarouselMedia, gives an empty string instead of an exception.
        return try {
            item.carousel_media[position].images.low_resolution.url
        } catch (e: Exception) {
            ""
        }
    }

}
