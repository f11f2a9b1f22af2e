/*
 * Shows a login screen whose labels, fields and flow depend on the cleaned app package name. The
 * SCHOOLANDO package uses a key plus a class-level spinner, and other packages use a username and
 * password that are sent to a login endpoint. onViewCreated reads login state once from the
 * "username" entry in the default SharedPreferences and keeps it in mLoggedIn, and the single
 * button handler branches on the package and that flag. Logins and logouts write profile entries
 * to preferences, then call sendGroupToServer to post the push token with the current user_group.
 * The host activity must implement FragmentInteractionListener, and the login request's
 * subscription is disposed in onDestroyView.
 */
package framework.base.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.App
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.helper.cleanPackageName

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * A simple [Fragment] subclass.
 * Use the [LoginFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginFragment : Fragment(), View.OnClickListener {

    /**
     * Holds only the subscription from loginDBSystel, and each new login attempt replaces it; the
     * requests started by sendGroupToServer are never stored here, so onDestroyView cannot dispose
     * them.
     */
    var disposable: Disposable? = null

    /**
     * Built on first access against Constant.BASE_API_V2 and shared by sendGroupToServer and
     * loginDBSystel.
     */
    val apiService by lazy {
        ApiService.create(Constant.BASE_API_V2)
    }

    val customService by lazy {
        ApiService.createApiService()
    }

    override fun onClick(view: View?) {
        when (view!!.getId()) {
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed uses a safe call, so nothing is
     * forwarded while the fragment is detached.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Computed once in onViewCreated and not recomputed anywhere else in this class; the button
     * handler relies on it to choose between login and logout.
     */
    private var mLoggedIn: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    /**
     * The listener removes itself before calling f, so f runs exactly once after the next global
     * layout pass; it removes itself from the observer captured at call time.
     */
    fun View.waitForLayout(f: () -> Unit) {
        val vto = viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                vto.removeOnGlobalLayoutListener(this)
                f()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // Any non-empty stored username counts as logged in; a missing key falls back to "" and
        // therefore means logged out.
        mLoggedIn = pref.getString("username", "").length > 0
        // The button handler uses the selected spinner position as an index into class_array_key,
        // so class_array_value and class_array_key must list entries in the same order.
        val adapter = ArrayAdapter.createFromResource(context,
                R.array.class_array_value, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = requireView().findViewById<Spinner>(R.id.spinnerClass)
        spinner.setAdapter(adapter)
        // Looks up a drawable named header_login by name at runtime; getIdentifier returns 0 when
        // the app has none, and then the header keeps whatever visibility the layout gives it.
        val resId = resources.getIdentifier("header_login", "drawable", context.packageName)
        if (resId != 0) {
            requireView().findViewById<ImageView>(R.id.imageViewHeader).visibility = View.VISIBLE
            val drawable = ResourcesCompat.getDrawable(resources, resId, null)
            // Posting defers the sizing until the ImageView has been measured, so width is real;
            // the height keeps the drawable's aspect ratio, e.g. a 400x100 drawable in a 1080 px
            // wide view gets 100/400*1080 = 270 px.
            requireView().findViewById<ImageView>(R.id.imageViewHeader).post {
                val width = requireView().findViewById<ImageView>(R.id.imageViewHeader).width
                val params = LinearLayout.LayoutParams(width, (drawable!!.intrinsicHeight.toFloat() / drawable.intrinsicWidth * width).toInt())
                requireView().findViewById<ImageView>(R.id.imageViewHeader).layoutParams = params
                requireView().findViewById<ImageView>(R.id.imageViewHeader).setImageDrawable(drawable)
            }
        }
        if (!mLoggedIn) {
            requireView().findViewById<EditText>(R.id.editTextUsername).isEnabled = true
            requireView().findViewById<Spinner>(R.id.spinnerClass).isEnabled = true
            requireView().findViewById<Button>(R.id.buttonLoginLogout).text = getString(R.string.log_in)
            val packageName = requireContext().packageName
            // The explanatory info text is shown only for the LG_CONVENTION package and hidden for
            // all others.
            if (cleanPackageName(packageName) == App.LG_CONVENTION) {
                requireView().findViewById<TextView>(R.id.textViewInfo).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewInfo).text = "Ihr persönlicher Login-Bereich.\n\nBitte melden Sie sich hier mit Ihrem Benutzernamen und Passwort an."
            } else {
                requireView().findViewById<TextView>(R.id.textViewInfo).visibility = View.GONE
            }
        } else {
            val packageName = requireContext().packageName
            // When logged in under SCHOOLANDO, the key is never shown: the field gets a masked
            // placeholder and is disabled, so the button can only log out.
            if (cleanPackageName(packageName) == App.SCHOOLANDO) {
                requireView().findViewById<EditText>(R.id.editTextUsername).setText("******", TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextUsername).isEnabled = false
                requireView().findViewById<ImageView>(R.id.imageViewHeader).visibility = View.VISIBLE
            } else {
                // The label text and colors set here are set again by the package-specific block
                // below, which runs for both login states.
                requireView().findViewById<TextView>(R.id.textViewUsername).text = "Username / Email"
                requireView().findViewById<TextView>(R.id.textViewUsername).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                requireView().findViewById<TextView>(R.id.textViewPassword).text = "Password"
                requireView().findViewById<TextView>(R.id.textViewPassword).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
                // Shows the stored username with a masked password placeholder; both fields are
                // disabled so the user can only log out.
                requireView().findViewById<EditText>(R.id.editTextUsername).setText(pref.getString("username", ""), TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextPassword).setText("******", TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextUsername).isEnabled = false
                requireView().findViewById<EditText>(R.id.editTextPassword).isEnabled = false
            }
            requireView().findViewById<Spinner>(R.id.spinnerClass).isEnabled = false
            requireView().findViewById<Button>(R.id.buttonLoginLogout).text = getString(R.string.log_out)
        }
        // Runs in both login states and chooses the field set by package: SCHOOLANDO shows the key
        // and spinner and hides the password, and other packages hide the spinner container and
        // show the password.
        val packageName = requireContext().packageName
        if (cleanPackageName(packageName) == App.SCHOOLANDO) {
            requireView().findViewById<TextView>(R.id.textViewUsername).text = "Schlüssel"
            requireView().findViewById<TextView>(R.id.textViewUsername).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<TextView>(R.id.textViewPassword).text = "Klassenstufe"
            requireView().findViewById<TextView>(R.id.textViewPassword).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<ImageView>(R.id.imageViewHeader).visibility = View.VISIBLE
            requireView().findViewById<Spinner>(R.id.spinnerClass).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.editTextPassword).visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonLoginLogout).backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
        } else {
            requireView().findViewById<TextView>(R.id.textViewUsername).text = getString(R.string.email)
            requireView().findViewById<TextView>(R.id.textViewUsername).setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
            requireView().findViewById<TextView>(R.id.textViewPassword).text = getString(R.string.password)
            requireView().findViewById<TextView>(R.id.textViewPassword).setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
            requireView().findViewById<LinearLayout>(R.id.linearLayoutSpinner).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.editTextPassword).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.buttonLoginLogout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val packageName = requireContext().packageName
                if (cleanPackageName(packageName) == App.SCHOOLANDO) {
                    if (!mLoggedIn) {
                        // An empty key is rejected before either known key is compared.
                        if (requireView().findViewById<EditText>(R.id.editTextUsername).text.isEmpty()) {
                            showErrorMessage(getString(R.string.check_key))
                        } else {
                            val classValuesKey = resources.getStringArray(R.array.class_array_key)
                            val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                            // The entered key must equal one of two string resources: the student
                            // key needs a non-zero spinner position and the teacher key needs
                            // position 0. Any other text is rejected as a wrong key.
                            if (requireView().findViewById<EditText>(R.id.editTextUsername).text.toString() == getString(R.string.password_student)) {
                                if (requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition == 0) {
                                    showErrorMessage(getString(R.string.check_selection))
                                } else {
                                    // Stores class_array_key at the selected position as
                                    // user_group, e.g. position 3 stores the key's fourth entry,
                                    // then registers that group; this path does not finish the
                                    // activity or change mLoggedIn.
                                    pref.edit().putString("user_group", classValuesKey.get(requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition)).apply()
                                    pref.edit().putString("username", requireView().findViewById<EditText>(R.id.editTextUsername).text.toString()).apply()
                                    sendGroupToServer()
                                }
                            } else if (requireView().findViewById<EditText>(R.id.editTextUsername).text.toString() == getString(R.string.password_teacher)) {
                                if (requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition != 0) {
                                    showErrorMessage(getString(R.string.check_selection))
                                } else {
                                    pref.edit().putString("user_group", classValuesKey.get(requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition)).apply()
                                    pref.edit().putString("username", requireView().findViewById<EditText>(R.id.editTextUsername).text.toString()).apply()
                                    sendGroupToServer()
                                }
                            } else {
                                showErrorMessage(getString(R.string.check_key))
                            }
                        }
                    } else {
                        // Logout under SCHOOLANDO clears the group and username, then re-registers
                        // the push token with an empty group.
                        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        pref.edit().putString("user_group", "").apply()
                        pref.edit().putString("username", "").apply()
                        sendGroupToServer()

                    }
                } else {
                    // For other packages the username is checked before the password, so only the
                    // first empty field is reported.
                    if (!mLoggedIn) {
                        if (requireView().findViewById<EditText>(R.id.editTextUsername).text.isEmpty()) {
                            showErrorMessage(getString(R.string.check_username))
                        } else if (requireView().findViewById<EditText>(R.id.editTextPassword).text.isEmpty()) {
                            showErrorMessage(getString(R.string.check_password))
                        } else {
                            loginDBSystel(requireView().findViewById<EditText>(R.id.editTextUsername).text.toString(), requireView().findViewById<EditText>(R.id.editTextPassword).text.toString())
                        }
                    } else {
                        logoutDBSystel()
                    }
                }
            }
        })
    }

    /**
     * Builds the push registration from the stored firebase_token, the stored user_group and a
     * realm read from map_any.txt, then posts it with the authorization key. The file must exist
     * and hold a serialized Map, otherwise opening or reading throws before any request; a null
     * key fails at the !! assertion. The realm source differs from loginDBSystel, which reads
     * realm from preferences.
     */
    fun sendGroupToServer() {
        val context = requireContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val sendToken = pref.getString("firebase_token", "")
        val key = Authorization(context).getKey()
        // Map
        val fileInputMap = ObjectInputStream(context.openFileInput("map_any.txt"))
        // The cast is unchecked at runtime for the type arguments; only an object that is not a
        // Map at all fails here with ClassCastException.
        val readMap = fileInputMap.readObject() as Map<String, Any>
        fileInputMap.close()
        // JSONObject
        val jsonObject = JSONObject()
        jsonObject.put("realm", readMap["realm"])
        jsonObject.put("token", sendToken)
        jsonObject.put("plattform", "gcm")
        // Sends whatever user_group holds at call time, so callers write it first; after logout
        // this is the empty string.
        jsonObject.put("groups", pref.getString("user_group", ""))
        // Fire-and-forget: both consumers are empty, so success is not observed and errors are
        // swallowed instead of reaching RxJava's global error handler.
        apiService.sendFirebaseToken(
                key!!, jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResponseBody> {}, Consumer<Throwable> {})
    }

    /**
     * Resets every profile entry that a successful loginDBSystel writes, to empty strings, empty
     * sets or false, then re-registers with an empty group and closes the activity.
     */
    fun logoutDBSystel() {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        pref.edit().putString("username", "").apply()
        pref.edit().putString("password", "").apply()
        pref.edit().putString("user_id", "").apply()
        pref.edit().putString("user_group", "").apply()
        pref.edit().putString("email", "").apply()
        pref.edit().putString("is_active", "").apply()
        pref.edit().putString("first_name", "").apply()
        pref.edit().putString("last_name", "").apply()
        pref.edit().putString("property_one", "").apply()
        pref.edit().putString("property_two", "").apply()
        pref.edit().putStringSet("set_tags_offering", mutableSetOf<String>()).apply()
        pref.edit().putStringSet("set_tags_seeking_for", mutableSetOf<String>()).apply()
        pref.edit().putString("user_avatar_url", "").apply()
        pref.edit().putBoolean("contact_allowed", false).apply()
        // apply() updates the in-memory preferences immediately, so sendGroupToServer already
        // reads the cleared user_group even though the disk write may still be pending.
        sendGroupToServer()
        requireActivity().finish()
    }

    /**
     * Posts realm, LoginName and Password as JSON, with the realm also passed as a separate
     * argument; both use "" when no realm is stored. The result is delivered on the main thread.
     */
    fun loginDBSystel(username: String, password: String) {
        val context = requireContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val key = Authorization(context).getKey()
        // JSONObject
        val jsonObject = JSONObject()
        jsonObject.put("realm", pref.getString("realm", ""))
        jsonObject.put("LoginName", username)
        jsonObject.put("Password", password)
        disposable = apiService.loginUser(
                key!!, pref.getString("realm", "")!!, jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { response ->
                            pref.edit().putString("username", response.loginName).apply()
                            // Stores the password the user typed, not a value from the response.
                            pref.edit().putString("password", password).apply()
                            pref.edit().putString("user_id", response.userId).apply()
                            pref.edit().putString("user_group", response.userGroups).apply()
                            pref.edit().putString("email", response.email).apply()
                            pref.edit().putString("is_active", response.isActive).apply()
                            pref.edit().putString("first_name", response.firstname).apply()
                            pref.edit().putString("last_name", response.lastname).apply()
                            pref.edit().putString("property_one", response.property1).apply()
                            pref.edit().putString("property_two", response.property2).apply()
                            // Comma-separated tags become a set, so "a,b,a" stores {a, b}; split
                            // does not trim, so "a, b" stores "a" and " b". An empty string leaves
                            // any previously stored set untouched.
                            if (response.tagsOffering.length > 0) {
                                pref.edit().putStringSet("set_tags_offering", response.tagsOffering.split(",").toMutableSet()).apply()
                            }
                            if (response.tagsSeekingFor.length > 0) {
                                pref.edit().putStringSet("set_tags_seeking_for", response.tagsSeekingFor.split(",").toMutableSet()).apply()
                            }
                            pref.edit().putString("user_avatar_url", response.avatarUrl).apply()
                            // Only the value 1 means contact is allowed; any other number stores
                            // false.
                            pref.edit().putBoolean("contact_allowed", response.contactAllowed == 1).apply()
                            // Runs after user_group has been taken from the response, so the
                            // server receives the new group before the activity closes.
                            sendGroupToServer()
                            requireActivity().finish()
                        },
                        Consumer { error ->
                            if (error !is HttpException || error.code() != 492) {
                                val snackbar = Snackbar
                                        .make(requireView().findViewById<LinearLayout>(R.id.frameLayoutRoot), getString(R.string.error_sending_data), Snackbar.LENGTH_INDEFINITE)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction(getString(R.string.retry), View.OnClickListener { loginDBSystel(username, password) })
                                snackbar.show()
                            } else {
                                val snackbar = Snackbar
                                        .make(requireView().findViewById<LinearLayout>(R.id.frameLayoutRoot), getString(R.string.check_mail_password), Snackbar.LENGTH_INDEFINITE)
                                        .setActionTextColor(Color.WHITE)
                                        .setAction(getString(R.string.ok), View.OnClickListener {})
                                snackbar.show()
                            }
                            // Any HTTP error, 492 included, re-registers the push token with the
                            // currently stored group; non-HTTP failures skip this.
                            if (error is HttpException) sendGroupToServer()
                        }
                )
    }

    fun applyTheme() {
        val context = requireContext()
        val appTheme = ConfigChain(context)
        // AppTheme
        appTheme.load(ConfigChain.APPTHEME).reset()
                .getMap(AppTheme.THEMEDEFAULTS)
                .getColor(AppTheme.PRIMARYCOLOR)
    }

    /**
     * Anchored to frameLayoutRoot for the long duration; no action is added, so the snackbar only
     * displays the text.
     */
    fun showErrorMessage(message: String) {
        val snackbar = Snackbar
                .make(requireView().findViewById<LinearLayout>(R.id.frameLayoutRoot), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Passes this fragment's class with the action code so the host can tell which fragment sent
     * it.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this::class.java)
    }

    /**
     * Attaching to a host that does not implement FragmentInteractionListener throws immediately,
     * so every attached instance has a listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Disposing here keeps a pending login result from reaching callbacks that call requireView on
     * a destroyed view; the sendGroupToServer requests keep running.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    // Sets the cursor color of an EditText
    fun setCursorColor(view: EditText, color: Int) {
        // Reads the cursor resource id and the editor from private TextView fields by reflection,
        // tints that drawable, and installs it in the editor's cursor array. Any exception, such
        // as a field missing on the running platform or a null drawable, is caught and ignored, so
        // the cursor keeps its default look.
        try {
            // Get the cursor resource id
            var field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            field.setAccessible(true)
            val drawableResId = field.getInt(view)
            // Get the editor
            field = TextView::class.java.getDeclaredField("mEditor")
            field.setAccessible(true)
            val editor = field.get(view)
            // Get the drawable and set a color filter
            val drawable: Drawable? = ContextCompat.getDrawable(view.context, drawableResId)
            drawable!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            // The same tinted drawable fills both slots of the array that is written into the
            // editor.
            val drawables: Array<Drawable?> = arrayOf(drawable, drawable)
            // Set the drawables
            field = editor.javaClass.getDeclaredField("mCursorDrawable")
            field.setAccessible(true)
            field[editor] = drawables
        } catch (ignored: Exception) {
        }
    }

    /**
     * newInstance sets no arguments bundle, so it is equivalent to calling the constructor
     * directly.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */
        fun newInstance(): LoginFragment {
            val fragment = LoginFragment()
            return fragment
        }
    }
}
