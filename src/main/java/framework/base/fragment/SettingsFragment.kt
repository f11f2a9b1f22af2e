/*
 * Builds a themed settings screen from two ConfigChain configurations and a map read from the
 * private file "map_any.txt", and keeps its switches in sync with the default SharedPreferences.
 * Theme colors are read once per view creation and pushed onto the header, value, title and icon
 * views. Storage use is measured by walking the app data directory, and the Storage row (only when
 * the camera is enabled) deletes the directories named in `folders` and then re-measures. The
 * gallery switch goes through a runtime permission request, and onRequestPermissionsResult decides
 * what is stored. mAppConfig and mMap must be filled in onViewCreated before the show* checks run,
 * and the host must implement FragmentInteractionListener.
 */
package framework.base.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.helper.appVersion
import framework.helper.atLeastMarshmallow
import framework.helper.getResId
import framework.helper.toastLong

import java.io.File
import java.io.ObjectInputStream

/**
 * Implements View.OnClickListener, but its onClick is empty; every row and switch gets its own
 * lambda listener inside onViewCreated instead.
 */
class SettingsFragment : Fragment(), View.OnClickListener {
    // Interface
    private var mListener: FragmentInteractionListener? = null

    // Atributes
    private lateinit var mAppConfig: ConfigChain
    /**
     * Theme configuration; each color lookup below starts a fresh reset() chain down COMPONENTS or
     * THEME_ASSETS.
     */
    private lateinit var mAppTheme: ConfigChain
    private val STORAGE_TAG = "STORAGE"
    /**
     * Directory names directly under the app data directory; only these are descended into when
     * measuring storage and only these are deleted when clearing.
     */
    private val folders = arrayOf("app_images_full", "app_images_thumb", "app_pdf")
    /**
     * Deserialized from "map_any.txt" in onViewCreated; showLoginView and showLegalViews read it
     * and fall back to their defaults through the catch if it is missing or shaped differently.
     */
    private lateinit var mMap: Map<String, Any>

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both configurations are reloaded every time the view is created, so config changes show
        // up on the next visit to the screen.
        mAppConfig = ConfigChain(requireContext()).load(ConfigChain.APPCONFIG)
        mAppTheme = ConfigChain(requireContext()).load(ConfigChain.APPTHEME)
        val backgroundColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.BACKGROUNDCOLOR)
        // Only whether the background image setting is empty matters; its value is never used, and
        // a non-empty value loads a drawable literally named "background" from this package, which
        // must exist or the lookup throws.
        if (mAppTheme.reset().getMap(AppTheme.THEME_ASSETS)
                        .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.isEmpty()) {
            // Set background color
            setBackgroundColor(requireView().findViewById(R.id.frameLayoutRoot), backgroundColor)
        } else {
            setBackgroundColor(requireView().findViewById(R.id.frameLayoutRoot), backgroundColor)
            val backgroundId = resources.getIdentifier("background",
                    "drawable", requireContext().packageName)
            setBackgroundImage(requireView().findViewById(R.id.imageViewBackground),
                    ResourcesCompat.getDrawable(resources,backgroundId , null)!!)
        }
        // The accessory color tints the three section headers (General, Info, Law).
        val viewsAccessoryColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.CELLACCESSORYITEMCOLOR)
        requireView().findViewById<TextView>(R.id.textViewGeneral).setTextColor(viewsAccessoryColor)
        requireView().findViewById<TextView>(R.id.textViewInfo).setTextColor(viewsAccessoryColor)
        requireView().findViewById<TextView>(R.id.textViewLaw).setTextColor(viewsAccessoryColor)
        // Value color goes to the texts that show data: storage size, version number and login
        // name.
        val viewsValueTextColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.CELLVALUETEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewStorageUse).setTextColor(viewsValueTextColor)
        requireView().findViewById<TextView>(R.id.textViewVersionNumber).setTextColor(viewsValueTextColor)
        requireView().findViewById<TextView>(R.id.textViewLoginName).setTextColor(viewsValueTextColor)
        // The subtitle color is shared by row titles, switch labels and the legal/login icons,
        // which are tinted with SRC_IN so only their shape is kept.
        val viewsSelectedColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SETTINGSVIEW).getColor(AppTheme.TABLECELLSUBTITLETEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewStorageUseTitle).setTextColor(viewsSelectedColor)
        requireView().findViewById<TextView>(R.id.textViewVersionNumberTitle).setTextColor(viewsSelectedColor)
        requireView().findViewById<Switch>(R.id.switchNotification).setTextColor(viewsSelectedColor)
        requireView().findViewById<Switch>(R.id.switchPhotoApp).setTextColor(viewsSelectedColor)
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).setTextColor(viewsSelectedColor)
        requireView().findViewById<TextView>(R.id.textViewImprint).setTextColor(viewsSelectedColor)
        requireView().findViewById<TextView>(R.id.textViewDataProtection).setTextColor(viewsSelectedColor)
        requireView().findViewById<TextView>(R.id.textViewTermsOfUse).setTextColor(viewsSelectedColor)
        requireView().findViewById<TextView>(R.id.textViewLogin).setTextColor(viewsSelectedColor)
        requireView().findViewById<ImageView>(R.id.imageViewImprint).setColorFilter(viewsSelectedColor, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<ImageView>(R.id.imageViewDataProtection).setColorFilter(viewsSelectedColor, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<ImageView>(R.id.imageViewTermsOfUse).setColorFilter(viewsSelectedColor, PorterDuff.Mode.SRC_IN)
        requireView().findViewById<ImageView>(R.id.imageViewLogin).setColorFilter(viewsSelectedColor, PorterDuff.Mode.SRC_IN)
        val overlayColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)
        // Reads a Java-serialized map from app-private storage; openFileInput throws if the file
        // does not exist, and the cast is unchecked, so a value of another type only fails later
        // when read. This must happen before showLoginView and showLegalViews are called below.
        val ois = ObjectInputStream(requireContext().openFileInput("map_any.txt"))
        mMap = ois.readObject() as Map<String, Any>
        ois.close()

        requireView().findViewById<TextView>(R.id.textViewVersionNumber).text = appVersion
        // The displayed size is analyseStorage's result, which counts only the app data
        // directory's top level plus the full contents of the `folders` directories.
        requireView().findViewById<TextView>(R.id.textViewStorageUse).text =
                Formatter.formatShortFileSize(requireContext(), analyseStorage(requireContext())).toString()

        // The Storage row is only clickable when Camera/Enabled is true; otherwise tapping it does
        // nothing.
        if (mAppConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutStorage).setOnClickListener {
                // Remove stored photo data and refresh the displayed usage
                clearApplicationData()
                // Runs after the folders are deleted so the stored "photo_list" no longer refers
                // to photos that were just removed; the size is then measured again.
                clearSharedPreference()
                requireView().findViewById<TextView>(R.id.textViewStorageUse).text =
                        Formatter.formatShortFileSize(requireContext(), analyseStorage(requireContext())).toString()
            }
        }

        val preference = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Notifications default to on when the key has never been written.
        requireView().findViewById<Switch>(R.id.switchNotification).isChecked = preference.getBoolean("notification_show", true)
        switchColor(requireView().findViewById(R.id.switchNotification),
                preference.getBoolean("notification_show", true))
        // Each toggle is saved with apply(), which writes asynchronously, and recolors the switch
        // to match.
        requireView().findViewById<Switch>(R.id.switchNotification)
            .setOnCheckedChangeListener { _, isChecked ->
            preference.edit().putBoolean("notification_show", isChecked).apply()
            switchColor(requireView().findViewById(R.id.switchNotification), isChecked)
        }

        // Show photo switch app
        if (showSaveToApp()) {
            requireView().findViewById<Switch>(R.id.switchPhotoApp).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Switch>(R.id.switchPhotoApp).visibility = View.GONE
        }

        // Checked state and color are restored even when the switch is hidden, defaulting to true.
        requireView().findViewById<Switch>(R.id.switchPhotoApp).isChecked = preference.getBoolean("image_save_app", true)
        switchColor(requireView().findViewById(R.id.switchPhotoApp),
                preference.getBoolean("image_save_app", true))
        requireView().findViewById<Switch>(R.id.switchPhotoApp)
                .setOnCheckedChangeListener { _, isChecked ->
                    preference.edit().putBoolean("image_save_app", isChecked).apply()
                    switchColor(requireView().findViewById(R.id.switchPhotoApp), isChecked)
                }

        // Show photo switch gallery
        if (showSaveToGallery()) {
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).visibility = View.GONE
        }

        // Saving to the gallery defaults to off.
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked = preference.getBoolean("image_save_gallery", false)
        switchColor(requireView().findViewById(R.id.switchPhotoGallery),
                preference.getBoolean("image_save_gallery", false))
        // A click listener rather than a checked-change listener: the switch has already toggled
        // when this runs. On Marshmallow or later the preference is not written here but in
        // onRequestPermissionsResult, and the permission is requested on every click, including
        // when turning the switch off.
        requireView().findViewById<Switch>(R.id.switchPhotoGallery).setOnClickListener {
            if (atLeastMarshmallow()) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
            } else {
                preference.edit().putBoolean("image_save_gallery", requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked).apply()
                switchColor(requireView().findViewById(R.id.switchPhotoGallery),
                        requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked)
            }
        }

        // Show or hide legal views
        if (showLegalViews()) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutLaw).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutLaw).visibility = View.GONE
        }

        // Opens DetailActivity hosting TermsViewFragment; "content" is the raw resource id found
        // by the name "privacy_de_de", so the text shown is always that German file whatever the
        // device locale.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutDataProtection).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("content", getResId("privacy_de_de", R.raw::class.java))
            startActivity(Intent(context, DetailActivity::class.java)
                .putExtra("bundle", bundle)
                .putExtra("data", "")
                .putExtra("title", this.resources.getString(R.string.data_protection))
                .putExtra("fragment", TermsViewFragment::class.java))
        }

        // Same pattern as data protection, using the raw resource "imprint_de_de".
        requireView().findViewById<LinearLayout>(R.id.linearLayoutImprint).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("content", getResId("imprint_de_de", R.raw::class.java))
            startActivity(Intent(context, DetailActivity::class.java)
                .putExtra("bundle", bundle)
                .putExtra("data", "")
                .putExtra("title", this.resources.getString(R.string.imprint))
                .putExtra("fragment", TermsViewFragment::class.java))
        }

        // Same pattern, using the raw resource "terms_de_de".
        requireView().findViewById<LinearLayout>(R.id.linearLayoutTermsOfUse).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("content", getResId("terms_de_de", R.raw::class.java))
            startActivity(Intent(context, DetailActivity::class.java)
                .putExtra("bundle", bundle)
                .putExtra("data", "")
                .putExtra("title", this.resources.getString(R.string.terms_of_use))
                .putExtra("fragment", TermsViewFragment::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.linearLayoutAppVersion)
                .setOnClickListener { }

        // Login row visibility comes from the Settings/AddLoginView entry of mMap, not from
        // mAppConfig.
        if (showLoginView()) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutLogin).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutLogin).visibility = View.GONE
        }

        // With the "" default, a user who never logged in gets the name line hidden instead of
        // shown blank.
        val loginName = preference.getString("username", "")!!

        if (loginName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewLoginName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewLoginName).text = loginName
        }
        else {
            requireView().findViewById<TextView>(R.id.textViewLoginName).visibility = View.GONE
        }

        // Unlike the legal rows, no bundle or title is passed; only the LoginFragment class and an
        // empty "data" extra.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutLogin).setOnClickListener {
            startActivity(Intent(context!!, DetailActivity::class.java)
                .putExtra("data", "")
                .putExtra("fragment", LoginFragment::class.java))
        }
    }

    /**
     * Removes only the "photo_list" key; every other preference, including the switch states and
     * "username", is kept.
     */
    fun clearSharedPreference() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("photo_list").apply()
    }

    /**
     * Checked tints thumb and track with colorPrimary; unchecked uses GRAY for the thumb and
     * LTGRAY for the track. MULTIPLY blends the tint with the drawable's own colors.
     */
    private fun switchColor(switch: Switch, checked: Boolean) {
        val primary = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)
        switch.thumbDrawable.setColorFilter(if (checked) primary else Color.GRAY, PorterDuff.Mode.MULTIPLY)
        switch.trackDrawable.setColorFilter(if (!checked) Color.LTGRAY else primary, PorterDuff.Mode.MULTIPLY)
    }

    override fun onClick(view: View?) {}

    /**
     * The request code is not checked, so this applies to any permission result delivered to this
     * fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any denial forces the gallery setting off, unchecks the switch and shows a long German
        // toast.
        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            val preference = PreferenceManager.getDefaultSharedPreferences(requireContext())
            preference.edit().putBoolean("image_save_gallery", false).apply()
            requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked = false
            switchColor(requireView().findViewById(R.id.switchPhotoGallery), false)
            toastLong(requireContext(), "Zugriff auf externen Speicher wurde nicht gewährt.")
        } else {
            // An empty grantResults array (for example a cancelled request) contains no denial and
            // lands here, saving whatever state the switch is currently in.
            val preference = PreferenceManager.getDefaultSharedPreferences(requireContext())
            preference.edit().putBoolean("image_save_gallery", requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked).apply()
            switchColor(requireView().findViewById(R.id.switchPhotoGallery),
                    requireView().findViewById<Switch>(R.id.switchPhotoGallery).isChecked)
        }
    }

    /*
    * Utils
    * */

    fun clearApplicationData() {
        // The app data directory is taken as the parent of the cache directory.
        val cache = requireContext().cacheDir
        val appDir = File(cache.parent)
        if (appDir.exists()) {
            val children = appDir.list()
            for (s in children) {
                // Only entries whose names appear in `folders` are deleted; any other entry is
                // left untouched.
                if (s != "lib" && folders.contains(s)) {
                    deleteFile(File(appDir, s))
                }
            }
        }
    }

    /**
     * Deletes files directly and empties directories recursively, returning true only if every
     * nested file delete succeeded; the directories themselves are not removed, so an empty
     * directory returns true, and a null file counts as success.
     */
    fun deleteFile(file: File?): Boolean {
        if (file != null) {
            if (file.isDirectory()) {
                val children = file.list()
                var result = true
                for (i in children.indices) {
                    // The recursive call comes first in the condition, so every child is still
                    // attempted after an earlier failure; e.g. if the first of two files cannot be
                    // deleted, the second is still deleted and the result is false.
                    if (deleteFile(File(file, children[i])) && result == true) {
                        result = true
                    } else {
                        result = false
                    }
                }
                return result
            } else {
                return file.delete()
            }
        } else {
            return true
        }
    }

    /**
     * Returns only the browseFiles figure; the browseFilesAll total is computed just to be logged.
     */
    fun analyseStorage(context: Context): Long {
        val appDir = context.filesDir.parentFile
        val storage = browseFiles(appDir)
        Log.d(STORAGE_TAG, "App uses " + Formatter.formatShortFileSize(context, storage))
        val total = browseFilesAll(appDir)
        Log.d(STORAGE_TAG, "App total uses " + Formatter.formatShortFileSize(context, total))
        return storage
    }

    /**
     * Adds the length of every direct entry of dir, but recurses only into directories named in
     * `folders`; other directories count just their own entry length. E.g. an app_pdf folder
     * holding files of 100 and 200 bytes adds app_pdf's own length plus 300.
     */
    private fun browseFiles(dir: File): Long {
        var result: Long = 0
        val children = dir.listFiles()
        for (file in children) {
            Log.d(STORAGE_TAG, dir.absolutePath + "/" + file.name + " uses " + Formatter.formatShortFileSize(context, file.length()))
            if (file.isDirectory && folders.contains(file.name)) {
                result += file.length()
                result += browseFiles(file)
            } else {
                result += file.length()
            }
        }

        Log.d(STORAGE_TAG, dir.absolutePath + " uses " + Formatter.formatShortFileSize(context, result))
        return result
    }

    /**
     * Adds every entry's length and, for each subdirectory, that subdirectory's browseFiles sum;
     * from there the walk goes deeper only through directories named in `folders`.
     */
    private fun browseFilesAll(dir: File): Long {
        var result: Long = 0
        val children = dir.listFiles()
        for (file in children) {
            result += file.length()
            Log.d(STORAGE_TAG, dir.absolutePath + "/" + file.name + " uses " + file.length() + " bytes")
            if (file.isDirectory) {
                result += browseFiles(file)
            }
        }

        Log.d(STORAGE_TAG, dir.absolutePath + " uses " + result + " bytes")
        return result
    }

    /*
    * Interaction
    * */

    fun onButtonPressed(action: Int) {
        // Forwards the action together with this fragment's class to the host, and does nothing
        // while detached.
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    /**
     * The hosting context must implement FragmentInteractionListener; any other host throws a
     * RuntimeException at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so onButtonPressed becomes a no-op after detach.
        mListener = null
    }

    /*
    * Visibility settings
    * */

    fun showLoginView(): Boolean {
        try {
            // AddLoginView is stored as a String, and toBoolean is true only for "true" in any
            // case. A missing entry gives false, and a missing Settings map or a value of another
            // type throws a cast exception that the catch turns into false.
            return (((mMap["Settings"] as Map<*, *>)["AddLoginView"] as String?)?.toBoolean() ?: false)
        } catch (e: Exception) {
            return false
        }
    }

    fun showLegalViews(): Boolean {
        try {
            // Inverse of RemoveLegalViews: legal rows show unless it is "true", and any lookup
            // failure also shows them.
            return !(((mMap["Settings"] as Map<*, *>)["RemoveLegalViews"] as String?)?.toBoolean() ?: false)
        } catch (e: Exception) {
            return true
        }
    }

    fun showSaveToApp(): Boolean {
        // True only when Camera/Enabled is true and Settings/RemoveSaveToApp is not, both read
        // from mAppConfig with false as the default.
        if (mAppConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean &&
                !mAppConfig.reset().getMap("Settings").getBoolean("RemoveSaveToApp", false).mBoolean) {
            return true
        } else {
            return false
        }
    }

    fun showSaveToGallery(): Boolean {
        // Same rule as showSaveToApp, with Settings/RemoveSaveToPhotoalbum deciding whether the
        // gallery switch is shown.
        if (mAppConfig.reset().getMap("Camera").getBoolean("Enabled", false).mBoolean &&
                !mAppConfig.reset().getMap("Settings").getBoolean("RemoveSaveToPhotoalbum", false).mBoolean) {
            return true
        } else {
            return false
        }
    }
}
