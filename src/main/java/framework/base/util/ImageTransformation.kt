package framework.base.util

import android.graphics.Bitmap
import android.widget.ImageView

import com.squareup.picasso.Transformation

object ImageTransformation {

    /**
     * Scales an image to the width the view has now, keeping its aspect ratio, so a tall image fills
     * the view's width and grows in height. Callers post it until the view is laid out; a view with
     * no width yet leaves the image as it is.
     */
    fun getTransformation(imageView: ImageView): Transformation {
        // The width is read once, when the transformation is made, not when Picasso runs it.
        val targetWidth = imageView.width
        return object : Transformation {
            override fun transform(source: Bitmap): Bitmap {
                if (targetWidth <= 0 || source.width == targetWidth) return source
                // For example, a 1000x3000 source at width 500 becomes 500x1500. Long keeps height
                // times width from overflowing, and the floor of 1 keeps a very wide image from
                // getting zero height.
                val targetHeight = maxOf(1, (source.height.toLong() * targetWidth / source.width).toInt())
                val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
                // Picasso expects the source to be recycled whenever a different bitmap is
                // returned.
                if (result != source) source.recycle()
                return result
            }

            /**
             * The width is in the key, so Picasso caches results for different view widths apart.
             */
            override fun key() = "scaleToWidth$targetWidth"
        }
    }
}
