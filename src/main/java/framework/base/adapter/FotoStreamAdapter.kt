/*
 * Renders a stream list where each item's streamType picks one of three row layouts: an official
 * stream with one preview, a multi-image stream with four previews, or an ad drawn from a local
 * drawable. getItemViewType maps the type string to 0, 1 or 2, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back by that same number, so these three
 * mappings must stay in step. The single and multi holders share setContent for title, subtitle,
 * distance, rating and date, styled from the shared Attributes. Tapping a row passes the whole
 * item to the listener.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model
import framework.base.view.ratingbar.CustomRatingBar
import framework.base.view.ratingbar.SimpleRatingBar
import framework.helper.Attributes
import framework.helper.convertToReadableTime
import framework.helper.converToReadableDistance
import framework.helper.ratingSumAndCountToStars

/**
 * RecyclerView Adapter for fotostream items
 */
class FotoStreamAdapter(
    private val items: List<Model.ServerStream>,
    private val attributes: Attributes,
    private val listener: (Model.ServerStream) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType comes from getItemViewType; the holder class chosen for each number here is the one
     * onBindViewHolder later casts to for that number.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            0 -> ViewHolderSingle(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_fotostream,
                    parent, false
                ), attributes, listener
            )
            1 -> ViewHolderMulti(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_fotostream_multi,
                    parent, false
                ), attributes, listener
            )
            2 -> ViewHolderAd(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_fotostream_ad,
                    parent, false
                ), attributes, listener
            )

            else -> ViewHolderSingle(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_fotostream_multi,
                    parent, false
                ), attributes, listener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the type this holder was created for, so each cast matches the class
        // built in onCreateViewHolder; a type outside 0..2 matches no branch and nothing is bound.
        when (holder.itemViewType) {
            0 -> (holder as ViewHolderSingle).bindItems(items[position])
            1 -> (holder as ViewHolderMulti).bindItems(items[position])
            2 -> (holder as ViewHolderAd).bindItems(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // 0 = official stream, 1 = multi image stream, 2 = ad
    override fun getItemViewType(position: Int): Int {
        // Defaults to the multi layout: any streamType other than OFFICIAL or AD, including an
        // empty one, gets 1. Upper-casing makes the match case-insensitive, e.g. "official" maps
        // to 0 and "Ad" to 2.
        var type = 1
        when (items[position].streamType.toUpperCase()) {
            "OFFICIAL" -> {
                type = 0
            }
            "AD" -> {
                type = 2
            }
        }
        return type
    }

    class ViewHolderSingle(
        itemView: View, private val attributes: Attributes,
        private val listener: (Model.ServerStream) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.ServerStream) {
            setContent(itemView, item, attributes)

            // With an empty previewImg1 no load starts, so the ImageView keeps whatever it already
            // holds.
            if (item.previewImg1.isNotEmpty()) {
                Picasso.get()
                    .load(item.previewImg1)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.nothumbs)
                    .into(itemView.findViewById<ImageView>(R.id.imageView))

            }
            // Each bind replaces this handler, so a tap reports the item most recently bound to
            // this holder.
            itemView.setOnClickListener {
                listener(item)
            }
        }
    }

    /**
     * Ad rows skip setContent, so no title, subtitle, rating or date from the item is written into
     * their layout; only the image and the tap are bound.
     */
    class ViewHolderAd(
        itemView: View, private val attributes: Attributes,
        private val listener: (Model.ServerStream) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.ServerStream) {

            if (item.previewImg1.isNotEmpty()) {
                // previewImg1 holds the name of a local drawable
                val resId = itemView.resources.getIdentifier(
                    item.previewImg1, "drawable",
                    itemView.context.packageName
                )
                // getIdentifier returns 0 when no drawable has this name. Picasso rejects that id,
                // so the row then shows no image: a null path clears the view.
                if (resId != 0) Picasso.get()
                    .load(resId)
                    .fit()
                    .into(itemView.findViewById<ImageView>(R.id.imageViewAd))
                else Picasso.get().load(null as String?).into(itemView.findViewById<ImageView>(R.id.imageViewAd))

            }
            itemView.setOnClickListener {
                listener(item)
            }
        }
    }

    /**
     * Fills four fixed image slots from previewImg1 to previewImg4, each loaded or reset on its
     * own, e.g. a stream with two valid URLs shows two previews and two nothumbs tiles.
     */
    class ViewHolderMulti(
        itemView: View, private val attributes: Attributes,
        private val listener: (Model.ServerStream) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: Model.ServerStream) {
            itemView.setOnClickListener {
                listener(item)
            }

            setContent(itemView, item, attributes)

            loadImage(itemView.findViewById(R.id.imageView1), item.previewImg1)
            loadImage(itemView.findViewById(R.id.imageView2), item.previewImg2)
            loadImage(itemView.findViewById(R.id.imageView3), item.previewImg3)
            loadImage(itemView.findViewById(R.id.imageView4), item.previewImg4)
        }

        private fun loadImage(imageView: ImageView, imageUrl: String) {
            // A string without a URL scheme that URLUtil recognises, such as a bare file name,
            // fails isValidUrl and falls to the else branch.
            if (imageUrl.isNotEmpty() && URLUtil.isValidUrl(imageUrl)) {
                Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.nothumbs)
                    .into(imageView)
            } else {
                // Missing or invalid URLs show the nothumbs drawable directly, which also replaces
                // any image left from an earlier bind.
                Picasso.get()
                    .load(R.drawable.nothumbs)
                    .into(imageView)

            }
        }

    }

    companion object {
        /**
         * Used by both the single and multi holders, so both layouts must contain every view id
         * looked up here; a missing id gives a null view and the property access throws.
         */
        fun setContent(itemView: View, item: Model.ServerStream, attributes: Attributes) {
            // set Title
            itemView.findViewById<TextView>(R.id.textViewTitle).text = item.streamName
            itemView.findViewById<TextView>(R.id.textViewTitle).setTextColor(attributes.titleColor)

            // set Subtitle
            itemView.findViewById<TextView>(R.id.textViewSubTitle).text = item.streamInfo
            itemView.findViewById<TextView>(R.id.textViewSubTitle).setTextColor(attributes.titleColor)

            // set Distance (hidden)
            itemView.findViewById<TextView>(R.id.textViewPlace).text = converToReadableDistance(item.distanceInMeter)
            itemView.findViewById<TextView>(R.id.textViewPlace).setTextColor(attributes.textColor)
            // The distance text is still computed and coloured, but the view stays hidden.
            itemView.findViewById<TextView>(R.id.textViewPlace).visibility = View.GONE

            // Lower-casing both sides makes this case-insensitive, in line with getItemViewType's
            // OFFICIAL check; official rows hide rating and date.
            if (item.streamType.toLowerCase() == "Official".toLowerCase()) {
                itemView.findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textViewDate).visibility = View.GONE
            } else {
                // set rating
                if (attributes.showRating) {
                    // The same star value, from the item's vote sum and count, is written to three
                    // separate rating views with different ids.
                    itemView.findViewById<RatingBar>(R.id.ratingBar).rating = ratingSumAndCountToStars(
                        item.ratingVotesSum,
                        item.ratingVotesCount
                    )
                    itemView.findViewById<SimpleRatingBar>(R.id.simpleRatingBar).rating = ratingSumAndCountToStars(
                        item.ratingVotesSum,
                        item.ratingVotesCount
                    )

                    itemView.findViewById<CustomRatingBar>(R.id.ratingbar).star = ratingSumAndCountToStars(
                        item.ratingVotesSum,
                        item.ratingVotesCount
                    )

                    // Set visible explicitly because a holder reused from an official row arrives
                    // with this bar hidden.
                    itemView.findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE
                }

                // setTime
                itemView.findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(
                    itemView.context,
                    item.imagesLastUpload
                )
                itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(attributes.textColor)
                // Set visible explicitly because a holder reused from an official row arrives with
                // the date hidden.
                itemView.findViewById<TextView>(R.id.textViewDate).visibility = View.VISIBLE
            }

        }
    }


}
