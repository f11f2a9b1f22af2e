package framework.helper

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Pins the section header of the topmost visible row to the top of the list; the next header
 * pushes it up as it arrives. Touches on the pinned header do not reach the rows beneath it.
 */
class HeaderItemDecoration(recyclerView: RecyclerView, private val listener: StickyHeaderInterface) :
    RecyclerView.ItemDecoration() {

    /** What the adapter tells about its header rows. */
    interface StickyHeaderInterface {
        /** Position of the header row that the row at itemPosition belongs to. */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        fun getHeaderLayout(headerPosition: Int): Int

        fun bindHeaderData(header: View, headerPosition: Int)

        fun isHeader(itemPosition: Int): Boolean
    }

    private var header: View? = null
    private var headerLayout = 0
    /**
     * The bottom of the pinned header as drawn, used to catch taps on it; 0 when none is drawn.
     */
    private var headerHeight = 0

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Taking the lift of a tap on the header cancels the row's click; drags still scroll.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                e.action == MotionEvent.ACTION_UP && e.y <= headerHeight
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Reset first, so touches pass through on every frame that draws no header.
        headerHeight = 0
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return
        val headerPosition = listener.getHeaderPositionForItem(topPosition)
        // Rows above the first header have no header to pin.
        if (!listener.isHeader(headerPosition)) return

        val header = headerView(parent, headerPosition)
        // header.bottom equals its height, since it is laid out at 0. This finds the row that
        // crosses that line.
        val next = childInContact(parent, header.bottom)
        // Only a header pushes. For example, a 100 px header with the next header's top at 60 is
        // drawn at -40.
        val offset = if (next != null && listener.isHeader(parent.getChildAdapterPosition(next))) next.top - header.height else 0
        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
        // The visible part, 60 px in the example above.
        headerHeight = header.height + offset
    }

    /** The header view for headerPosition, bound and laid out across the list's width. */
    private fun headerView(parent: RecyclerView, headerPosition: Int): View {
        val layout = listener.getHeaderLayout(headerPosition)
        var view = header
        // The inflated view is kept while the layout id stays the same.
        if (view == null || layout != headerLayout) {
            view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            header = view
            headerLayout = layout
        }
        // Bound on every draw, because the pinned section changes while scrolling.
        listener.bindHeaderData(view!!, headerPosition)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // An unspecified height lets the header take its own content height.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, lp.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, lp.height)
        )
        // The header is never attached; it is laid out at the origin only to be drawn onto the
        // canvas.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }

    /** The row that spans the line y, if any. */
    private fun childInContact(parent: RecyclerView, y: Int): View? =
        (0 until parent.childCount).map { parent.getChildAt(it) }.firstOrNull { it.bottom > y && it.top <= y }
}
