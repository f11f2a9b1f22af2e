package framework.base.fragment

import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.rest.Model
import framework.base.util.ImageTransformation
import framework.helper.calculateViewHeight
import framework.helper.replaceUrl

/**
 * Shows the header image of a text page once its view is laid out: sized from the item's image
 * width and height when both are given, else by the image itself; hidden when the item has none.
 */
class ShowHeadRunnable(private val fragment: TextFragment, private val item: Model.RemoteContentItem) : Runnable {
    override fun run() {
        // Posted to run after layout; if the view has gone by then, nothing happens.
        val imageView = fragment.view?.findViewById<ImageView>(R.id.imageViewTextHead) ?: return
        // Visibility changes only after this check, so without an image the view keeps its
        // visibility from the layout.
        if (item.image.isEmpty()) return
        imageView.visibility = View.VISIBLE
        val context = imageView.context
        val url = replaceUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("realm", ""), item.image)
        if (item.imageWidth.isNotEmpty() && item.imageHeight.isNotEmpty()) {
            // Sets the height before loading, so the space is reserved; both values must be whole
            // numbers or toInt throws.
            imageView.layoutParams.height = calculateViewHeight(context, item.imageWidth.toInt(), item.imageHeight.toInt())
            // Needed for the changed height to take effect.
            imageView.requestLayout()
            Picasso.get().load(url).into(imageView)
        } else {
            // Without given sizes, the transformation sizes the image from the view.
            Picasso.get().load(url).transform(ImageTransformation.getTransformation(imageView)).into(imageView)
        }
    }
}
