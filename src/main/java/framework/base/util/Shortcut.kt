package framework.base.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.net.Uri
import framework.base.Config

/**
 * Publishes the app config's web tiles (MainView tiles of ViewType WebView) as the launcher's app
 * shortcuts (Android 7.1 and later): each is labelled with the tile's text and opens the tile's page
 * (its Payload), as many as the launcher shows.
 */
class Shortcut(private val context: Context) {

    fun generate() {
        // Null where the device offers no shortcut service; nothing is published then.
        val manager = context.getSystemService(ShortcutManager::class.java) ?: return
        val mainView = Config(context, Config.STORAGE).load().properties?.get("MainView") as? Map<*, *>
        val tiles = (mainView?.get("Configuration") as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        // This replaces every dynamic shortcut, so with no web tiles all are cleared. Ids follow
        // tile order ("tile0", ...). The ViewType match ignores case. A tile without IconText or
        // Payload strings makes the String cast throw.
        manager.dynamicShortcuts = tiles.filter { (it["ViewType"] as? String).equals("WebView", true) }
            .take(manager.maxShortcutCountPerActivity)
            .mapIndexed { i, tile ->
                ShortcutInfo.Builder(context, "tile$i").setShortLabel(tile["IconText"] as String)
                    .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(tile["Payload"] as String))).build()
            }
    }
}
