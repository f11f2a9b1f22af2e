/*
 * A mutable holder of appearance settings with no behaviour of its own. The first six numeric
 * fields start at 0 and imageDrawable starts at null. The remaining colour fields start as R.color
 * resource ids, and the two flags start as true.
 */
package framework.helper

import android.graphics.drawable.Drawable
import framework.base.R

class Attributes
{
    var activeBackgroundColor = 0
    var activeTintColor = 0
    var borderColor = 0
    var borderWidth = 0
    var cornerRadius = 0
    var disabledBackgroundColor = 0
    var disabledTintColor = 0
    var imageDrawable: Drawable? = null
    var titleColor = R.color.red
    var textColor = R.color.white
    var itemSelected = R.color.red
    var itemSelectedNot = R.color.pink
    var backgroundColor = R.color.black
    var indicatorColor = R.color.red
    var profileAccountColor = R.color.red
    var profileNameColor = R.color.red
    var highlightColor = R.color.red
    var sectionColor = R.color.red
    var showRating = true
    var colorize = true
    var textColorSender = R.color.textcolor_default
    var textColorReceiver = R.color.white
}
