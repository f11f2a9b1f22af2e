package framework.helper

import android.content.Context
import android.preference.PreferenceManager

/**
 * Keeps the hashtags that the backend's hello names (comma-separated, e.g. "#sample,#event") in the
 * default preferences as the string set "hashtags"; each hello replaces them.
 */
class HashTagHelper(private val context: Context) {

    fun generate(hashtags: String) {
        // Blanks and duplicates are dropped. For example, " #a, ,#b,#a" stores {"#a", "#b"}, and
        // "" stores an empty set.
        val tags = hashtags.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableSet()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("hashtags", tags).apply()
    }
}
