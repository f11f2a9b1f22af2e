/*
 * Draws five stars in one row as paths. Each star is painted grey, then amber over the share of it
 * that star covers, clipped from its left edge.
 */
package framework.base.view.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import kotlin.math.cos
import kotlin.math.sin

/**
 * Shows a rating as a row of five stars, filled up to star (0 to 5; a fraction fills a star in
 * part).
 */
open class CustomRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var star = 0f
        /**
         * Named star on the JVM, so this setter does not clash with the setStar method below.
         */
        @JvmName("star") set(value) {
            // Out-of-range values are clamped: 7 shows five full stars and -1 shows none. Each set
            // redraws.
            field = value.coerceIn(0f, STARS.toFloat())
            invalidate()
        }

    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 193, 7) }

    fun setStar(star: Float) {
        this.star = star
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 24 dp per star, 120 by 24 dp in all, unless the parent's specs force another
        // size.
        val size = (24 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // Each star cell is square, as wide as the smaller of a fifth of the width and the height.
        // Stars start at the left, so any extra width stays empty.
        val size = minOf(width / STARS, height).toFloat()
        for (i in 0 until STARS) {
            val path = starPath(i * size + size / 2, height / 2f, size / 2)
            canvas.drawPath(path, emptyPaint)
            // For star 3.4, stars 0 to 2 get 1, star 3 gets 0.4 (the clip keeps its left 40%), and
            // star 4 gets 0, so its amber pass is skipped.
            val fill = (star - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(i * size, 0f, i * size + size * fill, height.toFloat())
                canvas.drawPath(path, filledPaint)
                canvas.restore()
            }
        }
    }

    private fun starPath(cx: Float, cy: Float, radius: Float) = Path().apply {
        for (point in 0 until 10) {
            // Ten vertices alternate between the outer radius and 0.4 of it, 36 degrees apart,
            // starting straight up at minus 90 degrees.
            val r = if (point % 2 == 0) radius else radius * 0.4f
            val angle = Math.PI * point / 5 - Math.PI / 2
            val x = cx + r * cos(angle).toFloat()
            val y = cy + r * sin(angle).toFloat()
            if (point == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }

    companion object {
        const val STARS = 5
    }
}
