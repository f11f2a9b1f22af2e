package framework.base.view.ratingbar

import android.content.Context
import android.util.AttributeSet

/** The five-star row of CustomRatingBar, set by rating. */
class SimpleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CustomRatingBar(context, attrs) {
    var rating: Float
        get() = star
        set(value) {
            // Goes through star's setter, so the value is clamped to 0..5 and the view redraws.
            star = value
        }
}
