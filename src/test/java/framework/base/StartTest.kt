/*
 * Walks the launch sequence from SplashActivity to IntroActivity to MainTilesActivity, and checks
 * the home screen's tiles, menu, logo and location listener under Robolectric. splash builds the
 * launcher and returns the intent it started. intro checks that this intent targets IntroActivity
 * and builds it. step reads whichever fragment sits in the intro frame. State is shared through
 * the default SharedPreferences and through serialized maps in app files; storeRealm and the logo
 * test rewrite those files between splash and the next activity, so the later screen reads the
 * changed values. Asynchronous steps are awaited or run by idling the main looper.
 */
package framework.base

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import framework.StandIn
import framework.base.constant.Constant
import framework.base.fragment.SettingsFragment
import framework.base.fragment.StartFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.TermsFragment
import framework.base.fragment.await
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.base.util.CustomException
import framework.base.view.CustomToolbarComplex
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** J1 and J2: the launcher through the intro's steps to the home screen, and the home screen's tiles and menu. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun providers() {
        StandIn.start()
        // Registers Picasso's content provider under this authority, so Picasso calls made inside
        // the activities have a provider to start from.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "framework.base.com.squareup.picasso")
    }

    /** SplashActivity as the launcher starts it; the activity it opens. */
    private fun splash(): Intent = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get()).nextStartedActivity

    /**
     * The default argument runs a fresh splash on each call. Tests that must edit stored files
     * between the two steps pass their own intent instead.
     */
    private fun intro(intent: Intent = splash()): IntroActivity {
        assertEquals(IntroActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()
    }

    private fun step(intro: IntroActivity) = intro.supportFragmentManager.findFragmentById(R.id.frameLayoutIntro)

    /**
     * Uses peek rather than next, so the started intent stays queued and can be read again; the
     * result is null when nothing was started.
     */
    private fun opened(activity: android.app.Activity) = shadowOf(activity).peekNextStartedActivity()?.component?.className

    /** The stored app config names [realm], as the launcher's map holds it. */
    private fun storeRealm(realm: String) {
        @Suppress("UNCHECKED_CAST")
        val map = ObjectInputStream(app.openFileInput("map_any.txt")).use { it.readObject() as HashMap<String, Any> }
        map["realm"] = realm
        ObjectOutputStream(app.openFileOutput("map_any.txt", 0)).use { it.writeObject(map) }
    }

    @Test
    fun firstStartRegistersAcceptsTheTermsAndReachesHomeAndASecondStartGoesStraightThrough() {
        val first = intro()
        await { step(first) is TermsFragment }
        // A non-empty app_id after the terms step shows that registration happened; the second
        // start must keep this same id.
        val appId = prefs.getString("app_id", "")
        assertNotEquals("", appId)
        first.findViewById<View>(R.id.buttonApprove).performClick()
        assertEquals(MainTilesActivity::class.java.name, opened(first))

        val second = intro()
        // The second start is expected to skip the terms, so the test waits for the home activity
        // directly.
        await { opened(second) == MainTilesActivity::class.java.name }
        assertEquals(appId, prefs.getString("app_id", ""))
    }

    @Test
    fun aRefusedHelloOffersRetryWhichGoesOnOnceTheBackendKnowsTheDevice() {
        // With both ids set to unknown in prefs and in Authorization, the test expects the hello
        // to be refused and the intro to stay on StartFragment with a retry snackbar.
        prefs.edit().putString("app_id", "unknown").putString("device_id", "unknown").apply()
        Authorization(app).generate("unknown", "unknown")
        val intro = intro()
        val snackbar = { intro.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        await { snackbar() == intro.getString(R.string.error_loading_data) }
        assertTrue(step(intro) is StartFragment)

        // Registers through ApiService and blocks on the first response, then stores the returned
        // ids, so the retry click that follows can get past the hello.
        val registered = ApiService.create(Constant.BASE_API).register(JSONObject().put("realm", "sample").toString()).blockingFirst()
        Authorization(app).generate(registered.appId, registered.deviceId)
        intro.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        await { step(intro) is TermsFragment }
    }

    @Test
    fun aRequiredVersionAboveThisOneOffersTheStoreOrClosesTheApp() {
        // The intent is taken first so that splash has written the map file before storeRealm
        // rewrites it for the intro.
        val intent = splash()
        // a realm whose hello requires version 2.0
        storeRealm("sample-update")
        val intro = intro(intent)
        await { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(intro.getString(R.string.old_app), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The negative button closes the app: once the looper is idle, the intro is finishing and
        // has started nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(intro.isFinishing)
        assertNull(opened(intro))
    }

    @Test
    fun aHelloPayloadWithATrailingCommaIsStoredAndTheStartGoesOn() {
        val intent = splash()
        // a realm whose hello payload is "facebookdisabled=0,"
        storeRealm("sample-payload")
        val intro = intro(intent)
        await { step(intro) is TermsFragment }
        // The test expects the trailing comma not to stop the start, and the key before it to be
        // stored in prefs with the value 0.
        assertEquals("0", prefs.getString("facebookdisabled", null))
    }

    @Test(expected = CustomException::class)
    fun aPermissionTheConfigNeedsAndTheManifestLacksStopsTheStart() {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // Drops CAMERA from the package's requested permissions; the expected CustomException is
        // thrown while splash builds SplashActivity.
        info.requestedPermissions = info.requestedPermissions.filter { it != Manifest.permission.CAMERA }.toTypedArray()
        splash()
    }

    @Test
    fun homeShowsTheTilesForTheLoginStateAndATileAndAMenuEntryOpenTheirScreens() {
        splash()
        val home = Robolectric.buildActivity(MainTilesActivity::class.java).setup().get()
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerViewMainTiles)
        // Creates and binds a holder for one position directly through the adapter, so a tile can
        // be read without laying the list out.
        val tile = { position: Int ->
            val adapter = tiles.adapter!!
            adapter.createViewHolder(tiles, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
        // the config's 14 tiles less "Mein Profil", shown only when logged in
        assertEquals(13, tiles.adapter!!.itemCount)
        // Logged out, position 10 holds the login tile. After logging in, the same position holds
        // the profile tile and the count stays 13.
        assertEquals("Anmelden", tile(10).findViewById<TextView>(R.id.textViewTile).text)

        // A click on the first tile's image starts a screen carrying TabFragment, the payload
        // contenthub and a url ending in contenthub.json.
        tile(0).findViewById<View>(R.id.imageViewTile).performClick()
        val hub = shadowOf(home).nextStartedActivity
        assertEquals(TabFragment::class.java, hub.getSerializableExtra("fragment"))
        assertEquals("contenthub", hub.getStringExtra("payload"))
        assertTrue(hub.getStringExtra("url")!!.endsWith("contenthub.json"))

        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // Finds the settings entry by its title rather than by id, then calls the selection
        // handler directly.
        val settings = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == home.getString(R.string.settings) }
        home.onNavigationItemSelected(settings)
        assertEquals(SettingsFragment::class.java, shadowOf(home).nextStartedActivity.getSerializableExtra("fragment"))

        // Setting user_id and username makes the second home instance show the logged-in tiles.
        prefs.edit().putString("user_id", "7").putString("username", "anna").apply()
        val loggedIn = Robolectric.buildActivity(MainTilesActivity::class.java).setup().get()
        val loggedInTiles = loggedIn.findViewById<RecyclerView>(R.id.recyclerViewMainTiles).adapter!!
        assertEquals(13, loggedInTiles.itemCount)
        val holder = loggedInTiles.createViewHolder(tiles, loggedInTiles.getItemViewType(10)).also { loggedInTiles.bindViewHolder(it, 10) }
        assertEquals("Mein Profil", holder.itemView.findViewById<TextView>(R.id.textViewTile).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeShowsAOneLineLogoWholeSpacesTheTilesOnceBesideACachedConfigModelAndStopsLocationUpdatesWhenClosed() {
        splash()
        @Suppress("UNCHECKED_CAST")
        val theme = ObjectInputStream(app.openFileInput("apptheme.txt")).use { it.readObject() as HashMap<String, Any> }
        @Suppress("UNCHECKED_CAST")
        ((theme["Components"] as MutableMap<String, Any>)["NavigationBar"] as MutableMap<String, Any>)["LogoImageName"] = "divider"
        ObjectOutputStream(app.openFileOutput("apptheme.txt", 0)).use { it.writeObject(theme) }
        // With an empty JSON object as the cached appConfigModel, the tiles are expected to carry
        // exactly one item decoration.
        prefs.edit().putString("appConfigModel", "{}").apply()
        // Granting fine location lets the home register one location listener, which destroy is
        // then expected to remove.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = Robolectric.buildActivity(MainTilesActivity::class.java).setup()
        val line = (ResourcesCompat.getDrawable(app.resources, R.drawable.divider, null) as BitmapDrawable).bitmap
        val logo = (home.get().findViewById<CustomToolbarComplex>(R.id.toolbarCustomComplex).imageViewLogo.drawable as BitmapDrawable).bitmap
        // Comparing width and height as a pair checks in one assertion that the logo has the
        // divider bitmap's exact size.
        assertEquals(line.width to line.height, logo.width to logo.height)
        assertEquals(1, home.get().findViewById<RecyclerView>(R.id.recyclerViewMainTiles).itemDecorationCount)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        assertEquals(1, locations.locationUpdateListeners.size)
        home.destroy()
        assertEquals(0, locations.locationUpdateListeners.size)
    }
}
