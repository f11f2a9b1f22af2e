package framework.base.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * A zoomable map image (SubsamplingScaleImageView) with one pin: the marker drawable stands with its
 * bottom centre on a point of the source image and follows it through zoom and pan.
 */
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SubsamplingScaleImageView(context, attrs) {

    private var pin: PointF? = null
    private var marker: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Puts the pin on a point of the source image (source pixels), drawn as the marker drawable. */
    fun setPin(point: PointF, markerDrawableId: Int) {
        pin = point
        // Decoded on every call, replacing the earlier marker bitmap.
        marker = BitmapFactory.decodeResource(resources, markerDrawableId)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pin = pin ?: return
        val marker = marker ?: return
        // Before the image is ready, source coordinates cannot map to the view.
        if (!isReady) return
        val onView = sourceToViewCoord(pin) ?: return
        // Anchors the bottom centre. For example, a 40x60 marker at view point (200, 300) is drawn
        // from (180, 240).
        canvas.drawBitmap(marker, onView.x - marker.width / 2f, onView.y - marker.height, paint)
    }
}
