package framework.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

// Theme helpers: apply the colours and images of the app theme (ConfigChain) to windows and views.

/** True for a colour that needs dark text and icons on it: perceived brightness of at least 128 of 255. */
fun Int.isLight(): Boolean = (299 * Color.red(this) + 587 * Color.green(this) + 114 * Color.blue(this)) / 1000 >= 128

/**
 * Int.isLight() compiles to a static isLight(int) as well, so this one needs another JVM name to
 * avoid a clash. E.g. pure red (255, 0, 0) scores 299 * 255 / 1000 = 76 and counts as dark; white
 * scores 255.
 */
@JvmName("isLightOf") fun isLight(color: Int): Boolean = color.isLight()

// The member View.setBackgroundColor wins over this name; callers that import it under another name reach it.
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun View.setBackgroundColor(color: Int) = setBackgroundColor(color)

/**
 * The other ...Of names below avoid the same JVM clash with their extension twins.
 */
@JvmName("setBackgroundColorOf") fun setBackgroundColor(view: View, color: Int) = view.setBackgroundColor(color)

fun ImageView.setBackgroundImage(drawable: Drawable) = setImageDrawable(drawable)

fun ImageView.setBackgroundImage(bitmap: Bitmap) = setImageBitmap(bitmap)

@JvmName("setBackgroundImageOf") fun setBackgroundImage(imageView: ImageView, drawable: Drawable) = imageView.setBackgroundImage(drawable)

fun Window.setNavigationBarBackgroundColor(color: Int) { navigationBarColor = color }

@JvmName("setNavigationBarBackgroundColorOf") fun setNavigationBarBackgroundColor(window: Window, color: Int) = window.setNavigationBarBackgroundColor(color)

fun Window.setStatusBarBackgroundColor(color: Int) { statusBarColor = color }

@JvmName("setStatusBarBackgroundColorOf") fun setStatusBarBackgroundColor(window: Window, color: Int) = window.setStatusBarBackgroundColor(color)

/** Dark navigation bar icons for a light bar (from API 26). */
fun Window.setLightNavigationBar(light: Boolean) {
    // Before API 26 the call changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
}

@JvmName("setLightNavigationBarOf") fun setLightNavigationBar(window: Window, light: Boolean) = window.setLightNavigationBar(light)

/** Dark status bar icons for a light bar (from API 23). */
fun Window.setLightStatusBar(light: Boolean) {
    // Before API 23 the call changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
}

@JvmName("setLightStatusBarOf") fun setLightStatusBar(window: Window, light: Boolean) = window.setLightStatusBar(light)

@Suppress("DEPRECATION")
private fun Window.setSystemUiFlag(flag: Int, on: Boolean) {
    // Sets or clears only this flag; the window's other system UI flags stay as they are.
    decorView.systemUiVisibility = if (on) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
}

/** Colours a navigation button's icon (back arrow, home, menu) wherever the app shows that drawable. */
fun setNavigationButtonColor(context: Context, color: Int, resource: Int) {
    // SRC_ATOP paints the colour only over the icon's visible pixels, so its shape and
    // transparency stay.
    ContextCompat.getDrawable(context, resource)?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

/**
 * Inside the body the member setTextColor(int) wins, so this calls the member and not itself.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun TextView.setTextColor(color: Int) = setTextColor(color)

@JvmName("setTextColorOf") fun setTextColor(textView: TextView, color: Int) = textView.setTextColor(color)

/** Sets the text colour of every text view below group, buttons and input fields included. */
fun setTextColorAll(group: ViewGroup, color: Int) = group.setTextColorWhere(color) { true }

/** Sets the text colour of the plain text views below group; buttons and input fields keep theirs. */
fun setTextColorTextViewAll(group: ViewGroup, color: Int) = group.setTextColorWhere(color) { it !is Button && it !is EditText }

private fun ViewGroup.setTextColorWhere(color: Int, which: (TextView) -> Boolean) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        // Groups are searched all the way down; a group's own views get the colour only when they
        // are text views and pass which.
        if (child is ViewGroup) child.setTextColorWhere(color, which)
        else if (child is TextView && which(child)) child.setTextColor(color)
    }
}
