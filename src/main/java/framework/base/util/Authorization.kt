package framework.base.util

import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64

/**
 * The key that every backend call after client/register carries in its Authorization header:
 * "Basic " + base64("AppId:DeviceId") of the ids the register answer gave, kept in the default
 * preferences.
 */
class Authorization(val context: Context) {

    companion object {
        private const val KEY = "authorization"
    }

    /** The stored key, or null while the device has not registered. */
    val key: String?
        get() = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null)

    /**
     * The property key already compiles to getKey() on the JVM, so this function needs another JVM
     * name.
     */
    @JvmName("readKey")
    fun getKey(): String? = key

    fun generate(appId: String, deviceId: String) {
        // NO_WRAP keeps the header value on one line.
        val value = Base64.encodeToString("$appId:$deviceId".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        // Stored with the "Basic " prefix, ready for the header: appId "a" and deviceId "b" give
        // "Basic YTpi".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, "Basic $value").apply()
    }
}
