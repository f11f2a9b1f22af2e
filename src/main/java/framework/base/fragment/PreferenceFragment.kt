/*
 * Shows the app's settings screen from the settings XML and keeps its switches in step with the
 * default SharedPreferences. super.onCreate inflates the XML through onCreatePreferences, and then
 * onCreate binds each entry by key, seeds the switches from stored values and attaches listeners.
 * The gallery switch depends on the storage permission: its listener starts the permission
 * request, and onRequestPermissionsResult stores the outcome. The legal entries open
 * DetailActivity with a raw resource id, and the data entry shows the summed size of the app's
 * data directory.
 */
package framework.base.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.PreferenceManager
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.SplashActivity
import framework.base.constant.AppTheme
import framework.base.setTextColorAll
import framework.base.setTextColorTextViewAll
import framework.helper.appVersion
import framework.helper.atLeastMarshmallow
import framework.helper.getResId
import framework.helper.toastLong
import java.io.File

@Suppress("DEPRECATION")
class PreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Log tag for the per-file and per-directory size lines written by analyseStorage and
     * browseFiles.
     */
    private val STORAGE_TAG = "STORAGE"

    /**
     * Captured in onCreate, so every later !! on it assumes onCreate ran while the fragment was
     * attached.
     */
    private var mContext: Context? = null
    /**
     * Assigned in onCreate; onRequestPermissionsResult also uses it, so a permission result must
     * arrive after onCreate.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Read from "notification_show" with a default of true, and used only to seed the notification
     * switch.
     */
    private var notification: Boolean = false
    private lateinit var prefNotification: CheckBoxPreference
    private lateinit var prefNotificationSwitch: SwitchPreferenceCompat

    private lateinit var prefImageSaveGallery: SwitchPreferenceCompat
    private lateinit var prefImageSaveApp: SwitchPreferenceCompat

    private lateinit var prefApplicationData: Preference
    private lateinit var prefApplicationVersion: Preference

    private lateinit var prefLawDataProtection: Preference
    private lateinit var prefLawImprint: Preference
    private lateinit var prefLawTermsOfUse: Preference

    /**
     * Runs inside super.onCreate, so the entries exist before setupSimplePreferencesScreen looks
     * them up.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
    }

    override fun onCreateView(inflater: LayoutInflater, container:
    ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The background colour is read from the APPTHEME config by walking the COMPONENTS map,
        // then SETTINGSVIEW, then BACKGROUNDCOLOR.
        val config = ConfigChain(requireContext()).load(ConfigChain.APPTHEME)
        val color = config.getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.SETTINGSVIEW)
            .getColor(AppTheme.BACKGROUNDCOLOR)
        view?.setBackgroundColor(color)

        setTextColorTextViewAll(
            container!!,
            ContextCompat.getColor(requireContext(), R.color.redColor))
        setTextColorAll(
            container,
            ContextCompat.getColor(requireContext(), R.color.redColor))
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        super.onCreate(savedInstanceState)
        mContext = this.context

        // Must run before any pref* field below is used; a lateinit field read earlier throws
        // UninitializedPropertyAccessException.
        setupSimplePreferencesScreen()

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext)

        notification = preferences.getBoolean("notification_show", true)
        prefNotificationSwitch.isChecked = notification
        prefNotificationSwitch.onPreferenceChangeListener =
            @SuppressLint("CommitPrefEdits") object :
                Preference.OnPreferenceChangeListener {
                // The change listener runs before the switch updates itself, so negating the
                // current state stores the new value. For example, tapping a checked switch writes
                // false. newValue is ignored.
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    val editor = preferences.edit()
                    editor.putBoolean("notification_show", !prefNotificationSwitch.isChecked)
                    editor.apply()
                    return true
                }
            }

        // analyseStorage returns bytes, and Formatter shortens them for the summary, so 1,536,000
        // bytes shows as about 1.5 MB.
        val appSize = Formatter.formatShortFileSize(mContext!!, analyseStorage(mContext!!))
        prefApplicationData.summary = appSize.toString()
        // Returning true consumes the click, and no other action follows.
        prefApplicationData.onPreferenceClickListener = Preference.OnPreferenceClickListener { true }

        prefApplicationVersion.summary = appVersion

        // Defaults to true when "image_save_app" was never written; its listener below uses the
        // same negation pattern as the notification switch.
        prefImageSaveApp.isChecked = preferences.getBoolean("image_save_app", true)
        prefImageSaveApp.onPreferenceChangeListener = object :
            Preference.OnPreferenceChangeListener {
            @SuppressLint("CommitPrefEdits")
            override fun onPreferenceChange(preference: Preference, any: Any): Boolean {
                preferences.edit().putBoolean(
                    "image_save_app",
                    !prefImageSaveApp.isChecked
                ).apply()
                return true
            }
        }

        // Without storage permission, saving to the gallery is switched off
        if (atLeastMarshmallow()) {
            // On API 23 and up, a denied storage permission forces the stored flag to false before
            // it is read back below. A stored true therefore cannot outlive a revoked permission.
            if (ContextCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_DENIED
            ) {
                prefImageSaveGallery.isChecked = false
                preferences.edit().putBoolean("image_save_gallery", false).apply()
            }
        }
        prefImageSaveGallery.isChecked = preferences.getBoolean("image_save_gallery", false)
        prefImageSaveGallery.onPreferenceChangeListener = object :
            Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                // On API 23 and up, returning false vetoes the change. The permission request with
                // code 11 is made whether the switch is being turned on or off, and
                // onRequestPermissionsResult performs the actual toggle. Below API 23, the stored
                // value is flipped directly.
                if (atLeastMarshmallow()) {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11
                    )
                    return false
                } else {
                    preferences.edit().putBoolean(
                        "image_save_gallery",
                        !prefImageSaveGallery.isChecked
                    ).apply()
                }
                return true
            }
        }

        prefLawDataProtection.onPreferenceClickListener =
            object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // The bundle carries the id of a raw resource found by name. DetailActivity
                    // also receives an empty "data" extra, a title and the TermsViewFragment
                    // class, which is passed as a Serializable extra.
                    val bundle = Bundle()
                    bundle.putInt(
                        "content",
                        getResId("privacy_de_de", R.raw::class.java)
                    )
                    val intent = Intent(
                        mContext,
                        DetailActivity::class.java
                    )
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.data_protection))
                        .putExtra("fragment", TermsViewFragment::class.java)

                    startActivity(intent)
                    return true
                }
            }
        // Same launch pattern as the data protection entry, with a different raw resource name and
        // title.
        prefLawImprint.onPreferenceClickListener =
            object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val bundle = Bundle()
                    bundle.putInt(
                        "content",
                        getResId("imprint_de_de", R.raw::class.java)
                    )
                    val intent = Intent(
                        mContext,
                        DetailActivity::class.java
                    )
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.imprint))
                        .putExtra("fragment", TermsViewFragment::class.java)

                    startActivity(intent)
                    return true
                }
            }
        // Same launch pattern again, for the terms of use entry.
        prefLawTermsOfUse.onPreferenceClickListener =
            object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val bundle = Bundle()
                    bundle.putInt(
                        "content",
                        getResId("terms_de_de", R.raw::class.java)
                    )
                    val intent = Intent(
                        mContext,
                        DetailActivity::class.java
                    )
                        .putExtra("bundle", bundle)
                        .putExtra("data", "")
                        .putExtra("title", resources.getString(R.string.terms_of_use))
                        .putExtra("fragment", TermsViewFragment::class.java)

                    startActivity(intent)
                    return true
                }
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {

        // requestCode is not checked. If any result is denied, the flag and switch are reset to
        // off. Otherwise, including an empty grantResults array, both are toggled from the
        // switch's current state, so an unchecked switch becomes checked and true is stored.
        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            preferences.edit().putBoolean(
                "image_save_gallery",
                false
            ).apply()
            prefImageSaveGallery.isChecked = false
            mContext!!.toastLong("Zugriff auf externen Speicher wurde nicht gewährt.")
        } else {
            preferences.edit().putBoolean(
                "image_save_gallery",
                !prefImageSaveGallery.isChecked
            ).apply()
            prefImageSaveGallery.isChecked = !prefImageSaveGallery.isChecked
        }
    }

    /**
     * Schedules a restart of the application
     */
    private fun restartApplication() {
        try {
            // The alarm fires about 100 ms later on the wall clock and starts SplashActivity
            // through the PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
            // with the same request code, and any exception is only printed.
            val mStartActivity = Intent(mContext, SplashActivity::class.java)
            val mPendingIntentId = 123456

            //Restart from splash screen
            val mPendingIntent = PendingIntent.getActivity(
                mContext,
                mPendingIntentId,
                mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT
            )

            val mgr = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Binds the preferences defined in xml
     */
    private fun setupSimplePreferencesScreen() {
        // findPreference returns null for an unknown key, and casting null or a different
        // preference type makes these casts throw.
        prefNotificationSwitch = findPreference<Preference>("notificationSwitch")
                as SwitchPreferenceCompat
        prefApplicationData = findPreference<Preference>("applicationData") as Preference
        prefApplicationVersion = findPreference<Preference>("applicationVersion") as Preference
        prefImageSaveGallery = findPreference<Preference>("imageSaveGallery")
                as SwitchPreferenceCompat
        prefImageSaveApp = findPreference<Preference>("imageSaveApp")
                as SwitchPreferenceCompat
        prefLawTermsOfUse = findPreference<Preference>("lawTermsOfUse") as Preference
        prefLawDataProtection = findPreference<Preference>("lawDataProtection") as Preference
        prefLawImprint = findPreference<Preference>("lawImprint") as Preference
    }


    fun clearApplicationData() {
        // The parent of the cache directory is the app's data directory. Each top-level entry
        // there except "lib" is deleted recursively.
        val cache = requireContext().cacheDir
        val appDir = File(cache.parent)
        appDir.let {
            if (it.exists()) {
                for (s in it.list()) {
                    if (s != "lib") {
                        deleteFile(File(it, s))
                    }
                }
            }
        }
    }

    /**
     * Recurses into directories and deletes only the files inside, so the directories themselves
     * are left in place. It returns true only if every file delete succeeded, and a null file
     * yields true.
     */
    fun deleteFile(file: File?): Boolean {
        var deletedAll = true
        file?.let {
            if (file.isDirectory) {
                for (child in file.list()!!) {
                    // The recursive call is placed before && so that a failure does not stop the
                    // remaining children from being visited. For example, if child a fails and
                    // child b succeeds, both are attempted and the result is false.
                    deletedAll = deleteFile(File(file, child)) && deletedAll
                }
            } else {
                deletedAll = file.delete()
            }
        }

        return deletedAll
    }

    fun analyseStorage(context: Context): Long {
        // Measures from the parent of filesDir, which covers the app's whole private data
        // directory.
        val directory = context.filesDir.parentFile
        val directorySize: Long = browseFiles(directory)
        Log.d(STORAGE_TAG, "App uses " + Formatter.formatShortFileSize(context, directorySize))
        return directorySize
    }

    /**
     * Adds each entry's own length, including the length reported for directory entries, then
     * recurses into subdirectories. For example, a 100-byte file plus a subdirectory of length
     * 4096 holding a 50-byte file totals 4246.
     */
    private fun browseFiles(dir: File): Long {
        var fileSize: Long = 0
        val allFiles = dir.listFiles()
        for (file in allFiles) {
            fileSize += file.length()
            Log.d(STORAGE_TAG, dir.absolutePath + "/" + file.name
                    + " uses " + file.length() + " bytes")
            if (file.isDirectory) {
                fileSize += browseFiles(file)
            }
        }
        Log.d(STORAGE_TAG, dir.absolutePath + " uses " + fileSize + " bytes")
        return fileSize
    }
}
