/*
 * Binds a list of remote content items into RecyclerView rows, and every row of one adapter uses
 * the single layout resource given to the constructor. onCreateViewHolder inflates that layout and
 * passes its id to each ViewHolder. bindItems then switches on the id in several passes: texts and
 * background styling first, then images, then the disclosure indicator, and last the click
 * listener. Section headline rows can be restyled by a theming string of key:value pairs separated
 * by semicolons. Images load asynchronously through Picasso, and a failed load shows a placeholder
 * drawable or hides the view.
 */
package framework.base.adapter

import android.graphics.PorterDuff
import android.os.Build
import android.preference.PreferenceManager
import android.util.TypedValue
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

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model
import framework.base.util.ImageTransformation
import framework.helper.Attributes
import framework.helper.getColorFromString
import framework.helper.getGravityFromString
import framework.helper.getLocalDateStyle
import framework.helper.replaceUrl
import framework.helper.setViewGone
import framework.helper.setViewVisible

/**
 * The adapter does not override getItemViewType, so every row is inflated from itemResource and
 * one adapter cannot mix row layouts. The attributes object supplies the title, text, section,
 * background and indicator colors used during binding. The listener receives the clicked item and
 * the holder's layout position.
 */
class TableAdapterOld(
    private val itemResource: Int,
    private val items: List<Model.RemoteContentItemListItem>,
    private val attributes: Attributes,
    private val listener: (Model.RemoteContentItemListItem, Int) -> Unit
) : RecyclerView.Adapter<TableAdapterOld.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row to its parent itself. viewType is
     * always the default 0 here and is not used; the layout id travels to the holder instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(itemResource, parent, false)

        return ViewHolder(itemResource, v, attributes, listener)
    }

    /**
     * The count is the size of the list passed in, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * RecyclerView passes a position from 0 to items.size - 1. A holder is reused for other items,
     * so bindItems has to set every view state it depends on again rather than assume the fresh
     * layout.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    /**
     * The holder keeps the layout id because each layout has different view ids, and bindItems
     * must only look up the views that exist in the inflated layout. Views are looked up with
     * findViewById on every bind instead of being cached in fields.
     */
    class ViewHolder(
        private val itemResource: Int,
        itemView: View,
        private val attributes: Attributes,
        private val listener: (Model.RemoteContentItemListItem, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each when block below only acts on the layout ids it lists and skips any other id. As a
         * result, item_table_layout_02 only gets its texts, and item_table_ad only gets its image
         * and click listener. The blocks run in this order so text and background styling is
         * settled before images load and indicators are chosen.
         */
        fun bindItems(item: Model.RemoteContentItemListItem) {
            //Check style (Complex, Image, Layout)
            when (itemResource) {
                R.layout.item_table_complex -> {
                    // Both branches set clickable and focusable, so a reused holder does not keep
                    // the state of the item it showed before. An empty tapAction removes the
                    // foreground on API 23 and higher, where View.foreground is available.
                    if (item.tapAction.isEmpty()) {
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                            .isClickable = false
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                            .isFocusable = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                                .foreground =
                                null
                        }
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                            .isClickable = true
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                            .isFocusable = true

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // With resolveRefs set to true, resolveAttribute follows the theme
                            // reference, and value.resourceId ends up holding the drawable id for
                            // selectableItemBackground.
                            val value = TypedValue()
                            itemView.context.theme.resolveAttribute(
                                R.attr.selectableItemBackground,
                                value,
                                true
                            )
                            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                                .setBackgroundResource(value.resourceId)
                        }
                    }
                    // setText hides the view when the string is empty. For this headline view it
                    // also strips newlines before showing the text.
                    setText(
                        itemView.findViewById<TextView>(R.id.textViewTableHeadline),
                        item.headline
                    )
                    itemView.findViewById<TextView>(R.id.textViewTableHeadline)
                        .setTextColor(attributes.titleColor)
                    setText(itemView.findViewById<TextView>(R.id.textViewTableSub), item.subTitle)
                    itemView.findViewById<TextView>(R.id.textViewTableSub)
                        .setTextColor(attributes.textColor)
                    setText(itemView.findViewById<TextView>(R.id.textViewTableText), item.text)
                    itemView.findViewById<TextView>(R.id.textViewTableText)
                        .setTextColor(attributes.textColor)

                    // Both sides are lowercased, so "sectionheadline" and "SECTIONHEADLINE" both
                    // select the section styling. The text colors set just above are the defaults
                    // that this branch then overrides for the headline.
                    if (item.style.toLowerCase() == "SectionHeadline"
                            .toLowerCase()
                    ) {
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                            .setBackgroundColor(attributes.backgroundColor)
                        itemView.findViewById<TextView>(R.id.textViewTableHeadline)
                            .setTextColor(attributes.sectionColor)
                        itemView.findViewById<TextView>(R.id.textViewTableHeadline).gravity =
                            Gravity.CENTER_HORIZONTAL

                        // Entries are applied in order, so a key that appears twice takes its last
                        // value. Keys are compared after uppercasing, but neither keys nor values
                        // are trimmed. For example, "TextColor: x" passes " x" with its leading
                        // space to getColorFromString, and "; Alignment:y" does not match any key.
                        // Unknown keys are ignored.
                        if (item.theming.isNotEmpty()) {
                            val themingValues = item.theming.split(";")
                            for (themingEntry in themingValues) {
                                val themingProperty = themingEntry.split(":")
                                // An entry without a colon, for example the empty string after a
                                // trailing ";", is skipped. Text after a second colon is dropped.
                                if (themingProperty.size < 2) continue
                                val themingKey: String = themingProperty[0]
                                val themingValue: String = themingProperty[1]
                                when {
                                    themingKey.toUpperCase() == "BackgroundColor"
                                        .toUpperCase() -> {
                                        val newColor = themingValue.getColorFromString()
                                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                                            .setBackgroundColor(newColor)
                                    }
                                    themingKey.toUpperCase() == "TextColor"
                                        .toUpperCase() -> {
                                        val newColor = themingValue.getColorFromString()
                                        itemView.findViewById<TextView>(R.id.textViewTableHeadline)
                                            .setTextColor(newColor)
                                    }
                                    themingKey.toUpperCase() == "Alignment"
                                        .toUpperCase() -> {
                                        val newGravity = themingValue.getGravityFromString()
                                        itemView.findViewById<TextView>(R.id.textViewTableHeadline).gravity =
                                            newGravity
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-section rows reset the background to transparent and the headline
                        // gravity to left, which undoes section styling a reused holder may still
                        // carry.
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                            .setBackgroundColor(
                                ResourcesCompat.getColor(
                                    itemView.resources,
                                    R.color.transparent,
                                    null
                                )
                            )
                        itemView.findViewById<TextView>(R.id.textViewTableHeadline).gravity =
                            Gravity.LEFT
                    }
                }
                // In the image-only layout, section headline rows show the headline text over the
                // background color with the same theming keys, while other rows hide that text
                // view.
                R.layout.item_table_image -> {
                    if (item.style.toLowerCase() == "SectionHeadline"
                            .toLowerCase()
                    ) {
                        // Section headline rows in this layout are made non-clickable and
                        // non-focusable.
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly).isClickable =
                            false
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly).isFocusable =
                            false

                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly)
                            .setBackgroundColor(attributes.backgroundColor)

                        itemView.findViewById<TextView>(R.id.textViewImageOnly).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.textViewImageOnly)
                            .setTextColor(attributes.sectionColor)
                        setText(itemView.findViewById<TextView>(R.id.textViewImageOnly), item.headline)
                        itemView.findViewById<TextView>(R.id.textViewImageOnly).gravity =
                            Gravity.CENTER_HORIZONTAL

                        if (item.theming.isNotEmpty()) {
                            val themingValues = item.theming.split(";")
                            for (themingEntry in themingValues) {
                                val themingProperty = themingEntry.split(":")
                                // An entry without a colon, for example the empty string after a
                                // trailing ";", is skipped. Text after a second colon is dropped.
                                if (themingProperty.size < 2) continue
                                val themingKey: String = themingProperty[0]
                                val themingValue: String = themingProperty[1]
                                when {
                                    themingKey.toUpperCase() == "BackgroundColor"
                                        .toUpperCase() -> {
                                        val newColor = themingValue.getColorFromString()
                                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly)
                                            .setBackgroundColor(newColor)
                                    }
                                    themingKey.toUpperCase() == "TextColor"
                                        .toUpperCase() -> {
                                        val newColor = themingValue.getColorFromString()
                                        itemView.findViewById<TextView>(R.id.textViewImageOnly)
                                            .setTextColor(newColor)
                                    }
                                    themingKey.toUpperCase() == "Alignment"
                                        .toUpperCase() -> {
                                        val newGravity = themingValue.getGravityFromString()
                                        itemView.findViewById<TextView>(R.id.textViewImageOnly).gravity =
                                            newGravity
                                    }
                                }
                            }
                        }
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly)
                            .setBackgroundColor(
                                ResourcesCompat.getColor(
                                    itemView.resources,
                                    R.color.transparent,
                                    null
                                )
                            )
                        // Rows that are not section headlines keep only the image, because the
                        // overlay text view is set to gone.
                        itemView.findViewById<TextView>(R.id.textViewImageOnly).visibility =
                            View.GONE
                    }


                    // An empty image string hides the image view. Otherwise the view's aspect
                    // ratio is set before loading, so its size does not depend on the bitmap.
                    if (item.image.isNotEmpty()) {
                        //Check Size and Ratio
                        if (item.imageSize.isEmpty()) {
                            // clone copies the layout's current constraints, setDimensionRatio
                            // changes only the image's width:height ratio, and applyTo writes the
                            // set back. With "1:0.4", a 1000 px wide image view is 400 px tall.
                            val set = ConstraintSet()
                            set.clone(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                            set.setDimensionRatio(
                                itemView.findViewById<ImageView>(R.id.imageViewTableSingle).id,
                                "1:0.4"
                            )
                            set.applyTo(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                        } else {
                            val imageSize = item.imageSize.split(",")
                            val width = imageSize[0].trim().toIntOrNull()
                            // For example, imageSize "400,300" or "400, 300" gives width = 400
                            // and factor = 300 / 400 = 0.75, so the image is set to the ratio
                            // "1:0.75". A string that is not two integers split by a comma keeps
                            // the ratio "1:0.4", and a width of 0 divides to Infinity or NaN.
                            val height = imageSize.getOrNull(1)?.trim()?.toIntOrNull()
                            val factor = if (width != null && height != null) height.toFloat() / width else 0.4F

                            val set = ConstraintSet()
                            set.clone(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                            set.setDimensionRatio(
                                itemView.findViewById<ImageView>(R.id.imageViewTableSingle).id,
                                "1:$factor"
                            )
                            set.applyTo(itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutRootImageOnly))
                        }

                        //Load Image
                        setViewVisible(itemView.findViewById<ImageView>(R.id.imageViewTableSingle))
                        // The image string is loaded as given, without the realm rewriting used
                        // for the complex layout. The empty callback on success leaves the loaded
                        // bitmap in place, and an error swaps in the nothumbs drawable.
                        Picasso.get().load(item.image)
                            .into(itemView.findViewById<ImageView>(R.id.imageViewTableSingle),
                                object :
                                    Callback {
                                    override fun onSuccess() {

                                    }

                                    override fun onError(e: Exception) {
                                        itemView.findViewById<ImageView>(R.id.imageViewTableSingle)
                                            .setImageResource(R.drawable.nothumbs)
                                    }
                                })
                    } else {
                        setViewGone(itemView.findViewById<ImageView>(R.id.imageViewTableSingle))
                    }
                }
                // The ad layout shows only the item's image, loaded into imageViewTable, with
                // nothumbs on error.
                R.layout.item_table_ad -> {
                    run {
                        Picasso.get().load(item.image)
                            .into(itemView.findViewById<ImageView>(R.id.imageViewTable),
                                object : Callback {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(e: Exception) {
                                        itemView.findViewById<ImageView>(R.id.imageViewTable)
                                            .setImageResource(R.drawable.nothumbs)
                                    }
                                })
                    }
                }
                R.layout.item_table_layout_01 -> {
                    // The headline is split at the first newline only. For example, "A\nB\nC"
                    // gives "A" in the first view and "B\nC" in the second. Without a newline, the
                    // second view is hidden.
                    if (item.headline.contains("\n")) {
                        setText(
                            itemView.findViewById<TextView>(R.id.textViewTableLayout01Team01),
                            item.headline.substringBefore("\n")
                        )
                        setText(
                            itemView.findViewById<TextView>(R.id.textViewTableLayout01Team02),
                            item.headline.substringAfter("\n")
                        )
                    } else {
                        setText(
                            itemView.findViewById<TextView>(R.id.textViewTableLayout01Team01),
                            item.headline
                        )
                        setViewGone(itemView.findViewById<TextView>(R.id.textViewTableLayout01Team02))
                    }

                    // The subtitle is converted with getLocalDateStyle before display, and setText
                    // still hides the view if the result is empty.
                    setText(
                        itemView.findViewById<TextView>(R.id.textViewTableLayout01Sub),
                        item.subTitle.getLocalDateStyle(itemView.context)
                    )
                    setText(itemView.findViewById<TextView>(R.id.textViewTableLayout01Text), item.text)
                }
                R.layout.item_table_layout_02 -> {
                    // The headline is split at the first "|" only. For example, "Title|Extra|More"
                    // gives "Title" and "Extra|More". Without a "|", the addition view is hidden.
                    if (item.headline.contains("|")) {
                        setText(
                            itemView.findViewById<TextView>(R.id.textViewTableLayout02Headline),
                            item.headline.substringBefore("|")
                        )
                        setText(
                            itemView.findViewById<TextView>(R.id.textViewTableLayout02HeadlineAddition),
                            item.headline.substringAfter("|")
                        )
                    } else {
                        setText(
                            itemView.findViewById<TextView>(R.id.textViewTableLayout02Headline),
                            item.headline
                        )
                        setViewGone(itemView.findViewById<TextView>(R.id.textViewTableLayout02HeadlineAddition))
                    }

                    setText(
                        itemView.findViewById<TextView>(R.id.textViewTableLayout02Sub),
                        item.subTitle.getLocalDateStyle(itemView.context)
                    )
                    setText(itemView.findViewById<TextView>(R.id.textViewTableLayout02Text), item.text)
                }
                // The third layout shows its three texts unchanged, and setText hides each one
                // that is empty.
                R.layout.item_table_layout_03 -> {
                    setText(
                        itemView.findViewById<TextView>(R.id.textViewTableLayout03Headline),
                        item.headline
                    )
                    setText(itemView.findViewById<TextView>(R.id.textViewTableLayout03Sub), item.subTitle)
                    setText(itemView.findViewById<TextView>(R.id.textViewTableLayout03Text), item.text)
                }
            }

            //Images for Complex/Layout styles
            when (itemResource) {
                // Only the complex layout rewrites its image address. It reads the "realm" value
                // from the default shared preferences, which is an empty string when the value was
                // never stored, and passes it to replaceUrl with the image string.
                R.layout.item_table_complex -> {
                    if (item.image.isNotEmpty()) {

                        setViewVisible(itemView.findViewById<ImageView>(R.id.imageViewTable))

                        val realm = PreferenceManager.getDefaultSharedPreferences(itemView.context)
                            .getString("realm", "")

                        Picasso.get()
                            .load(replaceUrl(realm, item.image))
                            .into(itemView.findViewById<ImageView>(R.id.imageViewTable),
                                object : Callback {
                                    override fun onSuccess() {

                                    }

                                    override fun onError(e: Exception) {
                                        itemView.findViewById<ImageView>(R.id.imageViewTable)
                                            .setImageResource(R.drawable.nothumbs)
                                    }
                                })
                    } else {
                        setViewGone(itemView.findViewById<ImageView>(R.id.imageViewTable))
                    }
                }
                R.layout.item_table_layout_01 -> {
                    // Both names start empty, so an image string without "|" leaves both team
                    // images on the placeholder. For example, "a|b" gives "a" and "b", while "a|"
                    // gives "a" and an empty second name that loads nothumbs.
                    var team01 = ""
                    var team02 = ""
                    if (item.image.contains("|")) {
                        team01 = item.image.substringBefore("|")
                        team02 = item.image.substringAfter("|")
                    }
                    //Don't respect whole string as separated by "|"
                    // Picasso rejects an empty path, so an empty one loads the error drawable itself.
                    Picasso.get()
                        .run { if (team01.isEmpty()) load(R.drawable.nothumbs) else load(team01) }
                        .error(R.drawable.nothumbs)
                        .into(itemView.findViewById<ImageView>(R.id.imageViewTableLayout01Team01))

                    // error(R.drawable.nothumbs) replaces the image with the placeholder when the
                    // second load fails, just as it does for the first team image.
                    Picasso.get()
                        .run { if (team02.isEmpty()) load(R.drawable.nothumbs) else load(team02) }
                        .error(R.drawable.nothumbs)
                        .into(itemView.findViewById<ImageView>(R.id.imageViewTableLayout01Team02))

                }
                R.layout.item_table_layout_03 -> {
                    if (item.image.isNotEmpty()) {
                        setViewVisible(itemView.findViewById<ImageView>(R.id.imageViewTableLayout03Head))

                        // post queues the load on the view's message queue, so Picasso and the
                        // transformation built from this ImageView run after the current bind has
                        // returned, not during it.
                        itemView.findViewById<ImageView>(R.id.imageViewTableLayout03Head)
                            .post(object : Runnable {
                            override fun run() {

                                Picasso.get()
                                    .load(item.image)
                                    .transform(
                                        ImageTransformation.getTransformation(
                                            itemView.findViewById<ImageView>(
                                        R.id.imageViewTableLayout03Head
                                            )
                                        )
                                    )
                                    .into(
                                        itemView.findViewById<ImageView>(R.id.imageViewTableLayout03Head),
                                        object : Callback {
                                            override fun onSuccess() {

                                            }

                                            // Unlike the other layouts, a failed load here hides
                                            // the head image instead of showing the placeholder.
                                            override fun onError(e: Exception) {
                                                setViewGone(itemView.findViewById<ImageView>(R.id.imageViewTableLayout03Head))
                                            }
                                        })
                            }
                        })
                    } else {
                        setViewGone(itemView.findViewById<ImageView>(R.id.imageViewTableLayout03Head))
                    }
                }
            }

            // The last pass picks indicators. The complex layout chooses between the arrow, info
            // icon and badge, while the image layout always hides its indicator.
            when (itemResource) {
                R.layout.item_table_complex -> {
                    setIndicator(
                        item,
                        itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator),
                        itemView.findViewById<TextView>(R.id.textViewChatNewMessageIndicator),
                        attributes
                    )
                }
                R.layout.item_table_image -> {
                    itemView.findViewById<ImageView>(R.id.imageViewImageIndicator).visibility =
                        View.GONE
                }
            }


            //Listeners
            itemView.setOnClickListener {
                // The listener is set again on every bind, so the closure holds the item currently
                // shown. layoutPosition is read when the click happens, not when the row is bound.
                listener(item, layoutPosition)
            }
        }

        /**
         * The badge text is hidden first so that only the last case below can show it. An empty or
         * null tapAction hides the arrow and returns early. Otherwise, disclosureIcon picks the
         * indicator, and any unknown value hides the arrow too.
         */
        private fun setIndicator(
            item: Model.RemoteContentItemListItem,
            imageViewIndicator: ImageView,
            textViewNewMessageIndicator: TextView,
            attributes: Attributes
        ) {
            //Either: Simple Arrow, Info Icon, Badge
            setViewGone(textViewNewMessageIndicator)
            if(item.tapAction.isNullOrEmpty()) {
                setViewGone(imageViewIndicator)
                return
            } else {
                setViewVisible(imageViewIndicator)
            }

            // The disclosureIcon value is compared in lowercase. For example, "detailbutton" gives
            // the info icon, "DisclosureIndicator" and the plain badge value both give the
            // chevron, and the value ending in "True" shows the badge text with no arrow.
            when( item.disclosureIcon.toLowerCase() ) {
                "DetailButton".toLowerCase() -> {
                    imageViewIndicator.setImageResource(R.drawable.ic_info_outline_black_24dp)
                    // SRC_IN keeps the icon's shape and alpha but draws it in indicatorColor, so
                    // both icons take the configured color whatever color the drawable has.
                    imageViewIndicator.setColorFilter(attributes.indicatorColor, PorterDuff.Mode.SRC_IN)
                }
                "DisclosureIndicator".toLowerCase(),
                "BadgeNewChatMessagesOrDisclosureIndicator".toLowerCase() -> {
                    imageViewIndicator.setImageResource(R.drawable.ic_chevron_right_black_24dp)
                    imageViewIndicator.setColorFilter(attributes.indicatorColor, PorterDuff.Mode.SRC_IN)
                }
                "BadgeNewChatMessagesOrDisclosureIndicatorTrue".toLowerCase() -> {
                    setViewGone(imageViewIndicator)
                    setViewVisible(textViewNewMessageIndicator)
                }
                else -> setViewGone(imageViewIndicator)
            }
        }

        /**
         * An empty string hides the view, and any other string makes it visible again, which a
         * reused holder needs. Only the complex headline view drops newlines, so "Top\nStory"
         * shows as "TopStory". The first layout splits its headline at the newline itself before
         * calling this method.
         */
        private fun setText(textView: TextView, text: String) {
            when {
                text.isEmpty() -> {
                    setViewGone(textView)
                }
                else -> {
                    setViewVisible(textView)

                    //headline is shown without line breaks
                    if(textView.id == R.id.textViewTableHeadline) {
                        textView.text = text.replace("\n", "")
                    } else {
                        textView.text = text
                    }
                }
            }
        }
    }
}
