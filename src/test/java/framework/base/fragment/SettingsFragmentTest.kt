/*
 * Opens SettingsFragment as the Settings tile does and checks three things: that the switches
 * write their preferences, that the login row shows the stored name and opens LoginFragment, and
 * that a denied storage permission turns the gallery switch off again. The permission result is
 * delivered by hand, through onRequestPermissionsResult.
 */
package framework.base.fragment

import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import framework.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    /**
     * These are the app's default preferences, the same ones SettingsFragment reads and writes.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun theSwitchesStoreTheirStateAndTheLoginEntryOpensTheLogin() {
        startedApp()
        // The name is stored before the fragment opens, so the login row shows it.
        prefs.edit().putString("username", "anna").apply()
        // as the Settings tile opens it
        val activity = openDetail(SettingsFragment::class.java, "data" to "", "title" to "Einstellungen")
        // Each switch gets one click. getBoolean defaults to true below, so the assertions pass
        // only when false was actually written for each key.
        activity.findViewById<Switch>(R.id.switchNotification).performClick()
        activity.findViewById<Switch>(R.id.switchPhotoApp).performClick()
        assertFalse(prefs.getBoolean("notification_show", true))
        assertFalse(prefs.getBoolean("image_save_app", true))

        assertEquals("anna", activity.findViewById<TextView>(R.id.textViewLoginName).text.toString())
        activity.findViewById<LinearLayout>(R.id.linearLayoutLogin).performClick()
        assertEquals(LoginFragment::class.java, shadowOf(activity).nextStartedActivity.getSerializableExtra("fragment"))
    }

    @Test
    fun saveToAlbumAsksForStorageAndADenialTurnsItOff() {
        startedApp()
        val activity = openDetail(SettingsFragment::class.java, "data" to "", "title" to "Einstellungen")
        val gallery = activity.findViewById<Switch>(R.id.switchPhotoGallery)
        assertEquals(View.VISIBLE, gallery.visibility)
        gallery.performClick()
        // lastRequestedPermission holds the permission request the click made, including its
        // request code.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Robolectric does not answer the request by itself. The denial is passed back with the
        // same request code, so the fragment treats it as the answer to its own request.
        activity.onRequestPermissionsResult(asked.requestCode,
            asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(gallery.isChecked)
        assertFalse(prefs.getBoolean("image_save_gallery", true))
        // The toast, the unchecked switch and the false preference all come from the one denial.
        assertEquals("Zugriff auf externen Speicher wurde nicht gewährt.", ShadowToast.getTextOfLatestToast())
    }
}
