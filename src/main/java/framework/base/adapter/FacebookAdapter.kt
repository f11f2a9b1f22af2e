/*
 * Shows Facebook page posts in a RecyclerView, each with the page name, page avatar, post text,
 * date and up to three attached images. Each item's TYPE also serves as its view type:
 * onCreateViewHolder adds a one-, two- or three-image block to the row for types 1, 2 and 3 or
 * more, and bindItems fills the views of that same block. The shared header fields are set for
 * every post before the image branch runs. Image taps call listener with the post, the index of
 * the tapped image and the post's TYPE.
 */
package framework.base.adapter

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.rest.FacebookCustom
import framework.base.rest.FacebookModel
import framework.helper.Attributes
import framework.helper.convertToReadableTime
import framework.helper.setViewGone
import framework.helper.setViewVisible

/**
 * pageName and pageAvatarUrl are the same for every row, so they are passed once to each holder
 * rather than read from the items.
 */
class FacebookAdapter(private val items: List<FacebookCustom>, private val pageName: String, private val pageAvatarUrl: String,
                      private val attributes: Attributes , private val listener: (FacebookModel.FacebookItem,Int,Int) -> Unit) : RecyclerView.Adapter<FacebookAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_facebook, parent, false)

        val inflater =
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // A type of 0 or below adds no image block, and bindItems then binds no images either.
        if (viewType == 1){

            // Because the block is inflated with a null parent, the layout_ attributes on its root
            // are dropped, and addView gives it default LinearLayout parameters.
            val imageBlock = inflater.inflate(R.layout.layout_twitter_image_one, null)
            view.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(imageBlock)
        }

        else if (viewType == 2){

            val imageBlock = inflater.inflate(R.layout.layout_twitter_image_two, null)
            view.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(imageBlock)
        }

        else if (viewType in 3..Int.MAX_VALUE){

            val imageBlock = inflater.inflate(R.layout.layout_twitter_image_three, null)
            view.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(imageBlock)
        }

        return ViewHolder(view,pageName, pageAvatarUrl,attributes,listener)
    }

    override fun getItemCount(): Int {

        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bindItems(items[position])

    }

    /**
     * Returning TYPE stops RecyclerView from reusing a holder built with one image block for a
     * post of another type. bindItems relies on this when it looks up that block's image views.
     */
    override fun getItemViewType(position: Int): Int {

        return this.items[position].TYPE


    }

    class ViewHolder(itemView: View, private val pageName: String, private val pageAvatarUrl: String,
                     private val attributes: Attributes, internal val listener: (FacebookModel.FacebookItem,Int,Int) -> Unit): RecyclerView.ViewHolder(itemView) {



        fun bindItems(item: FacebookCustom){

            val facebookItem = item.facebookItem

            itemView.findViewById<TextView>(R.id.textViewSocialName).text = pageName
            itemView.findViewById<TextView>(R.id.textViewSocialName).setTextColor(attributes.profileNameColor)


            itemView.findViewById<TextView>(R.id.textViewContent).text = facebookItem.message
            itemView.findViewById<TextView>(R.id.textViewContent).setTextColor(attributes.textColor)
            // Links in the message take the highlight color, while the rest of the text uses the
            // regular text color.
            itemView.findViewById<TextView>(R.id.textViewContent).setLinkTextColor(attributes.highlightColor)



            itemView.findViewById<ImageView>(R.id.imageViewSocialLogo).setImageResource(R.drawable.facebook_icon_200)

            // The date line is the post's created_time, formatted by convertToReadableTime.
            itemView.findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(itemView.context,facebookItem.created_time)
            itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(attributes.textColor)



            if(pageAvatarUrl.isNotEmpty()) {
                // The avatar is cropped to 100 by 100 pixels. An empty URL skips the load, and
                // both callbacks ignore the result.
                Picasso.get().load(pageAvatarUrl).centerCrop().resize(100, 100).into(itemView.findViewById<ImageView>(R.id.imageViewLogo), object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception) {
                    }

                })
            }


            // Types below 1 match no branch, so no image view is loaded or given a click listener.
            when (item.TYPE){
                1 -> {
                    itemView.findViewById<ImageView>(R.id.imageViewOneOne).apply {

                        // A single-image post uses the first attachment's own media. Multi-image
                        // posts read subattachments instead. With null media the view is cleared
                        // and a tap on it reports nothing.
                        val media = facebookItem.attachments.data[0].media

                        if (media != null){

                            val imageHeight = media.image.height.toInt()
                            val imageWidth = media.image.width.toInt()
                            val attachmentImageUrl = media.image.src


                            loadImage(this,attachmentImageUrl,imageHeight,imageWidth)

                            // Index 0 and type 1 tell the listener which image of which layout was
                            // tapped.
                            itemView.findViewById<ImageView>(R.id.imageViewOneOne).setOnClickListener { listener(facebookItem, 0, item.TYPE) }
                        } else {
                            setImageDrawable(null)
                            setOnClickListener(null)
                        }

                    }

                }

                2 -> {
                    itemView.findViewById<ImageView>(R.id.imageViewTwoOne).apply {

                        // Indices 0 and 1 select the first two subattachments of the first
                        // attachment. A missing one hides its view instead of failing the whole
                        // bind.
                        loadImage(facebookItem,this,0)

                        itemView.findViewById<ImageView>(R.id.imageViewTwoOne).setOnClickListener { listener(facebookItem, 0, item.TYPE) }

                    }

                    itemView.findViewById<ImageView>(R.id.imageViewTwoTwo).apply {

                        loadImage(facebookItem,this,1)

                        itemView.findViewById<ImageView>(R.id.imageViewTwoTwo).setOnClickListener { listener(facebookItem, 1, item.TYPE) }

                    }

                }

                in 3..Int.MAX_VALUE -> {
                    itemView.findViewById<ImageView>(R.id.imageViewThreeOne).apply {

                        // The three views read subattachments 0, 1 and 2, and each reports its
                        // matching index when tapped.
                        loadImage(facebookItem,this,0)

                        itemView.findViewById<ImageView>(R.id.imageViewThreeOne).setOnClickListener { listener(facebookItem, 0, item.TYPE) }

                    }

                    itemView.findViewById<ImageView>(R.id.imageViewThreeTwo).apply {

                        loadImage(facebookItem,this,1)

                        itemView.findViewById<ImageView>(R.id.imageViewThreeTwo).setOnClickListener { listener(facebookItem, 1, item.TYPE) }

                    }

                    itemView.findViewById<ImageView>(R.id.imageViewThreeThree).apply {

                        loadImage(facebookItem,this,2)

                        itemView.findViewById<ImageView>(R.id.imageViewThreeThree).setOnClickListener { listener(facebookItem, 2, item.TYPE) }

                    }

                }





            }






        }

        /**
         * Loads subattachment number of the first attachment. Any failure hides this one view: a
         * missing index, a wrong type, or a null field. A found image shows the view again, which
         * a recycled holder may have hidden.
         */
        fun loadImage(facebookItem: FacebookModel.FacebookItem, imageView: ImageView, number: Int){

            try {

                val attachmentImageUrl = facebookItem.attachments.data[0]
                    .subattachments.data[number].media.image.src

                setViewVisible(imageView)
                Picasso.get().load(attachmentImageUrl).into(imageView)
            }

            catch (exception: Exception){

                setViewGone(imageView)
            }



        }

        fun loadImage(context: Context, imageView: ImageView, url: String){

            // Loads the URL as it is, with no placeholder, resizing or cropping.
            Picasso.get().load(url).into(imageView)}

        /**
         * Sizes the view to the post image before loading it. A landscape or square image keeps
         * its ratio: an image 1200 wide and 800 high, in a view measured at 600, gives 600 by 400.
         * A portrait image is shown square instead: 800 by 1200 at 600 gives 600 by 600.
         */
        fun loadImage(imageView: ImageView, url: String, height: Int, width: Int){

            Log.d("imageViewOneOne image", "$width - $height")

            // Waits until the view has been measured, then sizes it to the image's aspect ratio
            imageView.post {

                val tempHeight : Float
                val tempWidth : Float

                if (imageView.measuredWidth > 0){

                    val measuredWidth = imageView.measuredWidth


                    Log.d("iVOneOne image width", "$measuredWidth")


                    if (height>width){

                        tempWidth = measuredWidth.toFloat()
                        tempHeight = measuredWidth.toFloat()
                    }

                    else{


                        tempWidth = measuredWidth.toFloat()
                        tempHeight = (height.toFloat()/width.toFloat())*measuredWidth
                    }

                    // The new LinearLayout parameters replace any set in the layout and fix the
                    // view at the computed pixel size.
                    imageView.layoutParams = LinearLayout.LayoutParams(tempWidth.toInt(),tempHeight.toInt())

                    Log.d("iVOneOne imageView", "${measuredWidth} - ${tempHeight}")


                    // Picasso scales the image to the view's size and crops from the top, so a
                    // portrait image in its square view keeps its upper part.
                    Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.image_placeholder)
                        .resize(tempWidth.toInt(), tempHeight.toInt())
                        .centerCrop(Gravity.TOP)
                        .into(imageView)

                }

                else{

                    // A zero width means the view has not been measured yet. The method calls
                    // itself again, which posts another attempt for a later turn of the message
                    // loop.
                    loadImage(imageView,url,height,width)
                }


            }

        }



    }

}
