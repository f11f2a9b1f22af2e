package framework.base.util

import android.util.Log

/**
 * Checks that the app config holds the values which the start and the home screen read without a
 * fallback: allValuesAvailable is false, and the log names each missing one, when one is absent. A
 * path is "Key/SubKey"; alternatives are separated by "|".
 */
class ConfigChecker(private val properties: Map<String, Any>?) {

    companion object {
        private val REQUIRED = listOf(
            "realm", "StartUp/SplashPageAdDelay", "RemoteContent",
            "SideMenu/Enabled", "SideMenu/DisplayNotificationsList", "SideMenu/DisplayLoginView",
            "SideMenu/DisplayOwnMomentsList", "SideMenu/DisplayCompactLegalView", "SideMenu/DisplaySeperatedLegalViews",
            "MainView/Configuration|MainViewTabBar/Configuration", "MainView/TilesPerRow|MainViewTabBar"
        )
    }

    fun allValuesAvailable(): Boolean {
        // An entry with alternatives is missing only when none of them resolves.
        val missing = REQUIRED.filter { paths -> paths.split("|").all { value(it) == null } }
        // One line per missing entry, naming it with all its alternatives.
        for (path in missing) Log.e("ConfigChecker", "The app config lacks $path")
        return missing.isEmpty()
    }

    private fun value(path: String): Any? =
        path.split("/").fold(properties as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
}
