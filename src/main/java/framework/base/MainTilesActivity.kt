package framework.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson

import framework.base.adapter.TilesAdapter
import framework.base.constant.App
import framework.base.constant.AppConfig
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.dialog.InputDialog
import framework.base.dialog.ListDialog
import framework.base.fragment.CalendarFragment
import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.LoginFragment
import framework.base.fragment.MapViewByLocationFragment
import framework.base.fragment.NotificationFragment
import framework.base.fragment.PhotoStreamFragment
import framework.base.fragment.QRScanFragment
import framework.base.fragment.QRScanListFragment
import framework.base.fragment.ReminderFragment
import framework.base.fragment.SettingsFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.TabLegalFragment
import framework.base.fragment.TabPhotoStreamFragment
import framework.base.fragment.TermsViewFragment
import framework.base.fragment.VotingFragment
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.GridSpacingItemDecoration
import framework.base.view.CustomToolbarComplex
import framework.chat.ChatHelper
import framework.chat.UserFragment
import framework.custom.CustomFragmentInteractionListener
import framework.helper.Attributes
import framework.helper.PermissionHelper
import framework.helper.cleanPackageName
import framework.helper.dpToPx
import framework.helper.getCleanImageName
import framework.helper.getResId
import framework.helper.isStreamInLocationFence
import framework.helper.isStreamInTimeFence
import framework.helper.toast
import framework.helper.model.appconfig.AppConfigModel
import framework.helper.model.appconfig.Configuration

import io.reactivex.disposables.Disposable

import java.io.ObjectInputStream
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_main_tiles.*

/**
 * Basis Activity, Einstiegspunkt der App.
 *
 * Zeigt die Tiles und das Seitenmenü an.
 */
class MainTilesActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, FragmentInteractionListener, CustomFragmentInteractionListener, LocationHelper.Listener, View.OnClickListener, CustomToolbarComplex.OnToolbarItemClickListener {

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    private var mToggle: ActionBarDrawerToggle? = null
    // Backing list of the tiles shown in the grid; the same instance is handed to TilesAdapter, so
    // fillTileList clears and refills it in place and then notifies the adapter instead of
    // creating a new one.
    private var mConfigurationList = mutableListOf<Configuration>()
    // Main-thread handler that runs the chat polling runnable; delay is its period in
    // milliseconds, so 15000 means one chat request every 15 seconds while the screen is resumed.
    var h = Handler()
    var delay = 15000
    // Assigned only in onResume for chat-enabled packages, which is why onPause checks
    // isInitialized before removing its callbacks.
    lateinit var runnable: Runnable
    // Replaced by a new instance on every loadChatContent call; onDestroy destroys whichever
    // instance was created last, if any.
    lateinit var mApiChat: ApiChat
    private var locationManager: LocationManager? = null
    var slantView = true
    var disposable: Disposable? = null
    // Configuration map deserialized in onCreate; every tile and menu builder reads from it, so
    // none of them may run before the first run block in onCreate has assigned it.
    private lateinit var mMap: Map<String, Any>
    // Parsed from the JSON string stored under "appConfigModel"; stays null when that preference
    // is absent.
    private var appConfigModel: AppConfigModel? = null
    // Time of the last counted tap on the right toolbar button (0 means no tap sequence running);
    // counter is the number of taps in the current sequence.
    var timeLastHit = 0L
    var counter = 0
    // Each service is built with ApiService.create for its base URL only on first access, then
    // reused for the lifetime of the activity.
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }
    val apiServiceChat: ApiService by lazy { ApiService.create(Constant.BASE_CHAT_V2) }
    val downloadService: ApiService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val customService: ApiService by lazy { ApiService.createApiService() }

    // stores every location update in the preferences
    private val locationListener: LocationListener = object : LocationListener {
        // Every location update overwrites both coordinates as decimal strings, so readers of
        // these preferences always get the most recent fix from any source that writes them.
        override fun onLocationChanged(location: Location) {
            val preference = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            preference.edit().putString("latitude", location.latitude.toString()).apply()
            preference.edit().putString("longitude", location.longitude.toString()).apply()
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

    /**
     * Reagiert auf Klicks in der Toolbar.
     */
    override fun onItemClick(type: Int) {
        // The left toolbar item toggles the side drawer: it closes it when open and opens it
        // otherwise.
        if (type == CustomToolbarComplex.LEFT) {
            if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                drawer_layout.closeDrawer(Gravity.LEFT)
            } else {
                drawer_layout.openDrawer(Gravity.LEFT)
            }
        } else if (cleanPackageName(packageName) == App.BUDENZAUBER_EMSLAND || cleanPackageName(packageName) == App.AOK_TRADITIONSMASTERS) {
            // Maximum gap in milliseconds between two taps that still counts as part of the same
            // tap sequence.
            val longClickTime = 1000L
            val interval = System.currentTimeMillis()

            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val backStageActive = preferences.getBoolean("hidden_camera_active", false)
            // if back stage active, then hide camera after pushing again
            if (backStageActive) {
                // When backstage mode is already on, every tap offers to turn it off; the left
                // button leaves it unchanged, any other result clears the flag and swaps the
                // toolbar icon back. Tap counting below still runs afterwards.
                val dialog = DecisionDialog(this) { resultCode ->
                    when (resultCode) {
                        DecisionDialog.LEFT -> {
                        }
                        else -> {
                            preferences.edit().putBoolean("hidden_camera_active", false).apply()
                            toast(this, "Backstage Kamera deaktiviert")
                            setBackstageImage()
                        }
                    }
                }
                dialog.generate().setButtonRightName("Ok").setButtonLeftName("Abbrechen").setTitle("Achtung").setMessage("Backstage Kamera wieder deaktivieren").show()
            }

            // first click
            if (timeLastHit == 0L) {
                timeLastHit = interval
                counter++
                // too slow since the last click, start over
            } else if (interval - timeLastHit > longClickTime) {
                counter = 0
                timeLastHit = 0L
                // further clicks to increase counter
            } else {
                timeLastHit = interval
                counter++
            }
            // after 5 clicks, open dialog to put password
            if (counter > 4) {
                // Compares the entered text with a fixed passcode; a match turns backstage mode on
                // and updates the icon, anything else only shows an error toast. The left button
                // does nothing.
                val dialog = InputDialog(this) { resultCode, content ->
                    when (resultCode) {
                        InputDialog.LEFT -> {
                        }
                        else -> {
                            if (content == "7777") {
                                preferences.edit().putBoolean("hidden_camera_active", true).apply()
                                toast(this, "Backstage Kamera aktiviert")
                                setBackstageImage()
                            } else {
                                toast(this, "falsches Passwort")
                            }
                        }
                    }
                }
                dialog.generate().setTitle("Gib das Passwort ein!").setButtonLeftName(getString(R.string.cancel)).setButtonRightName(getString(R.string.ok)).show()
                // The tap sequence is reset as soon as the dialog is shown, whatever the user
                // enters, so another five quick taps are needed to open it again.
                counter = 0
                timeLastHit = 0L
            }
        } else {
            // Reloads the app configuration and, if the container R.id.fragment currently holds a
            // map fragment, asks it to fetch its locations again; with no fragment there the safe
            // call skips the request.
            ConfigChain(this).load(ConfigChain.APPCONFIG)
            val mapFragment = supportFragmentManager.findFragmentById(R.id.fragment) as MapViewByLocationFragment?

            mapFragment?.getLocations()
        }
    }

    // Shows the toolbar icon matching the backstage flag, looking up the drawable by name in the
    // app's own package; returns at once for every other package. Called from onCreate, onResume
    // and after each toggle so the icon tracks the preference.
    private fun setBackstageImage() {
        if (cleanPackageName(packageName) != App.BUDENZAUBER_EMSLAND && cleanPackageName(packageName) != App.AOK_TRADITIONSMASTERS) return
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val backStageActive = preferences.getBoolean("hidden_camera_active", false)
        if (backStageActive) {
            val id = resources.getIdentifier("topbanner_active", "drawable", packageName)
            val drawable = ResourcesCompat.getDrawable(resources, id, null)
            toolbarCustomComplex.imageButtonRight.setImageDrawable(drawable)
        } else {
            val id = resources.getIdentifier("topbanner_inactive", "drawable", packageName)
            val drawable = ResourcesCompat.getDrawable(resources, id, null)
            toolbarCustomComplex.imageButtonRight.setImageDrawable(drawable)
        }
    }

    /**
     * Speichert Koordinaten in den Preferences.
     */
    override fun onLocationFound(location: Location?) {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        preference.edit().putString("latitude", location!!.latitude.toString()).apply()
        preference.edit().putString("longitude", location.longitude.toString()).apply()
    }

    /**
     * Speichert 0.0 in den Preferences für die Koordinaten.
     */
    override fun onLocationNotFound() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        preference.edit().putString("latitude", "0.0").apply()
        preference.edit().putString("longitude", "0.0").apply()
    }

    /**
     * Zeigt die übergebene Klasse als Toast an.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        toast(this, javaClass.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tiles)

        // Only these two packages show the right toolbar button and register this activity as the
        // toolbar click listener in onCreate; setBackstageImage then sets the initial icon.
        if (cleanPackageName(packageName) == App.BUDENZAUBER_EMSLAND) {
            toolbarCustomComplex.imageButtonRight.visibility = View.VISIBLE
            toolbarCustomComplex.setOnToolbarItemClickListener(this)
            setBackstageImage()
        } else if (cleanPackageName(packageName) == App.AOK_TRADITIONSMASTERS) {
            toolbarCustomComplex.imageButtonRight.visibility = View.VISIBLE
            toolbarCustomComplex.setOnToolbarItemClickListener(this)
            setBackstageImage()
        }

        // Location updates are requested only when both permission checks pass; the network
        // provider with zero minimum time and distance delivers every update it produces to
        // locationListener.
        if (PermissionHelper(this).hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && PermissionHelper(this).checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            locationManager?.let {
                try {
                    it.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.toFloat(), locationListener)
                } catch (e: SecurityException) {
                    Log.d("myTag", "Security Exception, no location available")

                    val preference = PreferenceManager.getDefaultSharedPreferences(this)
                    preference.edit().putString("latitude", "0.0").apply()
                    preference.edit().putString("longitude", "0.0").apply()
                }
            }
        }

        // Reads the configuration map serialized with Java object serialization from the private
        // file "map_any.txt" and casts it to a map of strings to nested maps, lists and strings.
        // openFileInput throws FileNotFoundException when the file is absent, and nothing here
        // catches it, so the file has to be written before this activity starts.
        this.run {
            val now1 = System.currentTimeMillis()

            val fis = openFileInput("map_any.txt")
            val ois = ObjectInputStream(fis)
            val obj = ois.readObject()
            mMap = obj as Map<String, Any>
            ois.close()
            Log.d("CONFIG_LOG", "Time to load and parse as Map<String, Any> from Storage: ${System.currentTimeMillis() - now1}")

            // SideMenu.Enabled is stored as a string; String.toBoolean yields true only for "true"
            // in any case, so any other value locks the drawer closed and leaves the navigation
            // listener unset.
            val sideMenu: Map<String, Any> = mMap["SideMenu"] as Map<String, Any>
            val enabled: String = sideMenu["Enabled"] as String
            if (enabled.toBoolean()) {
                nav_view.setNavigationItemSelectedListener(this)
            } else {
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).setMargins(0, 0, 0, 0)
            }
        }

        // Theme colors and the header image are applied before the tiles are built.
        applyTheme()

        // Restores the cached configuration model from its JSON string, logging how long the read
        // and parse took.
        this.run {
            val now1 = System.currentTimeMillis()

            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val json = prefs.getString("appConfigModel", null)

            if (json != null) {
                appConfigModel = Gson().fromJson(json, AppConfigModel::class.java)
            }
            Log.d("CONFIG_LOG", "Time to load and parse as object from pref: ${System.currentTimeMillis() - now1}")
        }

        // When both the config model and mMap are present, the tiles and navigation are set up
        // twice; setupTilesList replaces its item decoration, so the spacing stays single.
        if (appConfigModel != null) {
            setupTilesList()
            setupNavigationEntries()
        }

        // Builds the tiles and the drawer whenever the loaded map has at least one entry.
        if (mMap.isNotEmpty()) {
            setupTilesList()
            setupNavigationEntries()
        }

        // The floating button is always hidden; the camera card starts hidden and is shown only
        // when the condition below holds.
        fab.visibility = View.GONE

        cardViewCamera.visibility = View.GONE

        // Reads three values from the app configuration: the camera visibility mode, the camera
        // Enabled flag (kept as passCodeProtection) and whether the main view opens the QR scanner
        // from the camera button.
        val configChain = ConfigChain(this).load(ConfigChain.APPCONFIG)
        val visibility = configChain.reset().getMap(AppConfig.CAMERA).getString(AppConfig.VISIBILITY).mString
        val passCodeProtection = configChain.reset().getMap(AppConfig.CAMERA).getBoolean(AppConfig.ENABLED, false).mBoolean
        val cameraEnabledForQR = configChain.reset().getMap(AppConfig.MAINVIEW).getBoolean(AppConfig.OPENQRCODECAMERAWITHBUTTON, false).mBoolean

        // The card is shown when the QR flag is set, or when the camera Enabled flag is set and
        // visibility is empty, "TRUE", or "IsLoggedIn" with a non-empty username. Example:
        // visibility "IsLoggedIn", username "", Enabled true and QR false keeps the card hidden.
        if (((visibility.equals("IsLoggedIn", true) && PreferenceManager.getDefaultSharedPreferences(this).getString("username", "")?.length ?: 0 > 0 && passCodeProtection) || (visibility.isEmpty() && passCodeProtection) || (visibility.equals("TRUE", true) && passCodeProtection) || cameraEnabledForQR)) {
            // The card uses the themed camera image when one is configured and otherwise keeps the
            // image from the layout.
            val cameraButtonImage = ConfigChain(this).load(ConfigChain.APPTHEME).reset().getMap(AppTheme.THEME_ASSETS).getDrawable(AppTheme.CAMERA_BUTTON_IMAGE).mDrawable
            if (cameraButtonImage != null) imageViewCamera.setImageDrawable(cameraButtonImage)
            cardViewCamera.visibility = View.VISIBLE
            // The QR flag takes priority: with it set, the button always opens the scanner and
            // never the photo upload path.
            cardViewCamera.setOnClickListener {

                // open Camera to scan QR-Codes
                if (cameraEnabledForQR) {
                    startActivity(Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", QRScanFragment::class.java))

                    // open regular Camera, for the Photomodule
                } else {
                    checkCamera()
                }
            }
        }
    }

    // Decides whether a photo may be taken and which stream it goes to. Without the
    // "fotostream_content" preference it only shows the camera-disabled toast. Otherwise it skips
    // streams of type OFFICIAL (any case) and takes the first stream that passes both the time
    // fence and the location fence, where the location check uses Camera.UploadSearchRadius parsed
    // from a string to a float.
    private fun checkCamera() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        val fotostream = preference.getString("fotostream_content", null)
        if (fotostream != null) {
            val mapper = Gson()
            val photoStream = mapper.fromJson(fotostream, Model.PhotoStream::class.java)
            // check all photo streams: if we are in the time fence and location fence
            // store the image stream id and name and proceed to take a picture
            val camera: Map<String, Any> = mMap["Camera"] as Map<String, Any>
            val uploadSearchRadius = (camera["UploadSearchRadius"] as String).toFloat()

            var photoEnabled = false
            for (stream in photoStream!!.allAvailableStreams) {
                if (stream.streamType.equals("OFFICIAL", true)) continue
                if (isStreamInTimeFence(stream) && isStreamInLocationFence(stream, this, uploadSearchRadius)) {
                    // The chosen stream ID and name are stored in preferences, where the camera
                    // flow can read them; the loop stops at the first match, so list order decides
                    // between overlapping streams.
                    preference.edit().putString("image_stream_id", stream.streamId).apply()
                    preference.edit().putString("image_stream_name", stream.streamName).apply()
                    photoEnabled = true
                    break
                }
            }

            // check whether hidden camera is active
            val backStageActive = preference.getBoolean("hidden_camera_active", false)
            if (backStageActive) {
                // set the backstage stream id
                var id = ""

                if (cleanPackageName(packageName) == App.BUDENZAUBER_EMSLAND) {
                    id = "B288344C-B4C5-4F5C-85E3-704C560633E7"
                }
                if (cleanPackageName(packageName) == App.AOK_TRADITIONSMASTERS) {
                    id = "61D70F46-29C1-4B75-B1DD-E2F098E4AB5D"
                }
                preference.edit().putString("image_stream_id", id).apply()
                preference.edit().putString("image_stream_name", "test").apply()
                photoEnabled = true
            }

            // Missing keys or values of the wrong type in Camera.LoginRestricted are swallowed and
            // leave the restriction off, so the camera then needs no login.
            var cameraLoginRestricted = false
            try {
                val camera: Map<String, Any> = mMap["Camera"] as Map<String, Any>
                cameraLoginRestricted = (camera["LoginRestricted"] as String).toBoolean()
            } catch (e: Exception) {
            }

            // A user counts as logged in when the "username" preference is non-empty; without the
            // restriction the check is treated as passed.
            var isUserLoggedIn = false
            if (cameraLoginRestricted) {
                // check if logged in
                isUserLoggedIn = preference.getString("username", "")?.let {
                    it.isNotEmpty()
                } == true
            } else {
                isUserLoggedIn = true
            }


            // Outcomes: no matching stream gives the camera-disabled toast, a matching stream
            // without a login gives a login hint toast, and only both together open the camera.
            if (photoEnabled) {
                if (isUserLoggedIn) {
                    dispatchTakePictureIntent()
                } else {
                    toast(this, "Bitte loggen Sie sich ein, um die Kamera verwenden zu können.")

                }
            } else {
                toast(this, getString(R.string.camera_disabled))
            }
        } else {
            toast(this, getString(R.string.camera_disabled))
        }
    }

    // Opens CameraActivity in CAMERA mode directly, or, when Camera.CanUploadPhotosFromDevice is
    // enabled, first offers a list dialog whose "camera" and "photo" tags choose between CAMERA
    // and PICKER mode; cancelling starts nothing.
    private fun dispatchTakePictureIntent() {
        val config = ConfigChain(this).load(ConfigChain.APPCONFIG)
        val localPhotoAccessEnabled = config.reset().getMap(AppConfig.CAMERA).getBoolean(AppConfig.CANUPLOADPHOTOSFROMDEVICE, false).mBoolean
        // ask the user if he wants to upload a photo from his own gallery
        if (localPhotoAccessEnabled) {

            val listDialog = ListDialog(this) { tag ->
                when (tag) {
                    "camera" -> {
                        startActivity(
                                Intent(this, CameraActivity::class.java).putExtra("type", CameraActivity.CAMERA)
                        )
                    }
                    "photo" -> {
                        startActivity(
                                Intent(this, CameraActivity::class.java).putExtra("type", CameraActivity.PICKER)
                        )
                    }
                }
            }

            listDialog.generate().setTitle("Bitte Aktion Auswählen:").addButton("camera", R.string.camera).addButton("photo", R.string.gallery).addCancelButton().show()


        } else {
            startActivity(
                    Intent(this, CameraActivity::class.java).putExtra("type", CameraActivity.CAMERA)
            )
        }
    }


    /**
     * Aktualisiert die Liste der Tiles und startet bei Apps mit Chat das regelmäßige Laden der Chat-Inhalte.
     */
    override fun onResume() {
        super.onResume()
        setBackstageImage()
        // Rebuilds the tile list on every resume so that login-dependent tile visibility reflects
        // logins and logouts made on other screens.
        fillTileList()

        // For this package the whole grid and drawer are rebuilt on each resume as well, picking
        // up configuration changes made while the activity was paused.
        if (packageName.contains("com.example.tilesapp")) {
            if (mMap.isNotEmpty()) {
                setupTilesList()
                setupNavigationEntries()
            }
        }
        // start chat polling for apps with chat
        if (packageName.contains(App.TAKEAWAY, true) || packageName.contains(App.TAKEAWAYSUMMER, true) || packageName.contains(App.ESB_EVENTS, true) || packageName.contains(App.KNOW_HOW_BOERSE, true)) {
            // The runnable reschedules itself after each load, so the first request runs right
            // away through h.post and later ones follow every delay milliseconds until onPause
            // removes the callback. Each resume creates a new runnable, and onPause removes the
            // current one.
            runnable = Runnable {
                loadChatContent()
                h.postDelayed(runnable, delay.toLong())
            }
            h.post(runnable)
        }
    }

    // Stops chat polling while the screen is not visible; the check is needed because runnable is
    // never assigned for packages without chat.
    override fun onPause() {
        if (::runnable.isInitialized) {
            h.removeCallbacks(runnable)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Destroys the most recent chat client, if one was created, and stops location updates
        // with the same listener instance that was registered in onCreate.
        if (::mApiChat.isInitialized) {
            mApiChat.destroy()
        }
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    // Applies the theme: an optional header image scaled to the view width, background colors for
    // the drawer header and root layout, and system bar colors chosen by brightness.
    private fun applyTheme() {

        val configChain = ConfigChain(this).load(ConfigChain.APPTHEME)

        imageViewHeader.visibility = View.GONE
        val headerImage = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getDrawable(AppTheme.HEADERIMAGE).mDrawable

        if (headerImage != null) {

            imageViewHeader.visibility = View.VISIBLE
            // Sizing runs in post so the view has been laid out and has a width. Height keeps the
            // image's aspect ratio: an 800x400 image in a 1080 px wide view gets height 1080 * 400
            // / 800 = 540.
            imageViewHeader.post {

                val width = imageViewHeader.width
                val height = (headerImage.intrinsicHeight.toFloat() / headerImage.intrinsicWidth.toFloat()) * width.toFloat()
                imageViewHeader.layoutParams = ConstraintLayout.LayoutParams(width, height.toInt())
                imageViewHeader.setImageDrawable(headerImage)
            }
        }

        val colorDbs = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)
        val colorBackgroundCurrentTheme = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.BACKGROUNDCOLOR)

        val header1 = nav_view.getHeaderView(0)
        setBackgroundColor(header1, colorDbs)
        setBackgroundColor(coordinatorLayoutRoot, colorBackgroundCurrentTheme)


        val colorNavigationbar = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.BACKGROUNDCOLOR)


        // Below API 26, which introduced light navigation bar icons, a dark color is chosen: the
        // tab bar color if it is dark, otherwise the navigation bar color if that is dark,
        // otherwise black. From API 26 on, the tab bar color is used as is.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // check which color is light and use colors hierarchically to border color
            if (!isLight(colorNavigationbar)) {
                setNavigationBarBackgroundColor(window, colorNavigationbar)
            } else if (!isLight(colorDbs)) {
                setNavigationBarBackgroundColor(window, colorDbs)
            } else {
                setNavigationBarBackgroundColor(window, Color.BLACK)
            }
        } else {
            setNavigationBarBackgroundColor(window, colorNavigationbar)
        }

        // The light navigation bar flag is always derived from the tab bar color, even when a
        // different color was chosen above.
        setLightNavigationBar(window, isLight(colorNavigationbar))

        // Same rule for the status bar at API 23, the level that introduced light status bar
        // icons, but with the navigation bar color tried first and the tab bar color second.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // check which color is light and use colors hierarchically to border color
            if (!isLight(colorDbs)) {
                setStatusBarBackgroundColor(window, colorDbs)
            } else if (!isLight(colorNavigationbar)) {
                setStatusBarBackgroundColor(window, colorNavigationbar)
            } else {
                setStatusBarBackgroundColor(window, Color.BLACK)
            }
        } else {
            setStatusBarBackgroundColor(window, colorDbs)
        }

        setLightStatusBar(window, isLight(colorDbs))

    }

    // Builds the tile grid: collects tab bar and tile colors, border and corner settings into an
    // Attributes object, refreshes mConfigurationList, sets padding and column count, and installs
    // a new TilesAdapter whose click handler routes each tile by its view type.
    private fun setupTilesList() {
        val configChain = ConfigChain(this).load(ConfigChain.APPTHEME)
        val unselectedColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.UNSELECTEDITEMCOLOR)
        val selectedColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.SELECTEDITEMCOLOR)

        val backgroundColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.BACKGROUNDCOLOR)
        val colorList = Attributes()
        colorList.itemSelected = selectedColor
        colorList.textColor = selectedColor
        colorList.backgroundColor = backgroundColor

        // Called before the adapter is created, so the list is already filled when the new adapter
        // first binds; its notify step is skipped while no adapter is attached yet.
        fillTileList()

        // Tile image tinting defaults to on when MainView.TintTilesImages is missing from the app
        // configuration.
        val colorizeEnabled = ConfigChain(this).load(ConfigChain.APPCONFIG).reset().getMap("MainView").getBoolean("TintTilesImages", true).mBoolean
        val spacing = dpToPx(configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getInt(AppTheme.SPACING))

        val colorActiveTint = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getColor(AppTheme.ACTIVETINTCOLOR)
        val colorActiveBackground = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getColor(AppTheme.ACTIVEBACKGROUNDCOLOR)
        val colorDisabledTint = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getColor(AppTheme.DISABLEDTINTCOLOR)
        val colorDisabledBackground = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getColor(AppTheme.DISABLEDBACKGROUNDCOLOR)

        colorList.colorize = colorizeEnabled
        colorList.activeTintColor = colorActiveTint
        colorList.disabledTintColor = colorDisabledTint
        colorList.activeBackgroundColor = colorActiveBackground
        colorList.disabledBackgroundColor = colorDisabledBackground

        val colorBorder = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getColor(AppTheme.BORDERCOLOR)
        val widthBorder = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getInt(AppTheme.BORDERWIDTH)
        val radiusBorder = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.MAINVIEW).getMap(AppTheme.TILES).getMap(AppTheme.TILE).getInt(AppTheme.CORNERRADIUS)

        colorList.borderColor = colorBorder
        colorList.borderWidth = widthBorder
        colorList.cornerRadius = radiusBorder

        // Two columns unless the map has a MainView section, in which case TilesPerRow is parsed
        // from a string; a non-numeric value makes Integer.parseInt throw.
        var tilesPerRow = 2
        if (mMap.containsKey("MainView")) {
            val mainView: Map<String, Any> = mMap["MainView"] as Map<String, Any>
            tilesPerRow = Integer.parseInt(mainView["TilesPerRow"] as String)
        }

        // With slantView set, children may draw outside the padding and the content gets an extra
        // 56 dp top padding; otherwise only the spacing padding around the grid remains.
        if (slantView) {
            // set clip of the children
            recyclerViewMainTiles.clipToPadding = false
            recyclerViewMainTiles.clipChildren = false
            recyclerViewMainTiles.setPadding(spacing, spacing, spacing, spacing)
            layoutContentMainTiles.setPadding(0, dpToPx(56), 0, 0)
        } else {
            recyclerViewMainTiles.setPadding(spacing, spacing, spacing, spacing)
            layoutContentMainTiles.setPadding(0, 0, 0, 0)
        }

        // The previous call's decoration is removed first, so calling this method again does not
        // add to the spacing.
        if (recyclerViewMainTiles.itemDecorationCount > 0) recyclerViewMainTiles.removeItemDecorationAt(0)
        recyclerViewMainTiles.addItemDecoration(GridSpacingItemDecoration(tilesPerRow, spacing, false))
        // The same column count drives both the spacing decoration and the grid layout, so the
        // spacing lines up with the columns.
        recyclerViewMainTiles.layoutManager = GridLayoutManager(this, tilesPerRow)

        // View types are compared in lower case on both sides, so "WebView" and "webview" route
        // the same way; each branch opens DetailActivity with a fragment class and a title, or
        // another activity.
        recyclerViewMainTiles.adapter = TilesAdapter(mConfigurationList, colorList) { configuration, position ->
            when (configuration.viewType.toLowerCase()) {
                "ContentHub".toLowerCase() -> {
                    // open the e-learning app directly if it is installed
                    val payload = configuration.payload.toLowerCase()
                    // For the ELEARNING payload in the TAKEAWAY package, an installed external app
                    // is launched directly and the handler returns; if that app is missing, the
                    // tile falls through to the normal content view.
                    if (payload == "ELEARNING".toLowerCase()) {
                        if (cleanPackageName(packageName) == App.TAKEAWAY) {
                            val intent = packageManager.getLaunchIntentForPackage("com.talentlms.android")
                            if (intent != null) {
                                startActivity(intent)
                                return@TilesAdapter
                            }
                        }
                    }
                    // Looks up the URL for the tile's payload in RemoteContent; when several
                    // entries share the key the last one wins, and with no match the URL stays
                    // empty.
                    val remoteContent = mMap["RemoteContent"] as ArrayList<Map<String, Any>>
                    var url = ""
                    for (remoteEntry in remoteContent) {
                        val key = remoteEntry["Key"] as String
                        if (key == configuration.payload) {
                            url = remoteEntry["Url"] as String
                        }
                    }
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "")
                            .putExtra("fragment", TabFragment::class.java).putExtra("title", configuration.iconText).putExtra("payload", configuration.payload).putExtra("url", url)

                    startActivity(intent)
                }
                "StreamsList".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", PhotoStreamFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "Settings".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", SettingsFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "Notifications".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", NotificationFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "Login".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", LoginFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "CalendarList".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", CalendarFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "MyProfile".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", UserFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "ReminderList".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", ReminderFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "StreamsListTabbed".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", TabPhotoStreamFragment::class.java).putExtra("title", configuration.iconText)
                    startActivity(intent)
                }
                "LegalDocs".toLowerCase() -> {
                    // These three view types open their fragment with an empty title.
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", TabLegalFragment::class.java).putExtra("title", "")
                    startActivity(intent)
                }

                "VotingsList".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", VotingFragment::class.java).putExtra("title", "")
                    startActivity(intent)
                }

                "QRCodeScannerList".toLowerCase() -> {
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", QRScanListFragment::class.java).putExtra("title", "")
                    startActivity(intent)
                }

                "WebView".toLowerCase() -> {
                    // Fills the {userId} placeholder, matched in any case, with the stored user
                    // ID, or with an empty string when none is stored. Example: payload
                    // "page?u={USERID}" with ID "42" becomes "page?u=42".
                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                    val id = preferences.getString("user_id", "")
                    var payload = configuration.payload
                    if (payload.contains("{userId}", true)) {
                        payload = payload.replace("{userId}", id ?: "", true)
                    }

                    intent = Intent(this, DetailActivity::class.java).putExtra("data", payload).putExtra("fragment", WebViewFragment::class.java).putExtra("title", "")
                    startActivity(intent)
                }
                "OwnMedia".toLowerCase(), "DisplayOwnMomentsList".toLowerCase() -> {
                    intent = Intent(this, MyPhotoActivity::class.java)
                    startActivity(intent)
                }
                else -> {
                    // Any view type not listed above opens an error fragment instead of failing.
                    intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", FragmentNotFoundErrorFragment::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Füllt die Liste der Tiles.
     */
    private fun fillTileList() {
        mConfigurationList.clear()
        var mainViewKey = "MainView"
        if (!mMap.containsKey(mainViewKey)) {
            mainViewKey = "MainViewTabBar"
        }
        val mainView: Map<String, Any> = mMap[mainViewKey] as Map<String, Any>
        val tiles: ArrayList<Map<String, Any>> = mainView["Configuration"] as ArrayList<Map<String, Any>>

        for (tile in tiles) {
            val cfg = Configuration()
            cfg.iconImage = tile["IconImage"] as String
            val cleanImageName = cfg.iconImage.getCleanImageName()
            var imageId = resources.getIdentifier(cleanImageName, "drawable", packageName)
            if (imageId == 0) {
                imageId = R.drawable.ic_block_24dp
            }
            cfg.iconId = imageId
            cfg.iconText = tile["IconText"] as String
            // Payload and Visibility are optional keys; when absent, the defaults of Configuration
            // are kept. IconImage, IconText and ViewType are required strings and are cast
            // directly.
            if (tile["Payload"] != null) {
                cfg.payload = tile["Payload"] as String
            }
            if (tile["Visibility"] != null) {
                cfg.visibility = tile["Visibility"] as String
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val id = preferences.getString("user_id", "")
                // Check if the user must be logged in.
                if (cfg.visibility.equals("IsLoggedIn", true)) {
                    if (id?.length ?: 0 == 0) {
                        continue
                    }
                }
                if (cfg.visibility.equals("IsLoggedOut", true)) {
                    if (id?.length ?: 0 > 0) {
                        continue
                    }
                }
            }
            cfg.viewType = tile["ViewType"] as String
            mConfigurationList.add(cfg)
        }

        // Only existing adapters are notified; on the first call from setupTilesList the adapter
        // is not attached yet and is created right afterwards.
        val adapter = recyclerViewMainTiles.adapter
        if (adapter != null) adapter.notifyDataSetChanged()
    }

    /**
     * Setzt die Navigationseinträge fest.
     */
    private fun setupNavigationEntries() {
        nav_view.menu.clear()
        addNavigationMainEntries()
        addNavigationSettingEntries()
        addNavigationInfoEntries()
    }

    /**
     * Fügt Einträge für die allgemeine Einstellungen in die Navigation ein.
     */
    private fun addNavigationSettingEntries() {
        val sideMenu: Map<String, Any> = mMap["SideMenu"] as Map<String, Any>
        val displayNotificationsList: String = sideMenu["DisplayNotificationsList"] as String
        if (displayNotificationsList.toBoolean()) {
            val menuItem = nav_view.menu.add(R.id.nav_group_settings, 0, 0, R.string.notifications)
            menuItem.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("title", resources.getString(R.string.notifications)).putExtra("fragment", NotificationFragment::class.java)
        }

        val displayLoginView: String = sideMenu["DisplayLoginView"] as String
        if (displayLoginView.toBoolean()) {
            val menuItem = nav_view.menu.add(R.id.nav_group_settings, 0, 0, R.string.login)
            menuItem.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("title", resources.getString(R.string.login)).putExtra("fragment", LoginFragment::class.java)
        }

        val displayOwnMomentsList: String = sideMenu["DisplayOwnMomentsList"] as String
        if (displayOwnMomentsList.toBoolean()) {
            val menuItem = nav_view.menu.add(R.id.nav_group_settings, 1, 0, R.string.own_moments)
            menuItem.intent = Intent(this, MyPhotoActivity::class.java)
        }

        nav_view.menu.add(R.id.nav_group_settings, 2, 0, R.string.settings).intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("title", resources.getString(R.string.settings)).putExtra("fragment", SettingsFragment::class.java)
    }

    /**
     * Fügt Einträge für Menüs aus der Core App in die Navigation ein.
     */
    private fun addNavigationMainEntries() {

        val sideMenu: Map<String, Any> = mMap["SideMenu"] as Map<String, Any>

        if (sideMenu.containsKey("Views")) {
            val views = sideMenu["Views"] as ArrayList<Map<String, Any>>
            var i = 0

            for (view in views) {
                // The login view appears only when DisplayLoginView is also "true".
                if ((view["ViewType"] as String == "LoginView")) {
                    val displayLoginView: String = sideMenu["DisplayLoginView"] as String
                    if (displayLoginView.toBoolean()) {
                        val menuItem = nav_view.menu.add(R.id.nav_group_main, i, 0, view["Title"] as String)
                        menuItem.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", LoginFragment::class.java).putExtra("title", view["Title"] as String)
                    }
                } else if ((view["ViewType"] as String == "QRCodeScannerList")) {
                    // The QR scanner list appears only when the stored "user_group" string
                    // contains "QRCodeCamera"; a missing preference yields an empty string and
                    // hides it.
                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                    val userGroups = preferences.getString("user_group", "")
                    if (userGroups?.contains("QRCodeCamera") == true) {
                        val menuItem = nav_view.menu.add(R.id.nav_group_main, i, 0, view["Title"] as String)
                        menuItem.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", QRScanListFragment::class.java)
                    }
                } else if ((view["ViewType"] as String == "RecommendAppDialog")) {
                    // Builds a share chooser whose text is the view's payload followed by the
                    // Google Play and Apple links from AppStoreLink, each on its own line after a
                    // blank line.
                    val links = mMap["AppStoreLink"] as Map<String, Any>
                    val playStoreLink = links["GooglePlay"] as String
                    val iosLink = links["Apple"] as String

                    val text = "\n\nAndroid: $playStoreLink\n\niOS: $iosLink"
                    val title = view["Title"] as String
                    val message = view["Payload"] as String
                    val menuItem = nav_view.menu.add(R.id.nav_group_main, i, 0, title)

                    val shareIntent = Intent.createChooser(Intent()
                            .setAction(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_TEXT, "$message $text")
                            .setType("text/plain"), title)

                    menuItem.intent = shareIntent

                } else if ((view["ViewType"] as String == "ReminderList")) {
                    val menuItem = nav_view.menu.add(R.id.nav_group_main, i, 0, view["Title"] as String)
                    menuItem.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", ReminderFragment::class.java).putExtra("title", view["Title"] as String)
                } else {

                    // Any other view type is treated as remote content and resolved to a URL the
                    // same way as ContentHub tiles, with the last matching key winning and an
                    // empty URL when none matches.
                    val remoteContent = mMap["RemoteContent"] as ArrayList<Map<String, Any>>
                    var url = ""
                    for (remoteEntry in remoteContent) {
                        val key = remoteEntry["Key"] as String
                        if (key == view["Payload"] as String) {
                            url = remoteEntry["Url"] as String
                        }
                    }
                    val menuItem = nav_view.menu.add(R.id.nav_group_main, i, 0, view["Title"] as String)
                    menuItem.intent = Intent(this, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", TabFragment::class.java).putExtra("title", view["Title"] as String).putExtra("payload", view["Payload"] as String).putExtra("url", url)
                }
                i++
            }
        }
    }

    /**
     * Fügt Einträge für Info ein in die Navigation ein.
     */
    private fun addNavigationInfoEntries() {
        val sideMenu: Map<String, Any> = mMap["SideMenu"] as Map<String, Any>
        val displayCompactLegal: String = sideMenu["DisplayCompactLegalView"] as String
        val displaySeparatedLegal: String = sideMenu["DisplaySeperatedLegalViews"] as String

        if (displayCompactLegal.toBoolean() && !displaySeparatedLegal.toBoolean()) {
            nav_view.menu.add(R.id.nav_group_info, 0, 0, R.string.imprint)

        } else if (!displayCompactLegal.toBoolean()) {
            if (displaySeparatedLegal.toBoolean()) {

                // Each legal item passes the ID of a raw text resource, looked up by name through
                // getResId, in a bundle under "content" for TermsViewFragment to show.
                val bundle = Bundle()
                bundle.putInt("content", getResId("imprint_de_de", R.raw::class.java))
                nav_view.menu.add(R.id.nav_group_info, 0, 0, R.string.imprint).intent = Intent(this, DetailActivity::class.java)
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.imprint))
                        .putExtra("fragment", TermsViewFragment::class.java)

                val bundleTerms = Bundle()
                bundleTerms.putInt("content", getResId("terms_de_de", R.raw::class.java))
                nav_view.menu.add(R.id.nav_group_info, 1, 0, R.string.terms_of_use).intent = Intent(this, DetailActivity::class.java)
                        .putExtra("bundle", bundleTerms)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.terms_of_use))
                        .putExtra("fragment", TermsViewFragment::class.java)

                val bundlePrivacy = Bundle()
                bundlePrivacy.putInt("content", getResId("privacy_de_de", R.raw::class.java))
                nav_view.menu.add(R.id.nav_group_info, 2, 0, R.string.data_protection).intent = Intent(this, DetailActivity::class.java)
                        .putExtra("bundle", bundlePrivacy)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.data_protection))
                        .putExtra("fragment", TermsViewFragment::class.java)
            }
        }
    }

    /**
     * Das BackButton Verhalten der Mainactivity wird überschrieben.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Startet den Intent des gewählten Navigationseintrags und schließt das Menü.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.intent != null) startActivity(item.intent)
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Requests chat content from server
     */
    fun loadChatContent() {
        mApiChat = ApiChat(this) { status, message ->
            if (status == 200) {
                var index = 0

                for (i in mConfigurationList) {
                    if (i.payload.equals("NETWORKING", true)) {
                        break
                    }
                    index++
                }
                val chatHelper = ChatHelper()
                chatHelper.newMessageAvailable(this, message)
                if (index < mConfigurationList.size) {
                    mConfigurationList[index].new = chatHelper.newMessagesAvailable
                }
                recyclerViewMainTiles.adapter!!.notifyDataSetChanged()
            }
        }
        mApiChat.loadContent()
    }

    override fun onClick(v: View?) {
    }
}
