package framework.helper

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.format.DateFormat
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import framework.base.constant.Constant
import java.util.Date
import kotlin.math.roundToInt

/**
 * The resource name for an image named in the app config: without its extension, lowercase, and
 * with every character a resource name cannot hold as "_" ("Tile-News@3x.png" -> "tile_news_3x").
 */
fun getCleanImageName(name: String): String =
    name.substringBeforeLast('.').toLowerCase().replace(Regex("[^a-z0-9_]"), "_")

@JvmName("getCleanImageNameOf") fun String.getCleanImageName(): String = getCleanImageName(this)

/** The package name without a debug build's ".debug" suffix, as the App constants hold it. */
fun String.cleanPackageName(): String = removeSuffix(".debug")

@JvmName("cleanPackageNameOf") fun cleanPackageName(packageName: String): String = packageName.cleanPackageName()

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

@JvmName("toastOf") fun toast(context: Context, message: CharSequence) = context.toast(message)

fun Context.toastLong(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

@JvmName("toastLongOf") fun toastLong(context: Context, message: CharSequence) = context.toastLong(message)

/** Density-independent pixels to pixels on this screen. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

@JvmName("dpToPxOf") fun dpToPx(dp: Int): Int = dp.dpToPx()

/** The id that the R class c (e.g. R.raw) holds under resName, or -1 if it has none. */
fun getResId(resName: String, c: Class<*>): Int =
    try { c.getDeclaredField(resName).getInt(null) } catch (e: Exception) { -1 }

/** The height of a view as wide as the screen that shows an image of the given size uncut. */
fun calculateViewHeight(context: Context, imageWidth: Int, imageHeight: Int): Int =
    context.resources.displayMetrics.widthPixels * imageHeight / imageWidth

/** Fills a content URL's {DownloadBase} and {realm} placeholders, in any case. */
fun replaceUrl(realm: String?, url: String): String =
    url.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true).replace("{realm}", realm ?: "", true)

fun View.setViewGone() { visibility = View.GONE }

@JvmName("setViewGoneOf") fun setViewGone(view: View) = view.setViewGone()

fun View.setViewVisible() { visibility = View.VISIBLE }

@JvmName("setViewVisibleOf") fun setViewVisible(view: View) = view.setViewVisible()

/** The visibility that toggles this view: GONE when it is visible, else VISIBLE. */
fun View.toggleVisibility(): Int = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE

/** How long ago a "yyyy-MM-dd'T'HH:mm:ss" time (or a tweet's "Mon Jun 01 18:00:00 +0000 2020") was, in words ("vor 5 Minuten"). */
fun convertToReadableTime(context: Context, time: String): String = Units.elapsedTimeToHumanReadableString(runCatching { java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.GERMAN).format(java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US).parse(time)!!) }.getOrDefault(time))

/** A "yyyy-MM-dd'T'HH:mm:ss" UTC time in the device's date and time style; other text stays as it is. */
fun String.getLocalDateStyle(context: Context): String {
    val date = parseStringToDate(this) ?: return this
    return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
}

@JvmName("getLocalDateStyleOf") fun getLocalDateStyle(text: String, context: Context): String = text.getLocalDateStyle(context)

/** A "yyyy-MM-dd'T'HH:mm:ss" UTC time as a Date, null if it is not one. */
fun parseStringToDate(time: String): Date? = DateHelper.getDateFromString("yyyy-MM-dd'T'HH:mm:ss", time)

/** Milliseconds from now until a "yyyy-MM-dd'T'HH:mm:ss" UTC time; not positive when it has passed or is unreadable. */
fun getTimeDifference(time: String): Long = (parseStringToDate(time)?.time ?: 0L) - System.currentTimeMillis()

/** The app's version name, sent to the backend and shown in the settings. */
@get:JvmName("appVersion")
val appVersion: String get() = "1.0"

fun getAppVersion(): String = appVersion

/** The Android version the app runs on. */
@get:JvmName("systemVersion")
val systemVersion: String get() = Build.VERSION.RELEASE

fun getSystemVersion(): String = systemVersion

/** The device's own id (ANDROID_ID), sent before the backend has given the app a DeviceId. */
fun getDeviceId(context: Context): String? =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

/** The language of the app's configuration as a tag like "de-DE". */
@Suppress("DEPRECATION")
fun getLocale(context: Context): String = context.resources.configuration.locale.toLanguageTag()

fun atLeastMarshmallow(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun String.isValidEmail(): Boolean = isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun getStatusBarHeight(context: Context): Int = androidDimension(context, "status_bar_height")

fun getSystemNavigationBarHeight(context: Context): Int = androidDimension(context, "navigation_bar_height")

private fun androidDimension(context: Context, name: String): Int {
    val id = context.resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

/** True when the system shows an on-screen navigation bar. */
fun Context.hasSystemNavigationBar(): Boolean {
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return id > 0 && resources.getBoolean(id)
}

@JvmName("hasSystemNavigationBarOf") fun hasSystemNavigationBar(context: Context): Boolean = context.hasSystemNavigationBar()

/** True when the navigation bar lies below the content: there is one and the screen is upright. */
fun shouldAddNavigationBarPadding(context: Context): Boolean =
    context.hasSystemNavigationBar() && context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/** A colour given as "#RRGGBB", "#AARRGGBB" or a colour name. */
fun String.getColorFromString(): Int = Color.parseColor(trim())

@JvmName("getColorFromStringOf") fun getColorFromString(color: String): Int = color.getColorFromString()

/** "left" or "right" as a gravity; anything else centres. */
fun String.getGravityFromString(): Int = when (trim().toLowerCase()) {
    "left" -> Gravity.START
    "right" -> Gravity.END
    else -> Gravity.CENTER_HORIZONTAL
}

@JvmName("getGravityFromStringOf") fun getGravityFromString(alignment: String): Int = alignment.getGravityFromString()

/** A distance in metres as "850 m" or, from a kilometre on, "1.2 km"; empty if it is no number. */
fun converToReadableDistance(distanceInMeter: String): String {
    val meter = distanceInMeter.toDoubleOrNull() ?: return ""
    return if (meter < 1000) "${meter.toInt()} m" else String.format("%.1f km", meter / 1000)
}

/** The average rating from the sum and the count of the votes; 0 without votes. */
fun ratingSumAndCountToStars(votesSum: String, votesCount: String): Float {
    val count = votesCount.toFloatOrNull() ?: 0f
    return if (count > 0) (votesSum.toFloatOrNull() ?: 0f) / count else 0f
}

/** Shows the drawable with the given resource name in imageView. */
fun setImageByIdentifier(context: Context?, name: String, imageView: ImageView) =
    imageView.setImageResource(context!!.resources.getIdentifier(name, "drawable", context.packageName))

@Suppress("DEPRECATION")
fun String.stripHtml(): String {
    // From API 24 the flags overload is used; FROM_HTML_MODE_LEGACY keeps the same output as
    // the older single-argument call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
            .replace('\n', ' ')
            .replace('\u00A0', ' ')
            .replace('\uFFFC', ' ')
            .trim { it <= ' ' }
    } else {
        Html.fromHtml(this).toString()
            .replace('\n', ' ')
            .replace('\u00A0', ' ')
            .replace('\uFFFC', ' ')
            .trim { it <= ' ' }
    }
}
