/*
 * Describes one bottom bar entry: an icon given as a drawable resource id or a ready Drawable,
 * plus a title resource id that defaults to 0. getIconDrawable resolves whichever icon was given
 * into a separate tintable copy.
 */
package framework.base.bottombar

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class BottomBarItem {

    @DrawableRes
    private val iconId: Int

    @StringRes val title: Int

    private val iconDrawable: Drawable?

    @JvmOverloads
    constructor(@DrawableRes iconId: Int, @StringRes titleId: Int = 0) {
        this.iconId = iconId
        this.title = titleId
        this.iconDrawable = null

        // Only the resource-id form needs this check, since there is no Drawable to fall back on.
        if (this.iconId == 0) {
            throw RuntimeException("Icon must be provided")
        }
    }

    @JvmOverloads
    constructor(iconDrawable: Drawable, @StringRes titleId: Int = 0) {
        this.iconId = 0
        this.iconDrawable = iconDrawable
        this.title = titleId
    }

    // Returns a wrapped, mutable copy so tinting does not affect the shared drawable
    internal fun getIconDrawable(context: Context): Drawable {
        // Uses the supplied Drawable first and otherwise loads iconId; the !! throws if that
        // resource returns null.
        var iconDrawable: Drawable = this.iconDrawable
                ?: ContextCompat.getDrawable(context, this.iconId)!!

        iconDrawable = DrawableCompat.wrap(iconDrawable).mutate()
        return iconDrawable
    }
}
