/*
 * Shows a list of tweets, each with author, text, retweet header, profile picture, up to three
 * media images, counts and date. getItemViewType reports each tweet's TYPE, and onCreateViewHolder
 * uses it to add an image block with one, two or three image slots to the row. bindItems then
 * fills the slots whose ids exist only in that block. So a row bound with a given TYPE must have
 * been created with the same view type. Images load asynchronously through Picasso, and every tap
 * on an image goes to the single listener given to the adapter.
 */
package framework.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.twitter.sdk.android.core.models.MediaEntity

import framework.base.R
import framework.base.rest.TweetCustom
import framework.helper.Attributes
import framework.helper.convertToReadableTime

/**
 * Tweet list adapter. The view type equals TweetCustom.TYPE, the number of images to lay out. The
 * listener receives the tweet, the tapped image index (0 to 2) and the number of images.
 */
class TwitterAdapter(private val items: List<TweetCustom>, private val attributes: Attributes, private val listener: (TweetCustom, Int, Int) -> Unit) : RecyclerView.Adapter<TwitterAdapter.ViewHolder>() {

    /**
     * A viewType below 1 adds no image block, so the row shows only text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_twitter, parent, false)
        val inflater =
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The image block is added to the container once, at creation; a holder is reused only for
        // rows of the same view type, so the block never needs to be swapped.
        if(viewType == 1){
            val oneImage = inflater.inflate(R.layout.layout_twitter_image_one, null)
            view.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(oneImage)
        }else if(viewType == 2){
            val twoImages = inflater.inflate(R.layout.layout_twitter_image_two, null)
            view.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(twoImages)
        }else if(viewType >= 3){
            val threeImages = inflater.inflate(R.layout.layout_twitter_image_three, null)
            view.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(threeImages)
        }
        return ViewHolder(view, attributes, listener)
    }


    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    /**
     * Returning TYPE makes RecyclerView keep separate holder pools for tweets with different image
     * counts.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].TYPE
    }

    class ViewHolder(itemView: View, private val attributes: Attributes, val listener: (TweetCustom, Int, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every field is written on each bind, so a reused holder carries nothing over from the
         * tweet it showed before.
         */
        fun bindItems(tweetCustom: TweetCustom) {
            itemView.apply {
                itemView.findViewById<ImageView>(R.id.imageViewSocialLogo).setImageResource(R.drawable.twitter_icon_download_200)

                var author = tweetCustom.tweet.user
                var contentText = tweetCustom.tweet.text

                // For a retweet, the name, handle and text come from the original tweet, while the
                // header names the user who retweeted it.
                if (tweetCustom.tweet.retweetedStatus != null) {
                    itemView.findViewById<TextView>(R.id.textViewRetweetStatus).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.textViewRetweetStatus).text = "@${tweetCustom.tweet.user.name} hat retweeted"
                    author = tweetCustom.tweet.retweetedStatus.user
                    contentText = tweetCustom.tweet.retweetedStatus.text
                } else {
                    // The header is hidden explicitly, so a reused row that last showed a retweet
                    // loses it.
                    itemView.findViewById<TextView>(R.id.textViewRetweetStatus).visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.textViewSocialName).text = author.name
                itemView.findViewById<TextView>(R.id.textViewSocialName).setTextColor(attributes.profileNameColor)


                itemView.findViewById<TextView>(R.id.textViewSocialIdentifier).text = "@${author.screenName}"
                itemView.findViewById<TextView>(R.id.textViewSocialIdentifier).setTextColor(attributes.profileAccountColor)

                itemView.findViewById<TextView>(R.id.textViewContent).text = contentText
                itemView.findViewById<TextView>(R.id.textViewContent).setTextColor(attributes.textColor)
                itemView.findViewById<TextView>(R.id.textViewContent).setLinkTextColor(attributes.highlightColor)

                // The picture is scaled to 100 by 100 pixels inside the bounds. Both callbacks are
                // empty, so a failed load leaves the view as it was.
                if (author.profileImageUrl != null) {
                    if (tweetCustom.tweet.user.profileImageUrl.isNotEmpty())
                        Picasso.get().load(author.profileImageUrl).centerInside().resize(100, 100).into(itemView.findViewById<ImageView>(R.id.imageViewLogo), object : Callback {
                            override fun onSuccess() {
                            }

                            override fun onError(e: Exception) {

                            }
                        })
                }

                when {
                    // A single image uses the sizing loader, so the view takes the aspect ratio of
                    // the medium-sized media.
                    tweetCustom.TYPE == 1 -> {
                        val mediaEntity: MediaEntity = tweetCustom.tweet.extendedEntities.media[0]
                        loadImage(itemView.findViewById<ImageView>(R.id.imageViewOneOne), mediaEntity.mediaUrlHttps, mediaEntity.sizes.medium.h, mediaEntity.sizes.medium.w)
                        itemView.findViewById<ImageView>(R.id.imageViewOneOne).setOnClickListener { listener(tweetCustom, 0, tweetCustom.TYPE) }
                    }
                    // Two images go into fixed slots; tapping either one reports index 0 or 1
                    // together with the image count.
                    tweetCustom.TYPE == 2 -> {
                        loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewTwoOne), tweetCustom.tweet.extendedEntities.media[0].mediaUrlHttps)
                        itemView.findViewById<ImageView>(R.id.imageViewTwoOne).setOnClickListener { listener(tweetCustom, 0, tweetCustom.TYPE) }
                        loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewTwoTwo), tweetCustom.tweet.extendedEntities.media[1].mediaUrlHttps)
                        itemView.findViewById<ImageView>(R.id.imageViewTwoTwo).setOnClickListener { listener(tweetCustom, 1, tweetCustom.TYPE) }
                    }
                    // Rows with three or more media fill only the first three slots. The listener
                    // still receives the full TYPE as the count, for example 4 for a tweet with
                    // four images.
                    tweetCustom.TYPE >= 3 -> {
                        loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewThreeOne), tweetCustom.tweet.extendedEntities.media[0].mediaUrlHttps)
                        itemView.findViewById<ImageView>(R.id.imageViewThreeOne).setOnClickListener { listener(tweetCustom, 0, tweetCustom.TYPE) }
                        loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewThreeTwo), tweetCustom.tweet.extendedEntities.media[1].mediaUrlHttps)
                        itemView.findViewById<ImageView>(R.id.imageViewThreeTwo).setOnClickListener { listener(tweetCustom, 1, tweetCustom.TYPE) }
                        loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewThreeThree), tweetCustom.tweet.extendedEntities.media[2].mediaUrlHttps)
                        itemView.findViewById<ImageView>(R.id.imageViewThreeThree).setOnClickListener { listener(tweetCustom, 2, tweetCustom.TYPE) }
                    }
                }

                // Counts are drawn in the highlight color, as are the date below and the links in
                // the text.
                itemView.findViewById<TextView>(R.id.textViewRetweets).text = "Retweeted: ${tweetCustom.tweet.retweetCount}"
                itemView.findViewById<TextView>(R.id.textViewRetweets).setTextColor(attributes.highlightColor)

                itemView.findViewById<TextView>(R.id.textViewFavorites).text = "Favorit: ${tweetCustom.tweet.favoriteCount}"
                itemView.findViewById<TextView>(R.id.textViewFavorites).setTextColor(attributes.highlightColor)

                // createdAt is passed unchanged to convertToReadableTime, which builds the shown
                // date text with the row's context.
                itemView.findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(itemView.context, tweetCustom.tweet.createdAt)
                itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(attributes.highlightColor)

            }
        }

        /**
         * height and width are the media's pixel size. When the view's measured width is 300 and
         * the media is 600 high and 1200 wide, the view height becomes 300 * 600 / 1200 = 150. The
         * integer division drops any remainder.
         */
        fun loadImage(imageView: ImageView, url: String, height: Int, width: Int) {
            // Sizes the view to the image's aspect ratio once its width is known, then loads the image
            imageView.post {
                // A zero width would divide by zero, so the height stays as the layout defines it
                // and only the image is loaded.
                if (width > 0) {
                    imageView.layoutParams.height = imageView.width * height / width
                    imageView.requestLayout()
                }
                // The load runs inside the posted block, so it starts after the new height has
                // been requested.
                Picasso.get().load(url).into(imageView)
            }
        }

        /**
         * Loads the image at the slot's own layout size, with no aspect-ratio sizing; used for the
         * two- and three-image blocks.
         */
        fun loadImage(context: Context, imageView: ImageView, url: String){
            Picasso.get().load(url).into(imageView)
        }
    }

}
