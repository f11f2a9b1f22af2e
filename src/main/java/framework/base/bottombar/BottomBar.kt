/*
 * Holds a bottom bar's settings: an ordered item list, whether a big camera button is shown, and
 * colors for idle icons, the active icon and the background.
 */
package framework.base.bottombar

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.ArrayList

class BottomBar {

    var hasBigCameraButton: Boolean = false
    var bottomBarListItems: ArrayList<BottomBarItem> = ArrayList()

    @ColorInt var iconColor: Int = Color.BLACK
    @ColorInt var iconColorActive: Int = Color.WHITE
    @ColorInt var backgroundColor: Int = Color.GRAY

    constructor() { }
    /**
     * Keeps the given list itself, so addItem also changes the caller's list.
     */
    constructor(bottomBarListItems: ArrayList<BottomBarItem>) : super() {
        this.bottomBarListItems = bottomBarListItems
    }

    fun addItem(bottomBarItem: BottomBarItem) {
        bottomBarListItems.add(bottomBarItem)
    }

    fun itemsCount(): Int {
        return bottomBarListItems.size
    }

    fun generate() {
    }
}
