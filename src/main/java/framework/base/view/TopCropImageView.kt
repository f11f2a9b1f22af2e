package framework.base.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that fills its bounds with the image like centerCrop, but keeps the image's top
 * edge: the overflow is cut at the bottom and equally at both sides.
 */
class TopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        scaleType = ScaleType.MATRIX
    }

    /**
     * Runs on every size change, so the crop follows the new bounds.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val image = drawable ?: return changed
        val width = (r - l - paddingLeft - paddingRight).toFloat()
        val height = (b - t - paddingTop - paddingBottom).toFloat()
        // A drawable without an intrinsic size keeps the current matrix.
        if (image.intrinsicWidth > 0 && image.intrinsicHeight > 0) {
            // The larger scale makes the image cover both dimensions. For example, a 100x200
            // content area and a 50x50 image give scale 4: 200x200, shifted -50 px, so 50 px is
            // cut from each side.
            val scale = maxOf(width / image.intrinsicWidth, height / image.intrinsicHeight)
            imageMatrix = Matrix().apply {
                setScale(scale, scale)
                // A vertical shift of 0 pins the top; all vertical overflow falls off the bottom.
                postTranslate((width - image.intrinsicWidth * scale) / 2, 0f)
            }
        }
        return changed
    }
}
