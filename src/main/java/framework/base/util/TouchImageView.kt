package framework.base.util

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that fits its image in (like fitCenter), zooms it with two fingers (1x to 4x) and
 * moves a zoomed image with one finger. Taps still reach the click listener.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Always within 1..MAX_ZOOM, and equal to the scale held in zoomMatrix.
     */
    private var zoom = 1f
    // the zoom and move on top of the fitted image
    private val zoomMatrix = Matrix()
    /**
     * The previous pointer position, updated on every event, so a move is measured from the last
     * one and does not jump.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the resulting zoom to 1..4. For example, zoom 3.5 with scaleFactor 1.5 would
            // give 5.25, so factor becomes 4 / 3.5 ≈ 1.14.
            val factor = (zoom * detector.scaleFactor).coerceIn(1f, MAX_ZOOM) / zoom
            zoom *= factor
            // Back at 1x the matrix is reset, which drops any pan so the image sits fitted again.
            if (zoom > 1f) zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY) else zoomMatrix.reset()
            updateMatrix()
            return true
        }
    })

    /** True while the image is shown larger than fitted. */
    val isZoomed: Boolean
        get() = zoom > 1f

    init {
        // Only in MATRIX mode does ImageView draw with imageMatrix.
        scaleType = ScaleType.MATRIX
    }

    /** Shows the image at scale times its fitted size, around the view's centre; 1 fits it in. */
    fun setZoom(scale: Float) {
        zoom = scale.coerceIn(1f, MAX_ZOOM)
        // setScale replaces the whole zoom matrix, so an earlier pan is discarded.
        zoomMatrix.setScale(zoom, zoom, width / 2f, height / 2f)
        updateMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateMatrix()
    }

    /**
     * Runs on every size change, so the fit follows the new bounds.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        updateMatrix()
        return changed
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // One-finger pans only while zoomed and while no pinch is in progress.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1 && isZoomed && !scaleDetector.isInProgress) {
            zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
            updateMatrix()
        }
        lastX = event.x
        lastY = event.y
        // Passing the event on keeps clicks working; returning true keeps the rest of the gesture
        // coming here.
        super.onTouchEvent(event)
        return true
    }

    private fun updateMatrix() {
        val image = drawable ?: return
        // Skipped before layout, and for drawables without an intrinsic size.
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        val fitted = Matrix()
        fitted.setRectToRect(
            RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        // Applied after the fit, in view coordinates, which is why the pinch focus and the pan
        // deltas are used as they are.
        fitted.postConcat(zoomMatrix)
        imageMatrix = fitted
    }

    companion object {
        private const val MAX_ZOOM = 4f
    }
}
