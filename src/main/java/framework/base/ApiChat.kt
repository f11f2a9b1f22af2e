/*
 * Requests the chat list for the current user and passes it to the listener with code 200 on the
 * main thread, after running the call on the io scheduler. Callers construct it with a context and
 * listener, call loadContent to start the request and destroy to dispose it. Each loadContent call
 * replaces the stored disposable.
 */
package framework.base

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.Attributes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.EOFException

class ApiChat(val context: Context,
              val listener: (Int, List<Model.Chat>) -> Unit) {

    private var mAttributes : Attributes? = null
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_CHAT_V2)
    }

    var disposable: Disposable? = null

    fun generate(): ApiChat{return  this}

    fun loadContent(): ApiChat {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val authorization = Authorization(context).key
        // A missing authorization key throws NullPointerException before any request starts. Realm
        // and user_id fall back to empty strings when absent from default shared preferences.
        disposable =
                apiService.getChatList(
                        authorization ?: throw NullPointerException(),
                        prefs.getString("realm",""),
                        prefs.getString("user_id","")
                )
                        .subscribeOn(
                                Schedulers.io()
                        )
                        .observeOn(
                                AndroidSchedulers.mainThread()
                        )
                        .subscribe(
                                { listener(200,it)},{Log.d("error",it.message);it is EOFException}
                        )
        return this
    }

    fun destroy(){
        disposable?.dispose()
    }

}
