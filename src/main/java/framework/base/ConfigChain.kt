/*
 * Loads a nested key-value configuration and exposes a fluent cursor over it. The data comes
 * either from a plist raw resource or from a map deserialized from a private file. Navigation
 * calls such as getMap, getArray and getArrayItem move the mMap or mArray cursor deeper and return
 * the same instance. Leaf calls write results into fields like mString, mBoolean or mDrawable, or
 * return an Int. reset points the cursor back at the root properties, so a new lookup must start
 * with it, and mMap stays uninitialized until load or reset runs.
 */
package framework.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.preference.PreferenceManager
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import framework.base.constant.AppTheme
import framework.helper.getCleanImageName
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import xmlwise.Plist

class ConfigChain(private val context: Context) {
    var mBoolean: Boolean = false
    private lateinit var mArray: ArrayList<Map<String, Any>>
    lateinit var mMap: Map<String, Any>
    lateinit var mString: String
    var mImageId = 0
    var mDrawable: Drawable? = null
    var mColorInt: Int = 0
    lateinit var mColor: String

    /**
     * Root of the parsed tree, set by generate or load; navigation never replaces it, so reset can
     * always return mMap to it.
     */
    var properties: Map<String, Any>? = null

    companion object {
        val APPCONFIG = "appconfig"
        val APPTHEME = "apptheme"
    }

    /*
        * Load the preferences file from /res directory
     */
    fun generate(rawId: Int): ConfigChain {
        try {
            // Any parse or read failure is printed and swallowed, leaving properties unchanged
            // (null on a fresh instance) while this is still returned.
            properties =
                    Plist.fromXml(
                        context.resources.openRawResource(rawId).bufferedReader().use {
                            // lines are joined without separators
                            it.readLines().joinToString("")
                        }
                    )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return this
    }

    fun load(name: String): ConfigChain {
        // An empty name falls back to apptheme.txt and other names are lower-cased, while
        // storeStorage uses its name exactly as given.
        val fileName = if (name.isEmpty()) APPTHEME else name.toLowerCase()
        val fileInputStream: FileInputStream = context.openFileInput("$fileName.txt")
        val objectInputStream = ObjectInputStream(fileInputStream)
        // The cast is unchecked, so the file must hold a serialized Map; setting both properties
        // and mMap lets getters work without calling reset first.
        val map = objectInputStream.readObject() as Map<String, Any>
        properties = map
        mMap = map
        objectInputStream.close()
        return this
    }

    /*
    * Store the preferences as JSON in the default shared preferences
     */
    private fun storePref() {
        // Serializes the whole root tree, not the current cursor, under "config_any"; apply writes
        // in the background.
        val json = Gson().toJson(properties)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("config_any", json).apply()
    }

    /*
    * Store the preferences list to file
     */
    @Throws(IOException::class)
    fun storeStorage(name: String) {
        val outputStream: FileOutputStream = context.openFileOutput("$name.txt", Context.MODE_PRIVATE)
        val objectOutputStream = ObjectOutputStream(outputStream)
        // Writes the root tree only, so the cursor position is not saved.
        objectOutputStream.writeObject(properties)
        objectOutputStream.close()
    }

    fun getString(key: String): ConfigChain {
        try {
            // A missing key and a non-string value both land in the catch, giving an empty mString
            // instead of an exception.
            mString = mMap[key] as String
        } catch (e: Exception) {
            mString = ""
        }
        return this

    }

    fun getBoolean(key: String, bool: Boolean): ConfigChain {
        // Values are stored as strings, so only "true" in any letter case gives true; the default
        // applies only when the key is absent.
        mBoolean = if (mMap.containsKey(key)) (mMap[key] as String).toBoolean() else bool
        return this
    }

    fun getMap(key: String): ConfigChain {

        // An absent key leaves the cursor where it was, so getMap("a").getMap("b") stays at the
        // last level that was found.
        if (mMap.containsKey(key)) {
            mMap = mMap[key] as Map<String, Any>

        }
        return this
    }

    fun getStringArray(key: String): ConfigChain {
        mArray = mMap[key] as ArrayList<Map<String, Any>>
        return this
    }

    fun getArray(key: String): ConfigChain {
        mArray = mMap[key] as ArrayList<Map<String, Any>>
        return this
    }

    /**
     * Replaces the map cursor with that element; an out-of-range position throws.
     */
    fun getArrayItem(position: Int): ConfigChain {
        mMap = mArray[position]
        return this
    }

    fun getInt(key: String): Int {
        if (mMap.containsKey(key)) {
            var value = (mMap[key] as String)
            // Decimal strings round half up, away from zero, so "2.5" gives 3 and "-2.5" gives -3;
            // an absent key gives -1.
            return if (value.contains(".")) {
                BigDecimal(value).setScale(0, RoundingMode.HALF_UP).intValueExact()
            }
            else value.toInt()
        }
        else
        return -1
    }

    /**
     * These read from the root rather than the cursor and need properties to be non-null.
     */
    fun getLong(key: String): Long = properties!![key] as Long
    fun getFloat(key: String): Float = properties!![key] as Float
    fun getDouble(key: String): Double = properties!![key] as Double

    /**
     * This is the only way back to the root, and it also clears mString.
     */
    fun reset(): ConfigChain {
        mMap = properties!!
        mString = ""
        return this

    }

    fun getColor(key: String): Int {

        // The absent-key result -1 is the same int as opaque white.
        if (mMap.containsKey(key)) {
            return getColorByValue((mMap[key] as String))
        }
        else
            return -1
    }

    /*
    * key
    *   "$" means the next is a another key
    *   */
    private fun getColorByValue (value:String) : Int {
        // Dollar signs are removed before the value is classified. A value starting with "(" is a
        // literal "(r, g, b, a)". A dotted value such as "$button.bg" is read as components, then
        // button, then bg, and resolved again. The four theme color names go through theme
        // defaults and may point at framework colors with "$". Any other name is read from
        // framework colors directly.
        var value = value.replace("$", "")

        if (value.startsWith("(")) {
            mColor = value
        }
        else if (value.contains(".")) {
            val words = value.split(".")
            val key1 = words[0]
            val key2 = words[1]
            val chain = reset()
            return chain.getColorByValue(reset().getMap(AppTheme.COMPONENTS).getMap(key1).getString(key2).mString)
        }
        else {

            mColor = when (value) {
                "primaryColor", "secondaryColor", "thirdColor", "fourthColor" -> {
                    var key = reset().getMap(AppTheme.THEMEDEFAULTS).getString(value).mString
                    if (key.contains("$")) {
                        key = reset().getMap(AppTheme.FRAMEWORKCOLORS).getString(
                            key.replace(
                                "$",
                                ""
                            )
                        ).mString
                    }
                    key
                }
                else -> reset().getMap(AppTheme.FRAMEWORKCOLORS).getString(value).mString

            }
        }

        // Example: "(255, 128, 0, 0.5)" becomes "255,128,0,0.5", giving r 255, g 128, b 0 and
        // alpha (0.5*255).toInt() = 127; fewer than four parts throws.
        mColor = mColor.replace("(", "").replace(")", "").replace(" ", "")
        val split = mColor.split(",")
        val r = split[0].toInt()
        val g = split[1].toInt()
        val b = split[2].toInt()
        val a = ( split[3].toDouble() * 255).toInt()


        return Color.argb(a, r, g, b)
    }

    /*
    * key
    *   "$" means the next is a another key
    *   */
    fun getDrawable(key: String): ConfigChain {
        if (mMap.containsKey(key)) {
            var value = (mMap[key] as String)
            if (value.isNotEmpty()) {
                // Each part before the last resets to the root and then enters that part, so only
                // the second-to-last part picks the map the last key is read from. A "$" value
                // with no dot leaves mString unchanged.
                if (value.startsWith("$")) {
                    var words = value.split(".")
                    if (words.size > 1) {
                        var count = 0
                        for (word in words) {
                            count++
                            if (count == words.size) {
                                mString = getString(word.replace("$", "")).mString

                            } else {
                                reset().getMap(word.replace("$", ""))
                            }
                        }
                    }

                } else {
                    // A plain value is first tried as a key in the current map; if that does not
                    // yield a string, the value itself is used as the image name.
                    try {
                        mString = mMap[value] as String
                    } catch (e:Exception) {
                        mString = value
                    }
                }
                if (mString.isNotEmpty()) {
                    var name = getCleanImageName(mString)
                    // The cleaned name is looked up as a drawable, then retried with "_3x"
                    // appended; an id of 0 from both lookups means mDrawable is null.
                    mImageId = context.resources.getIdentifier(name, "drawable", context.getPackageName())
                    if (mImageId == 0) mImageId = context.resources.getIdentifier(name + "_3x", "drawable", context.getPackageName())
                    mDrawable = if (mImageId == 0) null else ResourcesCompat.getDrawable(context.resources, mImageId, null)
                }
                else mDrawable = null
            } else {
                mDrawable = null
            }
        } else mDrawable = null
        // A path lookup may have moved the cursor, so the next lookup should begin with reset.
        return this
    }





}
