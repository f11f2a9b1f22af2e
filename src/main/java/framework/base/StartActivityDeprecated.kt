/*
 * Starts up by requesting a GPS fix, whose coordinates are kept as strings, then parses two JSON
 * maps stored in default shared preferences and shows and logs how long each parse took. The map
 * parsed from "config_any" is kept in hashMapAny and supplies the realm field of the request body
 * built by getParams_2. apiRegister posts that body, stores the returned app and device ids
 * through Authorization, and only then calls apiHello, which reads the stored key back. main3
 * leaves for MainActivity, and onPause disposes whichever subscription was stored last.
 */
package framework.base

import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.base.util.Shortcut
import framework.helper.appVersion
import framework.helper.getDeviceId
import framework.helper.getLocale
import framework.helper.systemVersion
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.system.measureTimeMillis
import kotlin.text.Charsets

import org.json.JSONObject

/**
 * Implements LocationHelper.Listener so that it receives the result of the getLocation call made
 * in onCreate.
 */
class StartActivityDeprecated : AppCompatActivity(), LocationHelper.Listener {

    private lateinit var mContext: StartActivityDeprecated
    var disposable: Disposable? = null

    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    /**
     * These stay empty until onLocationFound runs, so a request body built before a fix arrives
     * sends empty lon and lat.
     */
    private var longitude: String = ""
    private var latitude: String = ""
    private var preferences: SharedPreferences? = null
    private lateinit var hashMapString: Map<String, String>
    private lateinit var hashMapAny: Map<String, Any>

    override fun onLocationFound(location: Location?) {
        // With a null location the safe call yields null, and toString() turns that into the text
        // "null", so both fields then hold "null" rather than staying empty.
        longitude = location?.longitude.toString()
        latitude = location?.latitude.toString()
    }

    override fun onLocationNotFound() {
        toast(this, "there was a problem getting gps data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        mContext = this
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        // The activity passes itself as the listener, so the fix arrives through onLocationFound
        // or onLocationNotFound.
        LocationHelper(mContext).getLocation(LocationHelper.Method.GPS, this)

        // The anonymous TypeToken keeps the generic map type at runtime, so Gson knows to build a
        // map, and the result is then cast to the non-null Map type.
        val mapTypeReference = object : TypeToken<Map<String?, String?>?>() {}
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(mContext)
        // Only the JSON parse sits inside measureTimeMillis, and this preference read happens
        // before timing starts.
        val mapString = sharedPreferences.getString("config", null)
        // only the load time is measured, the loaded map itself is not kept
        val time = measureTimeMillis {
            val loadedMap = Gson().fromJson<Any>(mapString, mapTypeReference.type) as Map<String, String>
        }

        Toast.makeText(mContext, "Time to load Map<String, String> from Pref : $time", Toast.LENGTH_SHORT).show()
        Log.d("CONFIG_LOG", "Time to load Map<String, String> from Pref : $time")

        val mapTypeReferenceAny = object : TypeToken<Map<String?, Any?>?>() {}
        val sharedPreferencesNew = PreferenceManager.getDefaultSharedPreferences(mContext)
        val mapStringAny = sharedPreferencesNew.getString("config_any", null)
        val timeToRetrieveTheMap = measureTimeMillis {
            // With Any as the value type, Gson picks each value's type from the JSON itself; for
            // example, numbers come back as Double.
            hashMapAny = Gson().fromJson<Any>(mapStringAny, mapTypeReferenceAny.type) as Map<String, Any>
        }
        Toast.makeText(mContext, "Time to load Map<String, Any> from Pref : $timeToRetrieveTheMap", Toast.LENGTH_SHORT).show()
        Log.d("CONFIG_LOG", "Time to load Map<String, Any> from Pref : $timeToRetrieveTheMap")

        // This parses the same mapStringAny again and replaces hashMapAny, so the figure times a
        // second parse of text already in memory, with no new read.
        val timeToRetrieveTheMap3 = measureTimeMillis {
            hashMapAny = Gson().fromJson<Any>(mapStringAny, mapTypeReferenceAny.type) as Map<String, Any>
        }
        Toast.makeText(mContext, "Time to load Map<String, Any> from Storage : $timeToRetrieveTheMap3", Toast.LENGTH_SHORT).show()
        Log.d("CONFIG_LOG", "Time to load Map<String, Any> from Storage : $timeToRetrieveTheMap3")
    }

    //-------------------------------------------------------------------------------------------------
    fun main3(v: View) {
        // It takes a View so that it can serve as a click handler, and it only builds the intent
        // and hands it off.
        val intent = Intent(this, MainActivity::class.java)
        handleActivity(intent)
    }

    private fun handleActivity(intent: Intent) {
        // Shortcut generation is limited to API 26 (O) and later. On older versions the next
        // activity is started without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Shortcut(this).generate()
        }

        startActivity(intent)
        // finish() removes this screen, so Back from MainActivity does not return here.
        finish()
    }

    fun getFacebookLoginStatus() {

    }

    //--------------------------------------------------------------------------------
    fun doCompareVersion() {


    }

    //--------------------------------------------------------------------------------
    fun getUserSettings() {

    }

    //---------------------------------------------------------------------
    fun getAppId() {

    }

    //-----------------------------------------------------------------------------------------
    fun doDownloads() {

    }

    //-----------------------------------------------------------------------------------------

    fun getGeoLocation() {

    }


    //-----------------------------------------------------------------------------------------
    fun apiGetAllData() {

    }

    private fun apiRegister() {
        // The request runs on the io scheduler and delivers its result on the main thread, where
        // the toasts and the follow-up call are made.
        disposable = apiService.register(getParams_2().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                toast(this, "register all right")
                val appId: String = it.appId
                val deviceId: String = it.deviceId

                // The ids must be stored before apiHello runs, because apiHello reads the key back
                // from Authorization and unwraps it with !!, which throws if no key is stored.
                Authorization(this).generate(appId, deviceId)
                apiHello()
            }, {
                toast(this, "register error:${it.message}")
            })
    }

    private fun apiHello() {
        val key = Authorization(this).key
        val params = getParams_2()
        // These extra fields are sent as empty strings on top of the common body from getParams_2.
        params.put("facebookid", "")
        params.put("rnd", "")
        params.put("Pushtoken", "")
        params.put("appId", "")
        params.put("firebaseToken", "")
        disposable = apiService.hello(key!!, params.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                toast(this, "hello all right")
            }, {
                toast(this, "hello error:${it.message}")
            })
    }

    private fun generateAuthKey(appId: String, deviceId: String): String {
        val value = "$appId:$deviceId"
        val authKey = "Basic " + Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return authKey
    }

    private fun getParams_2(): JSONObject {
        val params = JSONObject()
        params.put("os", systemVersion)
        params.put("appVersion", appVersion)
        params.put("lon", longitude)
        params.put("lat", latitude)
        params.put("locale", getLocale(this))
        params.put("deviceid", getDeviceId(mContext))
        // JSONObject.put replaces an existing key, so after the next line the body carries
        // hashMapAny's realm. getValue throws NoSuchElementException when that map has no "realm"
        // entry.
        params.put("realm", hashMapString["realm"])
        params.put("realm", hashMapAny.getValue("realm"))
        return params
    }

    override fun onPause() {
        super.onPause()
        // Only the subscription stored last is disposed, which stops its result from being
        // delivered to the paused activity.
        disposable?.dispose()
    }


}
