/*
 * Runs the splash step: it reads a serialized settings map from a private file, starts a delay
 * timer, then registers the device or greets the API, and may log the stored user in before
 * applying the hello result. Default SharedPreferences serve as the shared store; ids, profile
 * fields, payload values and downloaded content are all written there for later screens. After a
 * passing version check, processHelloContent starts background downloads and sets mWork.
 * nextFragment moves on only once mTimer and mWork are both true and a listener is attached, so
 * the slower of the delay and the hello chain decides when the screen advances.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.graphics.PorterDuff
import java.io.ObjectInputStream

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.Payload
import framework.base.R
import framework.base.constant.App
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundImage
import framework.base.setTextColorTextViewAll
import framework.base.util.Authorization
import framework.helper.HashTagHelper
import framework.helper.VersionChecker
import framework.helper.cleanPackageName
import framework.helper.getAppVersion
import framework.helper.getDeviceId
import framework.helper.getLocale
import framework.helper.getSystemNavigationBarHeight
import framework.helper.getSystemVersion
import framework.helper.getTimeDifference
import framework.helper.hasSystemNavigationBar
import framework.helper.shouldAddNavigationBarPadding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Splash screen fragment: registers the device, greets the API and loads remote content
 * before moving on to the next fragment.
 */
class StartFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach; while it is null, nextFragment and onButtonPressed
     * do nothing.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Assigned in onViewCreated; collectParams, apiLogin and loadRemoteContent read it, so they
     * throw if called before then. Code here expects a "StartUp" map holding a string
     * "SplashPageAdDelay", a "realm" entry and a "RemoteContent" list.
     */
    private lateinit var mMap: Map<String, Any>

    /**
     * Set when the splash delay ends; mWork is set at the end of processHelloContent. The two can
     * be set in either order, and nextFragment needs both.
     */
    private var mTimer = false
    private var mWork = false

    /**
     * Filled by a successful hello; handleResultHello and processHelloContent dereference it with
     * !!, so they may run only after that success.
     */
    private var mHelloResult: Model.HelloApp? = null

    /**
     * Sent by collectParams as "lon"/"lat"; no code in this class assigns them, so requests carry
     * "0".
     */
    private var longitude: String = "0"
    private var latitude: String = "0"

    /**
     * Each service is built on first use. This one serves register, hello, the photo stream and
     * the push token; loginService serves apiLogin, downloadService serves templated remote
     * content, and customService serves full URLs.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    val loginService: ApiService by lazy {
        ApiService.create(Constant.BASE_API_V2)
    }

    val downloadService: ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }

    val customService: ApiService by lazy {
        ApiService.createApiService()
    }

    /**
     * Holds only the latest subscription from login, push token, photo stream or remote content
     * calls; each assignment replaces the reference while the earlier request keeps running.
     */
    var disposable: Disposable? = null

    // register and hello, whose callbacks go on with this screen; cleared when its view goes
    private val disposables = CompositeDisposable()

    /**
     * Chooses margin (true) or padding (false) in setSnackbarMargin; nothing shown changes it.
     */
    private var useSnackbarMargin = true

    companion object {

        fun newInstance(): StartFragment {
            return StartFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because applyTheme looks views up through the
        // fragment's view, which exists only now.
        applyTheme()
        // The file must already hold a map written with object serialization; if it is missing,
        // openFileInput throws and the splash cannot start.
        val fis = context!!.openFileInput("map_any.txt")
        val ois = ObjectInputStream(fis)
        @Suppress("UNCHECKED_CAST")
        mMap = ois.readObject() as Map<String, Any>
        ois.close()
        // The delay value is a string of seconds, e.g. "3" gives 3 * 1000 = 3000 ms; a non-numeric
        // value throws NumberFormatException and a non-string value throws ClassCastException.
        Handler().postDelayed({
            mTimer = true
            nextFragment()
        }, ((mMap["StartUp"] as Map<*, *>)["SplashPageAdDelay"] as String)
            .toLong() * 1000)

        // A device counts as registered only if both app_id and device_id are non-empty; if either
        // is missing it registers again.
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val appId = settings.getString("app_id", "")
        if (appId.isNotEmpty()) {
            val deviceId = settings.getString("device_id", "")
            if (deviceId.isNotEmpty()) {
                apiHello()
                return
            }
        }
        apiRegister()
    }

    /**
     * Sends collectParams as the body. On success the returned ids are stored and
     * Authorization.generate runs before apiHello, because apiHello reads its key from
     * Authorization. On error an indefinite snackbar offers a retry that calls this method again.
     */
    internal fun apiRegister() {
        disposables.add(apiService.register(collectParams().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val appId = it.appId
                    val deviceId = it.deviceId
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                            "app_id", appId).apply()
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                            "device_id", deviceId).apply()
                    // Must come before apiHello: without a generated key, apiHello fails on
                    // apiKey!!.
                    val authorization = Authorization(context!!)
                    authorization.generate(appId, deviceId)
                    apiHello()
                }, {
                    // view!! is reached only while the view exists, since onDestroyView clears
                    // disposables and this callback is then not delivered.
                    val snackbar = Snackbar.make(view!!.findViewById(R.id.linearLayoutError),
                            getString(R.string.error_loading_data), Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction(getString(R.string.retry)) { apiRegister() }
                    setSnackbarMargin(snackbar)
                }))
    }

    /**
     * Sends the register fields plus empty "facebookid" and "rnd", the stored push token and, if
     * one is stored, "i". On success it stores the result and decides whether a login must finish
     * before the hello result is applied; on error it shows a retry snackbar like apiRegister.
     */
    internal fun apiHello() {
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val pushToken = settings.getString("firebase_token", "")
        val apiKey = Authorization(context!!).key
        val params: JSONObject = collectParams()
        params.put("facebookid", "")
        params.put("rnd", "")
        params.put("pushtoken", pushToken)
        // add hidden identity if present
        val hiddenIdentity = settings.getString("hidden_identity", "")
        if (!hiddenIdentity.isNullOrEmpty()) {
            params.put("i", settings.getString("hidden_identity", ""))
        }
        // Read before the request, so the login decision uses user_id as it was when the call
        // started.
        val userId = settings.getString("user_id", "")
        disposables.add(apiService.hello(apiKey!!, params.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mHelloResult = it
                    val packageName = context!!.packageName.cleanPackageName()
                    // For the listed package names, login runs only when the app config has
                    // AutoLogin or CheckLoginStatus and a user_id is stored, and handleResultHello
                    // is then postponed until apiLogin ends. For any other package, apiLogin
                    // starts alongside and handleResultHello runs at once without waiting.
                    if (packageName == App.TAKEAWAY || packageName == App.TAKEAWAYSUMMER || packageName == App.ALLGAEUCLASSICS || packageName == App.ALLIANZGS_POTSDAM || packageName == App.ESB_EVENTS || packageName == App.KNOW_HOW_BOERSE) {
                        val config = context?.let { ConfigChain(it) }?.load(ConfigChain.APPCONFIG)!!
                        val autoLogin = config.reset().getMap("StartUp").getBoolean("AutoLogin", false).mBoolean
                        val checkLoginStatus = config.reset().getMap("StartUp").getBoolean("CheckLoginStatus", false).mBoolean
                        if (autoLogin || checkLoginStatus) {
                            if (userId.isNotEmpty()) {
                                // call login api
                                apiLogin()
                            } else {
                                handleResultHello()
                            }
                        } else {
                            handleResultHello()
                        }
                    } else {
                        if (userId.isNotEmpty()) {
                            // call login api
                            apiLogin()
                        }
                        handleResultHello()
                    }
                }, {
                    val snackbar = Snackbar.make(view!!.findViewById(R.id.linearLayoutError),
                            getString(R.string.error_loading_data), Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction(getString(R.string.retry)) { apiHello() }
                    setSnackbarMargin(snackbar)
                }))
    }

    /**
     * Logs in with the stored username and password, taking the body realm from mMap and the path
     * realm from the "realm" preference. Success stores the profile and failure wipes credentials
     * and profile; both then resend the push token and, for the package names listed in apiHello,
     * go on to handleResultHello.
     */
    private fun apiLogin() {
        val pref = PreferenceManager.getDefaultSharedPreferences(activity)
        val apiKey = Authorization(context!!).key
        val jsonBody = JSONObject()
        jsonBody.put("Realm", mMap["realm"])
        jsonBody.put("LoginName", pref.getString("username", ""))
        jsonBody.put("Password", pref.getString("password", ""))
        val realm = pref.getString("realm", "")!!
        disposable = loginService.loginUser(apiKey!!, realm, jsonBody.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pref.edit().putString("user_id", it.userId).apply()
                    pref.edit().putString("user_group", it.userGroups).apply()
                    pref.edit().putString("email", it.email).apply()
                    pref.edit().putString("is_active", it.isActive).apply()
                    pref.edit().putString("first_name", it.firstname).apply()
                    pref.edit().putString("last_name", it.lastname).apply()
                    pref.edit().putString("property_one", it.property1).apply()
                    pref.edit().putString("property_two", it.property2).apply()
                    // Guards against a stored set holding one empty string: "".split(",") yields
                    // [""]. With "a,b" the set becomes {a, b}; with an empty string the earlier
                    // set stays.
                    if (it.tagsOffering.isNotEmpty()) {
                        pref.edit().putStringSet("set_tags_offering", it.tagsOffering.split(",").toMutableSet()).apply()
                    }
                    if (it.tagsSeekingFor.isNotEmpty()) {
                        pref.edit().putStringSet("set_tags_seeking_for", it.tagsSeekingFor.split(",").toMutableSet()).apply()
                    }
                    pref.edit().putString("user_avatar_url", it.avatarUrl).apply()
                    // Stored as true only when the server sends 1; any other number gives false.
                    pref.edit().putBoolean("contact_allowed", it.contactAllowed == 1).apply()
                    // Runs after user_group is stored because the push token request sends that
                    // group.
                    sendFirebaseTokenToServer()
                    // the answer can come after the splash has been left: the login is kept, the splash goes on no more
                    val packageName = (context ?: return@subscribe).packageName.cleanPackageName()
                    if (packageName == App.TAKEAWAY || packageName == App.TAKEAWAYSUMMER || packageName == App.ALLGAEUCLASSICS || packageName == App.ALLIANZGS_POTSDAM || packageName == App.ESB_EVENTS || packageName == App.KNOW_HOW_BOERSE) {
                        handleResultHello()
                    }
                }, {
                    // fail / no success...reset login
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
                    pref.edit().putStringSet("set_tags_offering", mutableSetOf()).apply()
                    pref.edit().putStringSet("set_tags_seeking_for", mutableSetOf()).apply()
                    pref.edit().putString("user_avatar_url", "").apply()
                    pref.edit().putBoolean("contact_allowed", false).apply()
                    sendFirebaseTokenToServer()
                    val packageName = (context ?: return@subscribe).packageName.cleanPackageName()
                    if (packageName == App.TAKEAWAY || packageName == App.TAKEAWAYSUMMER || packageName == App.ALLGAEUCLASSICS || packageName == App.ALLIANZGS_POTSDAM || packageName == App.ESB_EVENTS || packageName == App.KNOW_HOW_BOERSE) {
                        handleResultHello()
                    }
                })
    }

    /**
     * Login against the custom login endpoint of the supported apps.
     */
    @Throws(JSONException::class)
    fun loginApi(username: String, password: String) {
        // Picks the login endpoint by package name; for any package not named in the when, baseURL
        // stays empty. Success stores the given credentials and returned ids, failure blanks them,
        // and both resend the push token.
        val packageName = context!!.packageName.cleanPackageName()
        var baseURL = ""
        when (packageName) {
            App.BELGIANVOLLEYLEAGUE -> baseURL = "https://portal-b.example/api/api-logincheck.php"
            App.LNVTV -> baseURL = "https://portal-a.example/api/api-logincheck.php"
            App.NVAUSA -> baseURL = "https://portal-c.example/api/api-logincheck.php"
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val apiKey = Authorization(context!!).key
        val jsonBody = JSONObject()
        jsonBody.put("realm", preferences.getString("realm", ""))
        jsonBody.put("LoginName", username)
        jsonBody.put("Password", password)
        disposable = customService.loginUserBelgianVolleyTV(baseURL, apiKey!!, jsonBody.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    preferences.edit().putString("username", username).apply()
                    preferences.edit().putString("password", password).apply()
                    preferences.edit().putString("user_id", it.userId).apply()
                    preferences.edit().putString("user_group", it.userGroups).apply()
                    preferences.edit().putString("email", it.email).apply()
                    sendFirebaseTokenToServer()
                }, {
                    preferences.edit().putString("username", "").apply()
                    preferences.edit().putString("password", "").apply()
                    preferences.edit().putString("user_id", "").apply()
                    preferences.edit().putString("user_group", "").apply()
                    preferences.edit().putString("email", "").apply()
                    sendFirebaseTokenToServer()
                })
    }

    /**
     * Sends the stored push token, realm and user_group, with "plattform" set to "gcm". It does
     * nothing when the fragment is detached or no API key exists. For two specific package names a
     * non-empty "group" value is first copied into "username". The response and any error are
     * ignored.
     */
    private fun sendFirebaseTokenToServer() {
        val context = context
        if (context != null) {
            val settings = PreferenceManager.getDefaultSharedPreferences(context)
            if (this.context!!.packageName == "com.company365.schoolando" || this.context!!.packageName == "com.company365.schoolando.debug") {
                val group = settings.getString("group", "")
                if (group.isNotEmpty()) {
                    settings.edit().putString("username", settings.getString("group", "")).apply()
                }
            }
            val pushToken = settings.getString("firebase_token", "")

            val apiKey = Authorization(context).key
            if (apiKey != null) {
                try {
                    val jsonBody = JSONObject()
                    jsonBody.put("realm", settings.getString("realm", ""))
                    jsonBody.put("token", pushToken)
                    jsonBody.put("plattform", "gcm")
                    jsonBody.put("groups", settings.getString("user_group", ""))
                    disposable = apiService.sendFirebaseToken(apiKey, jsonBody.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ }, { })
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Writes each payload entry into preferences, shows a countdown if both countdown keys are
     * set, then checks versions; only a passing check continues to processHelloContent, otherwise
     * the version dialog decides.
     */
    private fun handleResultHello() {
        // Payload anwenden
        val settings = PreferenceManager.getDefaultSharedPreferences(activity)
        val payload = mHelloResult!!.payload
        if (payload.isNotEmpty()) {
            // Entries are comma-separated key=value pairs: "a=1,b=2" stores a="1" and b="2". An
            // entry without "=" is skipped, and "a=b=c" stores a="b", dropping the rest.
            val data = payload.split(",")
            for (entry in data) {
                val keyValue = entry.split("=")
                if (keyValue.size < 2) continue
                val edit = settings.edit()
                edit.putString(keyValue[0], keyValue[1])
                edit.apply()
            }
        }

        // check for countdown view
        val showCountdown = settings.getString("ShowCountdown", "")
        val countdownText = settings.getString("CountdownText", "")
        if (showCountdown.isNotEmpty() && countdownText.isNotEmpty()) {
            setCountdown(showCountdown)
            val textView = view!!.findViewById<TextView>(R.id.textViewCountDownInfo)
            textView.text = countdownText
        }

        // versionCheck
        val versionOK = checkVersion(mHelloResult!!.currentAppVersion, mHelloResult!!.requiredAppVersion)

        if (versionOK) {
            processHelloContent()
        }
    }

    /**
     * An empty version becomes "0.0.0". Deprecated is tested before outdated, so a version that is
     * both gets the blocking dialog (type 0).
     */
    private fun checkVersion(currentVersion: String, requiredVersion: String): Boolean {
        val latestVersion = if (currentVersion.isEmpty()) "0.0.0" else currentVersion
        val requiredVersion = if (requiredVersion.isEmpty()) "0.0.0" else requiredVersion
        val vc = VersionChecker(latestVersion, requiredVersion)
        vc.init()
        if (vc.isDeprecated()) {
            showVersionDialog(0)
            return false
        } else if (vc.isOutdated()) {
            showVersionDialog(1)
            return false
        }
        return true
    }

    /**
     * Type 0 offers Close, which finishes the activity; type 1 offers Ignore, which continues with
     * processHelloContent. The store button opens the app's market page and leaves mWork false, so
     * the splash does not advance on its own. The dialog cannot be cancelled, so the user must
     * pick a button.
     */
    private fun showVersionDialog(type: Int) {
        val builder = AlertDialog.Builder(context!!)

        when (type) {
            0 -> {
                builder.setTitle(getString(R.string.old_app))
                builder.setMessage(getString(R.string.old_app_text))
            }
            1 -> {
                builder.setTitle(getString(R.string.new_app))
                builder.setMessage(getString(R.string.new_app_text))
            }
        }

        builder.setPositiveButton(getString(R.string.open_play_store)) { _, _ ->
            // open the app's page in the Play Store
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context!!.packageName)))
        }

        val negativeText = when (type) {
            0 -> getString(R.string.close)
            1 -> getString(R.string.ignore)
            else -> ""
        }

        builder.setNegativeButton(negativeText) { dialog, _ ->
            dialog.dismiss()
            when (type) {
                0 -> activity!!.finish()
                1 -> processHelloContent()
            }
        }

        val dialog = builder.create()
        dialog.setCancelable(false)
        // Button colors are set in the show listener because AlertDialog buttons are only created
        // once the dialog is shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Starts the photo stream request, stores hashtags and payload values, and starts one download
     * per remote content entry, then sets mWork. The requests are not awaited, so the next
     * fragment can appear before their results are stored.
     */
    private fun processHelloContent() {
        getAllData()

        // Hashtags
        val helper = HashTagHelper(context!!)
        helper.generate(mHelloResult!!.hashtags)

        // Payload
        val payload = Payload(context!!)
        payload.storeValues(mHelloResult!!.payload)

        // Load remote content
        @Suppress("UNCHECKED_CAST")
        val remoteContents = (mMap["RemoteContent"] as ArrayList<Map<String, Any>>)
        var count = 0
        for (map in remoteContents) {
            count++
            val isLast: Boolean = count == remoteContents.size
            loadRemoteContent(map, isLast)
            // set downloadBase
            val downloadBase = map["Url"] as String
            val key = map["Key"] as String
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            preferences.edit().putString(key + "_url", downloadBase).apply()
        }

        mWork = true
        nextFragment()
    }

    /**
     * Requests the photo stream with the stored position and language, defaulting to "0.0", "0.0"
     * and "de-DE", and the realm from a fresh read of the settings file. Success stores the
     * response as JSON plus the current time in milliseconds; errors are ignored, so earlier
     * content stays.
     */
    private fun getAllData() {
        // loading photo stream data
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        val fis = context!!.openFileInput("map_any.txt")
        val ois = ObjectInputStream(fis)
        @Suppress("UNCHECKED_CAST")
        val map = ois.readObject() as Map<String, Any>
        ois.close()
        val apiKey = Authorization(context!!).key

        val jsonBody = JSONObject()
        jsonBody.put("favorites", JSONArray())
        jsonBody.put("friends", JSONArray())
        jsonBody.put("lat", settings.getString("latitude", "0.0"))
        jsonBody.put("lon", settings.getString("longitude", "0.0"))
        jsonBody.put("locale", settings.getString("language", "de-DE"))
        jsonBody.put("radius", "0")
        jsonBody.put("realm", map["realm"])
        disposable = apiService.getPhotoStream(apiKey!!, jsonBody.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val gson = Gson()
                    val json = gson.toJson(it)
                    settings.edit().putString("fotostream_content", json).apply()
                    // store time of data
                    settings.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()
                }, { })
    }

    /**
     * Common identity fields for register and hello; needs an attached context and an initialized
     * mMap.
     */
    private fun collectParams(): JSONObject {
        val params = JSONObject()
        params.put("os", getSystemVersion())
        params.put("appVersion", getAppVersion())
        params.put("lon", longitude)
        params.put("lat", latitude)
        params.put("locale", getLocale(context!!))
        params.put("deviceid", getDeviceId(context!!))
        params.put("realm", mMap["realm"])
        return params
    }

    /**
     * Pads to two characters: "5" becomes "05", "12" is unchanged and "" becomes "0".
     */
    fun fillWithZero(time: String): String {
        var newTime = time
        if (newTime.length < 2) {
            newTime = "0$newTime"
        }
        return newTime
    }

    /**
     * Shows the countdown area only when the time difference is positive and hides it when the
     * timer ends; e.g. 90000 hides it after about 90 s. onTick does nothing, so the area shows no
     * running time.
     */
    fun setCountdown(time: String) {
        // set countdown
        val timeDiff = getTimeDifference(time)
        if (timeDiff > 0) {
            val linearLayoutCountdown = view!!.findViewById<LinearLayout>(R.id.linearLayoutCountdown)
            linearLayoutCountdown.visibility = View.VISIBLE
            val linearLayoutCountdownNew = view!!.findViewById<LinearLayout>(R.id.linearLayoutCountdown)
            addPadding(linearLayoutCountdownNew)
            object : CountDownTimer(timeDiff, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // view?. is used because the timer can end after the fragment's view is gone.
                    view?.findViewById<LinearLayout>(R.id.linearLayoutCountdown)?.visibility = View.GONE
                }
            }.start()
        }
    }

    /**
     * Replaces the view's layout params with full-width, wrap-height LinearLayout params and adds
     * bottom padding equal to the navigation bar height, only where shouldAddNavigationBarPadding
     * allows.
     */
    fun addPadding(view: View) {
        if (shouldAddNavigationBarPadding(context!!)) {
            view.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            view.setPadding(0, 0, 0, getSystemNavigationBarHeight(context!!))
        }
    }

    fun loadRemoteContent() {

    }

    /**
     * Stores the URL under "<Key>_url", then fetches and stores the result as JSON under
     * "<Key>_content". URLs containing both placeholders, in any case, go to downloadService;
     * others are fetched as given. On failure the earlier content stays.
     */
    fun loadRemoteContent(map: Map<String, Any>, last: Boolean) {
        val downloadBase = map["Url"] as String
        val key = map["Key"] as String
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putString(key + "_url", downloadBase).apply()
        // load data from URL
        if (downloadBase.contains("{DownloadBase}", true) && downloadBase.contains("{realm}", true)) {
            // With "{DownloadBase}/{realm}/files/news.json", fileName is "news.json"; remote drops
            // the last segment, then the first two: "{DownloadBase}/{realm}/files" becomes
            // "files".
            val fileName = downloadBase.substringAfterLast("/")
            val remote = downloadBase.substringBeforeLast("/").substringAfter("/").substringAfter("/")
            disposable = downloadService.remoteContent(mMap["realm"] as String, remote, fileName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        preferences.edit().putString(key + "_content", Gson().toJson(it)).apply()
                    }, {
                        it.printStackTrace()
                    })
        } else {
            disposable = customService.remoteContentCustom(downloadBase)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        preferences.edit().putString(key + "_content", Gson().toJson(it)).apply()
                    }, { })
        }
    }

    /**
     * With no navigation bar the snackbar is shown unchanged. Otherwise it is lifted by the bar
     * height, by margin when useSnackbarMargin is true and by padding when false.
     * CoordinatorLayout params are used because the snackbar is placed in the CoordinatorLayout
     * passed to Snackbar.make.
     */
    internal fun setSnackbarMargin(snackbar: Snackbar) {
        if (hasSystemNavigationBar(context!!)) {
            val sbView = snackbar.view
            if (!useSnackbarMargin) {
                sbView.setPadding(0, 0, 0, getSystemNavigationBarHeight(context!!))
            } else {
                val params = CoordinatorLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, 0, 0, getSystemNavigationBarHeight(context!!))
                sbView.layoutParams = params
            }
        }
        snackbar.show()
    }

    /**
     * Casts the error container to CoordinatorLayout and, when a navigation bar exists, gives it a
     * bottom margin of the bar height.
     */
    fun setErrorLayout(): View {
        val errorLayout = view!!.findViewById<View>(R.id.linearLayoutError) as CoordinatorLayout
        if (hasSystemNavigationBar(context!!)) {
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, getSystemNavigationBarHeight(context!!))
            errorLayout.layoutParams = params
        }
        return errorLayout
    }

    /**
     * Called from the splash delay and from processHelloContent; only the later of the two finds
     * both flags set. E.g. a 3 s delay with hello done at 1 s advances at 3 s; hello done at 5 s
     * advances at 5 s.
     */
    fun nextFragment() {
        if (mListener != null && mTimer && mWork) {
            onButtonPressed(Constant.NEXT)
        }
    }

    /**
     * Applies the AppTheme on components.
     * Use 'setBackgroundImage' and 'setTextColorTextViewAll' to apply the theme.
     */
    private fun applyTheme() {
        // Reads SplashScreen settings from the theme config. A null image keeps the layout's own
        // background. The accent color tints the progress bar and every TextView in the activity
        // window, not only in this fragment.
        val config = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        // setup background image
        val backgroundImage = config.reset().getMap(AppTheme.COMPONENTS)
                .getMap("SplashScreen").getDrawable("DefaultImageName").mDrawable
        if (backgroundImage != null) {
            val imageViewBackground = view!!.findViewById<ImageView>(R.id.imageViewBackground)
            setBackgroundImage(imageViewBackground, backgroundImage)
        }

        // setup progress bar color
        val accentColor = config.reset().getMap(AppTheme.COMPONENTS)
                .getMap("SplashScreen").getColor("AccentColor")
        val progressBar = view!!.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.indeterminateDrawable.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY)

        // setup text color
        setTextColorTextViewAll(activity!!.window.decorView as ViewGroup, accentColor)
    }

    /**
     * Passes this fragment's class so the listener can tell which screen sent the action.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this::class.java)
        }
    }

    /**
     * The host must implement FragmentInteractionListener; any other host makes attaching fail
     * with RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes register and hello subscriptions so their view!! callbacks do not run
        // without a view, and keeps the container usable if a new view is created.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // After this, nextFragment can no longer advance, even if the timer or downloads finish
        // later.
        mListener = null
    }

}
