/*
 * Builds a login screen whose labels, visible inputs and button behavior depend on which app
 * package is running, and keeps all login state in the default shared preferences. onViewCreated
 * reads the stored "username" to decide whether the user counts as logged in. It then fills and
 * enables the fields, relabels them per package, and wires the login/logout button. For one
 * package the button checks a typed key and a class spinner, stores "user_group" and "username",
 * and calls sendGroupToServer. Other packages validate username and password and call
 * loginDBSystel, which stores the returned profile, re-registers the group, and then either asks
 * the host to advance or finishes the activity.
 */
package framework.base.fragment

import android.annotation.SuppressLint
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
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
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
import framework.helper.getSystemNavigationBarHeight
import framework.helper.hasSystemNavigationBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

import org.json.JSONObject

import retrofit2.HttpException

class LoginStartFragment : Fragment(), View.OnClickListener {
    /**
     * Holds only the subscription from loginDBSystel. The requests started by sendGroupToServer
     * are not kept here, so onDestroyView cancels only a pending login.
     */
    var disposable : Disposable? = null
    private var mListener: FragmentInteractionListener? = null
    /**
     * Set once in onViewCreated from whether the stored username is non-empty. The button handler
     * reads it to choose between login and logout, and nothing in this class updates it after a
     * login or logout succeeds.
     */
    private var mLoggedIn: Boolean = false
    /**
     * Lazy, so the client for the version-2 base URL is built only on the first call to
     * sendGroupToServer or loginDBSystel.
     */
    val apiService by lazy { ApiService.create(Constant.BASE_API_V2) }
    val customService by lazy { ApiService.createApiService() }
    /**
     * Chooses how setSnackbarMargin lifts the snackbar above the navigation bar: true replaces its
     * layout params with a bottom margin, false adds bottom padding instead.
     */
    private var useSnackbarMargin = true


    override fun onClick(v: View?) {
        when (v!!.getId()) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Spinner entries come from class_array_value, while the click handler indexes
        // class_array_key with the same selected position. The two arrays must therefore stay
        // aligned by index, with position 0 treated as "no class chosen".
        val adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.class_array_value, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        var mySpinner = requireView().findViewById<Spinner>(R.id.spinnerClass)
        mySpinner.adapter = adapter

        // getString falls back to "" when nothing is stored, so a fresh install and a user whose
        // username was cleared to "" on logout both count as not logged in.
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val currentLoginName = pref.getString("username", "")
        mLoggedIn = currentLoginName.length > 0

        // The label is set to log_in whatever the login state; only the branch the click handler
        // takes depends on mLoggedIn.
        requireView().findViewById<Button>(R.id.buttonLoginLogout).text =getString(R.string.log_in)

        if (!mLoggedIn) {
            requireView().findViewById<EditText>(R.id.editTextUsername).isEnabled=true
            requireView().findViewById<Spinner>(R.id.spinnerClass).isEnabled = true
            requireView().findViewById<Button>(R.id.buttonLoginLogout).text =getString(R.string.log_in)
        } else {
            // In the key-based package the stored key is not shown again; the field gets a fixed
            // mask instead, so a logged-in user sees placeholder text rather than the saved value.
            if (cleanPackageName(requireContext().packageName) == App.SCHOOLANDO) {
                requireView().findViewById<EditText>(R.id.editTextUsername).setText("******", TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextUsername).setEnabled(true)
                requireView().findViewById<ImageView>(R.id.imageViewHeader).setVisibility(View.VISIBLE)
            } else if (cleanPackageName(requireContext().packageName) == App.DBSYSTEL) {
                // Here both fields are refilled from the stored username and password, so a
                // returning user can submit again without typing.
                requireView().findViewById<EditText>(R.id.editTextUsername).setText(pref.getString("username", ""), TextView.BufferType.EDITABLE)

                requireView().findViewById<EditText>(R.id.editTextPassword).setText(pref.getString("password", ""), TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextUsername).setEnabled(true)
                requireView().findViewById<EditText>(R.id.editTextPassword).setEnabled(true)
                requireView().findViewById<ImageView>(R.id.imageViewHeader).setVisibility(View.GONE)
            }  else {
                requireView().findViewById<TextView>(R.id.textViewUsername).setText("Benutzername")
                requireView().findViewById<TextView>(R.id.textViewUsername).setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))

                requireView().findViewById<TextView>(R.id.textViewPassword).setText("Passwort")
                requireView().findViewById<TextView>(R.id.textViewPassword).setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))

                requireView().findViewById<EditText>(R.id.editTextUsername).setText(pref.getString("username", ""), TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextPassword).setText(pref.getString("password", ""), TextView.BufferType.EDITABLE)
                requireView().findViewById<EditText>(R.id.editTextUsername).setEnabled(true)
                requireView().findViewById<EditText>(R.id.editTextPassword).setEnabled(true)
            }

            // Once logged in, the class choice is locked for every package. Only the not-logged-in
            // branch re-enables it, the next time the view is created.
            requireView().findViewById<Spinner>(R.id.spinnerClass).isEnabled = false
        }



        // This second package check runs after the login-state block and overrides labels, colors
        // and visibility set there. For example, in the default package the labels get the same
        // text and color twice. In the key-based package the password field is hidden and the
        // spinner becomes the second input.
        if (cleanPackageName(requireContext().packageName) == App.SCHOOLANDO) {
            requireView().findViewById<TextView>(R.id.textViewUsername).text = "Schlüssel"
            requireView().findViewById<TextView>(R.id.textViewUsername).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<TextView>(R.id.textViewPassword).text = "Klassenstufe"
            requireView().findViewById<TextView>(R.id.textViewPassword).setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            requireView().findViewById<ImageView>(R.id.imageViewHeader).setVisibility(View.VISIBLE)
            requireView().findViewById<Spinner>(R.id.spinnerClass).setVisibility(View.VISIBLE)

            requireView().findViewById<EditText>(R.id.editTextPassword).setVisibility(View.GONE)

            requireView().findViewById<Button>(R.id.buttonLoginLogout).backgroundTintList = ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
        } else if (cleanPackageName(requireContext().packageName) == App.DBSYSTEL) {
            requireView().findViewById<TextView>(R.id.textViewUsername).text = "E-Mail"

            requireView().findViewById<TextView>(R.id.textViewPassword).text = "Passwort"
            requireView().findViewById<Spinner>(R.id.spinnerClass).setVisibility(View.GONE)
            requireView().findViewById<EditText>(R.id.editTextPassword).setVisibility(View.VISIBLE)
        }
        else {
            requireView().findViewById<TextView>(R.id.textViewUsername).text = "Benutzername"
            requireView().findViewById<TextView>(R.id.textViewUsername).setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
            requireView().findViewById<TextView>(R.id.textViewPassword).text = "Passwort"
            requireView().findViewById<TextView>(R.id.textViewPassword).setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
            // The default branch hides the whole spinner row and the info row, while the branch
            // above hides only the spinner itself.
            requireView().findViewById<LinearLayout>(R.id.linearLayoutSpinner).setVisibility(View.GONE)
            requireView().findViewById<EditText>(R.id.editTextPassword).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.linearLayoutInfo).setVisibility(View.GONE)
        }

        requireView().findViewById<Button>(R.id.buttonLoginLogout).setOnClickListener {
            if (cleanPackageName(requireContext().packageName) == App.SCHOOLANDO) {
                if (!mLoggedIn) {
                    // The key-based rules are as follows. An empty key shows check_key. A key
                    // equal to password_student needs a spinner position other than 0, and one
                    // equal to password_teacher needs position 0. Any other key shows check_key.
                    // For example, the teacher key with position 2 selected shows check_selection.
                    if (requireView().findViewById<EditText>(R.id.editTextUsername).text.length == 0) {
                        showErrorMessage(getString(R.string.check_key))
                    } else {
                        val classKeys = getResources().getStringArray(R.array.class_array_key)
                        if (requireView().findViewById<EditText>(R.id.editTextUsername).text.toString() == getString(R.string.password_student)
                        ) {
                            if (requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition == 0) {
                                showErrorMessage(getString(R.string.check_selection))
                            } else {
                                // The group is stored before sendGroupToServer runs, because that
                                // method reads user_group back from preferences. apply() updates
                                // the in-memory preferences at once, so the later read sees the
                                // new value.
                                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                        .putString("user_group", classKeys[requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition])
                                        .apply()
                                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                        .putString("username", requireView().findViewById<EditText>(R.id.editTextUsername).text.toString())
                                        .apply()
                                sendGroupToServer()
                            }
                        } else if (requireView().findViewById<EditText>(R.id.editTextUsername).text.toString() == getString(R.string.password_teacher)
                        ) {
                            if (requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition != 0) {
                                showErrorMessage(getString(R.string.check_selection))
                            } else {
                                // This branch only runs when position 0 is selected, so the
                                // teacher group is always classKeys[0].
                                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                        .putString("user_group", classKeys[requireView().findViewById<Spinner>(R.id.spinnerClass).selectedItemPosition])
                                        .apply()
                                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                        .putString("username", requireView().findViewById<EditText>(R.id.editTextUsername).text.toString())
                                        .apply()
                                sendGroupToServer()
                            }
                        } else {
                            showErrorMessage(getString(R.string.check_key))
                        }
                    }
                } else {
                    // On logout both keys are cleared first, so sendGroupToServer sends an empty
                    // groups value. mLoggedIn and the form are not refreshed here.
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                            .putString("user_group", "")
                            .apply()
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                            .putString("username", "")
                            .apply()
                    sendGroupToServer()
                }
            } else {
                // The username is checked before the password, so at most one message appears per
                // click.
                if (requireView().findViewById<EditText>(R.id.editTextUsername).text.length == 0) {
                    showErrorMessage(getString(R.string.check_username))
                } else if (requireView().findViewById<EditText>(R.id.editTextPassword).text.length == 0) {
                    showErrorMessage(getString(R.string.check_password))
                } else {
                    loginDBSystel(requireView().findViewById<EditText>(R.id.editTextUsername).text.toString(), requireView().findViewById<EditText>(R.id.editTextPassword).text.toString())
                }
            }
        }
    }

    /**
     * Reads a serialized Map from the app's private file map_any.txt and takes its "realm" entry.
     * openFileInput throws if the file is absent, and the cast fails if the stored object is not a
     * Map. The body carries that realm, the stored Firebase token, the fixed platform "gcm" and
     * the current user_group, so callers must write user_group before calling this.
     */
    fun sendGroupToServer() {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val firebaseToken = pref.getString("firebase_token", "")
        val key = Authorization(requireContext()).key
        val map =  requireContext().openFileInput("map_any.txt").run {
            val inputStream = ObjectInputStream(this)
            (inputStream.readObject() as Map<*, *>).also {  inputStream.close() }
        }
        val requestBody : JSONObject = JSONObject()
        requestBody.put("realm", map["realm"])
        requestBody.put("token", firebaseToken)
        requestBody.put("plattform", "gcm")
        requestBody.put("groups", pref.getString("user_group", ""))
        // The Authorization key must be non-null or !! throws. The empty success and error
        // handlers ignore the outcome, and the returned subscription is not kept.
        apiService.sendFirebaseToken(key!!, requestBody.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({},{})
    }

    /**
     * Resets every profile key that a successful login writes to empty, an empty set or false. It
     * then re-sends the now empty group and finishes the host activity without waiting for that
     * request.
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

        sendGroupToServer()
        requireActivity().finish()
    }


    fun nextFragment() {
        // Does nothing while no listener is attached, for example between onDetach and the next
        // onAttach.
        if (mListener != null) {
            mListener!!.fragmentInteraction(Constant.NEXT, javaClass)
        }
    }


    /**
     * The realm comes from preferences here, unlike sendGroupToServer, which takes it from
     * map_any.txt. It is sent both as a call argument and inside the JSON body.
     */
    fun loginDBSystel(username : String, password : String) {
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val key = Authorization(requireContext()).key
        val requestBody : JSONObject = JSONObject()
        requestBody.put("realm", pref.getString("realm", ""))
        requestBody.put("LoginName", username)
        requestBody.put("Password", password)
        disposable = apiService.loginUser(key!!, pref.getString("realm", ""),requestBody.toString())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({user ->
                    pref.edit().putString("username", user.loginName).apply()
                    // The password stored is the one the user typed, not a value from the
                    // response.
                    pref.edit().putString("password", password).apply()
                    pref.edit().putString("user_id", user.userId).apply()
                    pref.edit().putString("user_group", user.userGroups).apply()
                    pref.edit().putString("email", user.email).apply()
                    pref.edit().putString("is_active", user.isActive).apply()
                    pref.edit().putString("first_name", user.firstname).apply()
                    pref.edit().putString("last_name", user.lastname).apply()
                    pref.edit().putString("property_one", user.property1).apply()
                    pref.edit().putString("property_two", user.property2).apply()

                    // Tags arrive as one comma-separated string; for example "a,b,a" becomes the
                    // set {a, b}. An empty string is skipped, which leaves any previously stored
                    // set in place instead of storing a set holding one empty string.
                    if (user.tagsOffering.length > 0) {
                        pref.edit().putStringSet("set_tags_offering", user.tagsOffering.split(",").toMutableSet()).apply()
                    }

                    if (user.tagsSeekingFor.length > 0) {
                        pref.edit().putStringSet("set_tags_seeking_for", user.tagsSeekingFor.split(",").toMutableSet()).apply()
                    }

                    pref.edit().putString("user_avatar_url", user.avatarUrl).apply()
                    // Only a value of exactly 1 maps to true; any other number is stored as false.
                    pref.edit().putBoolean("contact_allowed", user.contactAllowed==1).apply()

                    // Runs after all profile keys are written, so the re-registration sends the
                    // group returned by the server. Packages in the list below advance through the
                    // listener, and all others close the activity.
                    sendGroupToServer()
                    if (cleanPackageName(requireContext().packageName)== App.TAKEAWAY ||
                            cleanPackageName(requireContext().packageName)== App.TAKEAWAYSUMMER ||
                            cleanPackageName(requireContext().packageName) == App.SNOWMASTERS ||
                            cleanPackageName(requireContext().packageName) == App.ALLGAEUCLASSICS ||
                            cleanPackageName(requireContext().packageName) == App.ALLIANZGS_POTSDAM ||
                            cleanPackageName(requireContext().packageName) == App.KNOW_HOW_BOERSE) {
                        nextFragment()
                    } else {
                        requireActivity().finish()
                    }

            }, { error ->
                if (error !is HttpException || error.code() != 492) {
                    val snackbar = Snackbar
                            .make(requireView().findViewById<CoordinatorLayout>(R.id.linearLayoutError), getString(R.string.error_sending_data)
                                    , Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE).setAction(getString(R.string.retry)) {
                                loginDBSystel(username, password) }
                    snackbar.show()
                } else {
                    val snackbar = Snackbar
                            .make(requireView().findViewById<CoordinatorLayout>(R.id.linearLayoutError), getString(R.string.check_mail_password)
                                    , Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE).setAction(getString(R.string.ok)) {}
                    snackbar.show()
                }
                // Any HTTP failure, including 492, also re-sends whatever user_group is currently
                // stored. Non-HTTP errors skip this step.
                if (error is HttpException) sendGroupToServer()
            })


    }



    /**
     * Adjusts only when the device reports a navigation bar, and shows the snackbar in every case,
     * so callers pass in a snackbar that has not been shown yet.
     */
    private fun setSnackbarMargin(snackbar: Snackbar) {
        if (hasSystemNavigationBar(requireContext())) {
            val snackbarView = snackbar.view
            if (!useSnackbarMargin) {
                snackbarView.setPadding(0, 0, 0, getSystemNavigationBarHeight(requireContext()))
            } else {
                val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, getSystemNavigationBarHeight(requireContext()))
                snackbarView.layoutParams = params
            }
        }
        snackbar.show()
    }

    fun applyTheme() {

        val themeConfigChain = ConfigChain(requireContext()).load(ConfigChain.APPTHEME).reset()
        val themeDefaultsSelected = themeConfigChain.getMap(AppTheme.THEMEDEFAULTS)
        val mColorPrimary = themeDefaultsSelected.getColor(AppTheme.PRIMARYCOLOR)

    }


    fun showErrorMessage(message: String) {
        // Shows a short-lived snackbar with no action in the shared error container used by the
        // login error handler.
        val snackbar = Snackbar
                .make(requireView().findViewById<CoordinatorLayout>(R.id.linearLayoutError
                ), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE)
        snackbar.show()
    }



    /**
     * Forwards any action code to the host together with this fragment's class, so the host can
     * tell which screen sent it.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here makes a host without the listener crash at attach time rather than at the
        // first callback.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the login callbacks, which call requireView and requireContext, from running after
        // the view is gone.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }



    companion object {
        /**
         * Takes no arguments, so it is equivalent to calling the constructor directly.
         */
        fun newInstance(): LoginStartFragment {
            val fragment = LoginStartFragment()
            return fragment
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    fun setCursorColor(view: EditText, color: Int) {
        try {
            // Get the cursor resource id
            var field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            field.isAccessible = true
            val drawableResId = field.getInt(view)

            // Get the editor
            field = TextView::class.java.getDeclaredField("mEditor")
            field.isAccessible = true
            val editor = field.get(view)

            // Get the drawable and set a color filter
            val drawable = ContextCompat.getDrawable(view.context, drawableResId)!!
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            val drawables = arrayOf<Drawable>(drawable, drawable)

            // Set the drawables
            field = editor.javaClass.getDeclaredField("mCursorDrawable")
            field.isAccessible = true
            field[editor] = drawables
        } catch (ex: Exception) {
            // The private fields are not available on every platform version
        }
    }



}
