/*
 * Animates a view's vertical translation to a given pixel value over 200 ms.
 */
package framework.base.bottombar

import android.view.View

object TabAnimator {

    private var ANIMATION_DURATION = 200

    fun animateTranslationY(view: View, to: Int) {
        view.animate().translationY(to.toFloat()).setDuration(ANIMATION_DURATION.toLong())
    }

}
