package framework.helper

import android.os.Build
import android.widget.EdgeEffect
import android.widget.ScrollView

object ScrollViewUtility {

    /** Tints the glow a scroll view shows at its top and bottom edge when pulled past its end. */
    fun setEdgeGlowColor(scrollView: ScrollView, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(color)
            return
        }
        // Before Android 10 the two edge effects are only reachable through ScrollView's fields.
        for (name in arrayOf("mEdgeGlowTop", "mEdgeGlowBottom")) {
            try {
                val field = ScrollView::class.java.getDeclaredField(name)
                field.isAccessible = true
                (field.get(scrollView) as? EdgeEffect)?.color = color
            } catch (e: Exception) {
            }
        }
    }
}
