package framework.base.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.helper.dpToPx

/**
 * A FrameLayout around a RecyclerView that adds a fast-scroll thumb at its end edge. Dragging the
 * thumb scrolls the list to the same share of its items and shows a popup beside the thumb with
 * the text the list's adapter gives for that position ([OnPopupTextUpdate]), e.g. a section letter.
 */
class RecyclerViewFastScroller(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnPopupTextUpdate {
        fun onChange(position: Int): CharSequence
    }

    private val thumb = View(context)
    private val popup = TextView(context)
    private var recyclerView: RecyclerView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Taken once, from the inflated children. Without a RecyclerView no scroll listener is
        // added, the thumb never shows, and touches return false.
        recyclerView = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is RecyclerView } as RecyclerView?
        thumb.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        thumb.visibility = View.INVISIBLE
        // Added after the list, so the 6x48 dp thumb draws over it at the end edge.
        addView(thumb, LayoutParams(6.dpToPx(), 48.dpToPx(), Gravity.END))
        popup.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        popup.setTextColor(Color.WHITE)
        popup.textSize = 28f
        popup.gravity = Gravity.CENTER
        popup.minWidth = 56.dpToPx()
        popup.visibility = View.GONE
        // The 16 dp end margin keeps the popup beside the thumb instead of under it.
        addView(popup, LayoutParams(LayoutParams.WRAP_CONTENT, 56.dpToPx(), Gravity.END).apply { marginEnd = 16.dpToPx() })
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // also called after each layout, so the thumb shows only while the list can scroll
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // range is the scrollable distance, so offset / range gives the share from 0 to 1.
                val range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent()
                thumb.visibility = if (range > 0) View.VISIBLE else View.INVISIBLE
                // While the popup shows, the finger drives the thumb, so the list's own scrolling
                // does not move it away from the finger.
                if (range > 0 && popup.visibility != View.VISIBLE) {
                    moveThumb(view.computeVerticalScrollOffset().toFloat() / range)
                }
            }
        })
    }

    /**
     * Only a down on the strip is taken from the list; the rest of that gesture then comes to
     * onTouchEvent.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        event.action == MotionEvent.ACTION_DOWN && onThumbStrip(event) || super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val list = recyclerView ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // A down off the strip returns false, so this gesture stays with the children.
                if (event.action == MotionEvent.ACTION_DOWN && !onThumbStrip(event)) return false
                // Keeps the thumb centred under the finger. With height 1000 and a 100 px thumb, y
                // 50 gives 0, y 550 gives 0.5, and y 950 gives 1.
                val share = ((event.y - thumb.height / 2) / (height - thumb.height)).coerceIn(0f, 1f)
                moveThumb(share)
                val count = list.adapter?.itemCount ?: 0
                if (count > 0) {
                    // The share maps onto positions 0..count-1. For example, 100 items at 0.5 give
                    // round(49.5) = 50, which scrolls to the top.
                    val position = Math.round(share * (count - 1))
                    (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                        ?: list.scrollToPosition(position)
                    (list.adapter as? OnPopupTextUpdate)?.let {
                        // Only adapters that implement OnPopupTextUpdate get a popup.
                        popup.text = it.onChange(position)
                        popup.visibility = View.VISIBLE
                    }
                }
                return true
            }
            // With the popup gone, onScrolled positions the thumb again.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> popup.visibility = View.GONE
        }
        return true
    }

    // the strip three thumb widths wide at the end edge, while the thumb shows
    private fun onThumbStrip(event: MotionEvent) = thumb.visibility == View.VISIBLE && event.x >= width - 3 * thumb.width

    private fun moveThumb(share: Float) {
        thumb.translationY = share * (height - thumb.height)
        // Centres the popup on the thumb, kept within this view's height.
        popup.translationY = (thumb.translationY + thumb.height / 2 - popup.height / 2).coerceIn(0f, (height - popup.height).toFloat())
    }
}
