/*
 * Fetches car locations from the backend and posts a user's position to it, running requests on
 * the io scheduler and delivering results on the main thread. Fetched lists go to the listener
 * with code 200, while sendLocation only logs its outcome. Both requests store their subscription
 * in the same disposable field, so destroy cancels only the most recently started one.
 */
package framework.base

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.Attributes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.EOFException
import org.json.JSONObject

class ApiMaps(val context: Context,
              val listener: (Int, List<Model.Car>) -> Unit) {

    private var mAttributes : Attributes? = null
    val apiService: ApiService by lazy {
        ApiService.create("https://messaging-backend.example/api/")
    }

    var disposable: Disposable? = null

    fun generate(): ApiMaps{return  this}

    fun getLocations(): ApiMaps {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val authorization = Authorization(context).key
        // A missing authorization key throws NullPointerException synchronously. Realm defaults to
        // an empty string, and no user id is sent for this request.
        disposable =
                apiService.getLocations(
                        authorization ?: throw NullPointerException(),prefs.getString("realm","")
                )
                        .subscribeOn(
                                Schedulers.io()
                        )
                        .observeOn(
                                AndroidSchedulers.mainThread()
                        )
                        .subscribe(
                                { listener(200,it)},
                                // An empty response body is reported as an empty list
                                {Log.d("error",it.message) ; if(it is EOFException){ listener(200, mutableListOf())}}
                        )
        return this
    }

    fun sendLocation(userId:String, lat: Double, lon: Double): ApiMaps {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val authorization = Authorization(context).key
        // Coordinates are stored as strings, so lat 52.5 and lon 13.4 produce the body
        // {"lat":"52.5","lon":"13.4"}.
        val body = JSONObject()
        body.put("lat", lat.toString())
        body.put("lon", lon.toString())
        // The target user comes from the userId argument rather than from preferences.
        disposable =
                apiService.sendLocation(
                        authorization ?: throw NullPointerException(),
                        prefs.getString("realm",""),
                        userId,
                        body.toString()
                )
                        .subscribeOn(
                                Schedulers.io()
                        )
                        .observeOn(
                                AndroidSchedulers.mainThread()
                        )
                        .subscribe({
                            Log.d("success","location sent")
                        },{
                            // Failures are only logged, and the listener is never called for this
                            // request.
                            Log.d("error",it.message)
                        })
        return this
    }

    fun destroy(){
        disposable?.dispose()
    }

}
