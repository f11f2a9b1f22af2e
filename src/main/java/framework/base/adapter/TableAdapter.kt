/*
 * Fills a RecyclerView with remote content items, giving each item one of three row layouts: a
 * section headline, a single image sized by an aspect ratio, or a text row with an optional image,
 * headline, subtitle, body text and a trailing indicator. getItemViewType classifies each item,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder by its view type and calls its bindItems. All holders share the adapter's Attributes
 * colors and its click listener. Images load through Picasso and fall back to a placeholder
 * drawable when loading fails.
 */
package framework.base.adapter

import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model
import framework.helper.Attributes
import framework.helper.getColorFromString
import framework.helper.getGravityFromString
import framework.helper.replaceUrl
import framework.helper.setViewGone
import framework.helper.setViewVisible

/**
 * Positions in items map directly to adapter positions. The listener is called with the tapped
 * item and the row's position at the moment of the tap.
 */
class TableAdapter /* Constructor */ (private val items: List<Model.RemoteContentItemListItem>,
                   private val attributes: Attributes,
                   val listener: (Model.RemoteContentItemListItem, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder, so each code must stay distinct from the others.
     */
    private var SECTIONHEADLINE = 0
    private val IMAGEONLY = 1
    private val TEXT = 2


        override/*
           * This method returns the size of the list
           */
        fun getItemCount() = items.size

        /**
         * Picks the row layout from the item's content alone, so the same item always gets the
         * same view type.
         */
        override/*
           * This method returns our layout
           */
        fun getItemViewType(position: Int): Int {

            val item = items[position]
            val style = item.style

            // The style match ignores case, so "SectionHeadline" also counts, and it is checked
            // before any content test.
            return if (style.equals("SECTIONHEADLINE", true)) {
                SECTIONHEADLINE
            } else if (item.image.isNotEmpty() && item.imageSize.isNotEmpty() && item.headline.isEmpty() && item.subTitle.isEmpty() && item.text.isEmpty()) {
                // Reached only when there is an image and an image size but no headline, subtitle
                // or text. For example, an image with size "400,300" and the headline "Title"
                // still falls through to TEXT.
                IMAGEONLY
            } else {
                TEXT
            }
        }

        override/*
           * This method returns our layout
           */
        fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // create a new view
            val inflater = LayoutInflater.from(viewGroup.context)

            // Any code other than SECTIONHEADLINE or IMAGEONLY, including TEXT, gets the complex
            // text layout.
            when (viewType) {
                SECTIONHEADLINE -> return ViewHolderSection(inflater.inflate(R.layout.item_table_sectionheadline, viewGroup, false), attributes)
                IMAGEONLY -> return ViewHolderImage(inflater.inflate(R.layout.item_table_image, viewGroup, false), attributes)
                else -> return ViewHolderText(inflater.inflate(R.layout.item_table_complex, viewGroup, false), attributes)
            }
        }

        override/*
           * This method fills in the values of our views
           */
        fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            // set the data in items
            when (viewHolder.itemViewType) {
                // itemViewType is the value getItemViewType returned for this holder, so each cast
                // matches the holder class created for that code in onCreateViewHolder.
                SECTIONHEADLINE -> (viewHolder as TableAdapter.ViewHolderSection).bindItems(items[position])
                IMAGEONLY -> (viewHolder as TableAdapter.ViewHolderImage).bindItems(items[position])
                TEXT -> (viewHolder as TableAdapter.ViewHolderText).bindItems(items[position])
            }
        }

        // Holds the views for a text row
        inner class ViewHolderText(v: View, private val attributes: Attributes) : RecyclerView.ViewHolder(v) {

            fun bindItems(item: Model.RemoteContentItemListItem) {

                // Holders are reused, so every view below is set on each bind, shown or hidden, to
                // clear values left from an earlier row.
                // Image
                if (item.image.isNotEmpty()) {
                    // The image view is made visible before loading because a reused holder may
                    // have hidden it for an earlier row without an image.
                    itemView.findViewById<ImageView>(R.id.imageViewTable).setViewVisible()
                    // The host is read from the default shared preferences on every bind and
                    // passed to replaceUrl together with the item's image.
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.context)
                    val realmHost = sharedPreferences.getString("realm", "")
                    Picasso.get().load(replaceUrl(realmHost, item.image)).into(itemView.findViewById<ImageView>(R.id.imageViewTable), object : com.squareup.picasso.Callback {
                        override fun onSuccess() {}

                        // On a failed load the placeholder drawable replaces whatever the view was
                        // showing, including an image left from an earlier row.
                        override fun onError(e: Exception) {
                            // Show the placeholder image
                            itemView.findViewById<ImageView>(R.id.imageViewTable).setImageResource(R.drawable.nothumbs)
                        }
                    })
                } else {
                    // Hiding the view lets the text views take the space the image would use.
                    itemView.findViewById<ImageView>(R.id.imageViewTable).setViewGone()
                }

                // Headline
                setText(itemView.findViewById<TextView>(R.id.textViewTableHeadline), item.headline)
                // Headline, subtitle and text colors are set on every bind, even when setText has
                // hidden the view.
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(attributes.titleColor)

                // SubTitle
                setText(itemView.findViewById<TextView>(R.id.textViewTableSub), item.subTitle)
                itemView.findViewById<TextView>(R.id.textViewTableSub).setTextColor(attributes.textColor)

                // Text
                setText(itemView.findViewById<TextView>(R.id.textViewTableText), item.text)
                itemView.findViewById<TextView>(R.id.textViewTableText).setTextColor(attributes.textColor)

                // The background and headline gravity are reset on each bind, so a reused holder
                // does not keep values from an earlier row.
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(ResourcesCompat.getColor(itemView.resources, R.color.transparent, null))
                itemView.findViewById<TextView>(R.id.textViewTableHeadline).gravity = Gravity.LEFT

                // Decides whether the chevron, the info icon or the new-message badge appears,
                // based on the item's tap action and disclosure icon.
                setIndicator(item, itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator), itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator), attributes)

                // Handle click events
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // layoutPosition is read when the click happens rather than at bind time,
                        // so it reflects rows moved since the bind.
                        listener.invoke(item, layoutPosition)
                    }
                })

            }
        }

        // Holds the views for a section
        inner class ViewHolderSection(v: View, private val attributes: Attributes) : RecyclerView.ViewHolder(v) {

            fun bindItems(item: Model.RemoteContentItemListItem) {

                // Headline
                setText(itemView.findViewById<TextView>(R.id.textViewTableHeadlineSection), item.headline)
                // Holds the title color only until the next line, which replaces it. Section
                // headlines therefore show sectionColor unless theming sets TextColor.
                itemView.findViewById<TextView>(R.id.textViewTableHeadlineSection).setTextColor(attributes.titleColor)
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootSection).setBackgroundColor(attributes.backgroundColor)
                itemView.findViewById<TextView>(R.id.textViewTableHeadlineSection).setTextColor(attributes.sectionColor)
                itemView.findViewById<TextView>(R.id.textViewTableHeadlineSection).gravity = Gravity.CENTER_HORIZONTAL

                // Theming
                if (item.theming.isNotEmpty()) {
                    // Theming is a list of "Key:Value" pairs separated by ';'. For example,
                    // "TextColor:x;Alignment:y" yields two entries. These are applied in order, so
                    // a later duplicate key overrides an earlier one, and any of them overrides
                    // the Attributes defaults set above.
                    val entries = item.theming.split(";")
                    for (entry in entries) {
                        val keyValue = entry.split(":")
                        // An entry without a ':', such as the empty one after a trailing ';', is
                        // skipped.
                        if (keyValue.size < 2) continue
                        val key = keyValue[0]
                        // Only the part between the first and second ':' is used as the value.
                        // Neither the key nor the value is trimmed, so " TextColor" with a leading
                        // space matches no case.
                        val value = keyValue[1]

                        // Both sides are upper-cased, so keys match regardless of case. Unknown
                        // keys are ignored.
                        when (key.toUpperCase()) {

                            "BackgroundColor".toUpperCase() -> {
                                val color = getColorFromString(value)
                                itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootSection).setBackgroundColor(color)
                            }

                            "TextColor".toUpperCase()       -> {
                                val color = getColorFromString(value)
                                itemView.findViewById<TextView>(R.id.textViewTableHeadlineSection).setTextColor(color)
                            }

                            "Alignment".toUpperCase()       -> {
                                itemView.findViewById<TextView>(R.id.textViewTableHeadlineSection).gravity = getGravityFromString(value)
                            }
                        }
                    }
                }
            }
        }

        // Holds the views for an image-only row
        inner class ViewHolderImage(v: View, private val attributes: Attributes) : RecyclerView.ViewHolder(v) {

            fun bindItems(item: Model.RemoteContentItemListItem) {

                // Set the image size
                if (item.image.isNotEmpty()) {
                    // 0.4 is the default height factor. The ratio string "1:factor" gives width 1
                    // to height factor, so an image 1000 px wide would be 400 px tall.
                    var factor = 0.4F
                    if (item.imageSize.isEmpty()) {
                        // No size given, use a ratio of 40%
                        val constraintSet = ConstraintSet()
                        // Cloning first copies the layout's existing constraints, so applyTo
                        // changes only the image's ratio and keeps everything else.
                        constraintSet.clone(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                        constraintSet.setDimensionRatio(itemView.findViewById<ImageView>(R.id.imageViewTableSingle).id, "1:$factor")
                        constraintSet.applyTo(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                    } else {
                        // Image with defined size ("width,height")
                        val imageDetails = item.imageSize.split(",")
                        // The size is "width,height": "400,300" or "400, 300" gives 300/400 = 0.75,
                        // so the ratio is "1:0.75". A zero width gives an infinite factor; a size
                        // that is not two numbers keeps the 40% ratio.
                        val width = imageDetails[0].trim().toIntOrNull()
                        val height = imageDetails.getOrNull(1)?.trim()?.toIntOrNull()
                        // The height is converted to Float before dividing; integer division
                        // 300/400 would give 0 instead of 0.75.
                        if (width != null && height != null) factor = height.toFloat()/width
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                        constraintSet.setDimensionRatio(itemView.findViewById<ImageView>(R.id.imageViewTableSingle).id, "1:$factor")
                        constraintSet.applyTo(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                    }

                    // getItemViewType gives IMAGEONLY only for items with a non-empty image, so
                    // this branch runs for every row this holder binds.
                    itemView.findViewById<ImageView>(R.id.imageViewTableSingle).setViewVisible()
                    Picasso.get().load(item.image).into(itemView.findViewById<ImageView>(R.id.imageViewTableSingle), object : com.squareup.picasso.Callback {
                        override fun onSuccess() {}

                        override fun onError(e: Exception) {
                            // Show the placeholder image
                            itemView.findViewById<ImageView>(R.id.imageViewTableSingle).setImageResource(R.drawable.nothumbs)
                        }
                    })
                }

                // Handle click events
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Passes the position read at click time, matching the behavior of the
                        // text row.
                        listener.invoke(item, layoutPosition)
                    }
                })

            }
        }

        /**
         * Sets up the trailing indicator of a text row. The badge text view is hidden first, so it
         * appears only in the explicit badge case below.
         */
        private fun setIndicator(item: Model.RemoteContentItemListItem, imageView: ImageView, textView: TextView, attributes: Attributes) {

            // TextView hidden by default
            textView.setViewGone()

            // No tap action at all for the cell
            if (item.tapAction == null || item.tapAction.isEmpty()) {
                // Without a tap action no indicator appears, whatever disclosureIcon says.
                imageView.setViewGone()
            } else {
                imageView.setViewVisible()

                // The style match ignores case. An unrecognised style hides the icon even when the
                // row has a tap action.
                val style = item.disclosureIcon
                when (style.toLowerCase()) {
                    "DisclosureIndicator".toLowerCase(),
                    "BadgeNewChatMessagesOrDisclosureIndicator".toLowerCase() -> {
                        imageView.setImageResource(R.drawable.ic_chevron_right_black_24dp)
                        imageView.setColorFilter(attributes.indicatorColor, android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                    "DetailButton".toLowerCase()  -> {
                        imageView.setImageResource(R.drawable.ic_info_outline_black_24dp)
                        imageView.setColorFilter(attributes.indicatorColor, android.graphics.PorterDuff.Mode.SRC_IN)
                    }
                    "BadgeNewChatMessagesOrDisclosureIndicatorTrue".toLowerCase() -> {
                        // The badge replaces the icon instead of appearing next to it.
                        imageView.setViewGone()
                        textView.setViewVisible()
                    }
                    else -> imageView.setViewGone()
                }
            }
        }

        /**
         * Empty text hides the view so the row collapses around it. Otherwise the view is made
         * visible again, because a reused holder may have hidden it.
         */
        private fun setText(view: TextView, text: String) {

            if (text.isEmpty()) {
                view.setViewGone()
            } else {
                view.setViewVisible()
                // Workaround to overcome a headline ending in a newline
                if (view.id == R.id.textViewTableHeadline) {
                    // Every newline is removed, not only a trailing one: "Line one\nLine two"
                    // becomes "Line oneLine two". This applies to the text-row headline only.
                    view.text = text.replace("\n", "")
                } else {
                    view.text = text
                }
            }
        }
    }
