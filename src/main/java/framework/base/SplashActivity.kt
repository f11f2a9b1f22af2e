/*
 * Runs once at launch to prepare configuration and then hands over to IntroActivity. onCreate
 * builds the app configuration from the bundled appconfig resource and stores it. It also stores
 * every raw resource whose name contains "apptheme" under its own name, and saves realm and
 * language to the default shared preferences. Next it checks that the camera, location and storage
 * permissions match what the configuration enables, and stops with a toast and an exception at the
 * first mismatch. Only when all of them match does it start IntroActivity and finish itself.
 */
package framework.base

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.ConfigChecker
import framework.base.util.CustomException
import framework.helper.PermissionHelper
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Field

class SplashActivity : AppCompatActivity() {

    var disposable: Disposable? = null
    val downloadService by lazy { ApiService.remoteContent(Constant.BASE_DOWNLOAD)}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash theme is set before super.onCreate so that it applies before any view is
        // created.
        setTheme(R.style.SplashTheme)
        super.onCreate(savedInstanceState)

        window.setLightNavigationBar(false)
        window.setLightStatusBar(false)

        // Config holds the parsed properties used for realm and localization. ConfigChain stores
        // the same resource under APPCONFIG for the permission check.
        val config = Config(this, Config.STORAGE)
        config.generate(R.raw.appconfig)
        ConfigChain(this).generate(R.raw.appconfig).storeStorage(ConfigChain.APPCONFIG)

        for (resesFile in getRawFilesName()) {
            if (resesFile.name.contains("apptheme")) {
                // getIdentifier turns the reflected field name back into a raw resource id, and
                // the theme is then stored under that same name.
                val resId = resources.getIdentifier(resesFile.name, "raw", packageName)
                ConfigChain(this).generate( resId).storeStorage(resesFile.name)
            }
        }

        val color = ConfigChain(this).load(ConfigChain.APPTHEME)
                .getMap("Components")
                .getMap("LegalView")
                .getColor("BackgroundColor")

        // realm is required. Missing properties or a non-string value throws here and stops the
        // launch.
        val realm = config.properties!!.get("realm") as String
        var defaultCulture : String
        // Any failure while reading Localization.DefaultCulture, such as a missing map or a wrong
        // type, falls back to de-DE.
        try {
            val localization = config.properties!!.get("Localization") as Map<String, Any>
            defaultCulture = localization.get("DefaultCulture") as String
        } catch (e: Exception) {
            defaultCulture = "de-DE"
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
        prefs.edit().putString("realm", realm).apply()
        prefs.edit().putString("language", defaultCulture).apply()

        val allValuesAvailable = ConfigChecker(config.properties).allValuesAvailable()
        val sanity = checkPermissionSet(ConfigChain(this).load(ConfigChain.APPCONFIG))
        // An empty string means every check passed. Otherwise the first failing group is named,
        // and the exception ends startup before IntroActivity is launched.
        if (sanity.isNotEmpty()) {
            toast("Please check permission: $sanity")
            throw CustomException("Please check permission: $sanity")
        }

        startActivity(Intent(this, IntroActivity::class.java))
        // finish() removes the splash screen so that Back does not return to it.
        finish()
    }

    /**
     * Lists the fields of the generated R.raw class by reflection, one field per raw resource, and
     * logs each name.
     */
    fun getRawFilesName(): Array<Field> {
        val fields = R.raw::class.java.fields
        for (k in fields.indices)
            Log.i("Raw Asset: ", fields[k].name)
        return fields
    }



    private fun checkModified() {
        disposable = downloadService.remoteContentZipHead("tenant-sample", "content/2019-01/", "remotecontent.txt")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }) { error -> error.printStackTrace() }
    }

    private fun loadRemoteContentZip() {
        disposable = downloadService.remoteContentZip("tenant-sample", "content/2019-01/", "remotecontent.txt")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Model.RemoteContentList> {
                    override fun accept(list: Model.RemoteContentList) {
                        startActivity(Intent(this@SplashActivity, IntroActivity::class.java))
                        finish()
                    }
                }) { error -> error.printStackTrace() }
    }


    /**
     * Returns the first of Camera, Location or Write whose permission state does not match its
     * feature, or an empty string if none fails. Camera is needed if either the camera or the QR
     * code button is enabled. Example: with GeoService.Disabled true and location granted, the
     * helper returns false, so this returns "Location".
     */
    private fun checkPermissionSet(appConfig: ConfigChain): String {
        val camera = appConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean
        val cameraMainView = appConfig.reset().getMap("MainView").getBoolean("OpenQRCodeCameraWithButton", false).mBoolean
        val cameraData = camera || cameraMainView
        if (!isPermissionNecessaryAndAddedToManifest(cameraData, Manifest.permission.CAMERA)){
            return "Camera"
        }

        // The location permission is needed unless the geo service is disabled.
        val location = !appConfig.reset().getMap("GeoService").getBoolean("Disabled", false).mBoolean
        if (!isPermissionNecessaryAndAddedToManifest(location, Manifest.permission.ACCESS_FINE_LOCATION)){
            return "Location"
        }

        // Write access is needed unless Settings.RemoveSaveToPhotoalbum is true.
        val write = !appConfig.reset().getMap("Settings").getBoolean("RemoveSaveToPhotoalbum", false).mBoolean
        if (!isPermissionNecessaryAndAddedToManifest(write, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return "Write"
        }

        return ""
    }

    // True when the permission is granted exactly if the feature needs it
    private fun isPermissionNecessaryAndAddedToManifest(featureEnabled: Boolean, permission: String) : Boolean {
        // The permission state is checked at runtime through PermissionHelper, so a feature turned
        // off in the configuration also fails if its permission is granted.
        val ph = PermissionHelper(this@SplashActivity)
        return if (featureEnabled) {
            ph.hasPermission(permission)
        } else {
            !ph.hasPermission(permission)
        }
    }
}
