/*
 * Runs as a WorkManager job that sends an image upload start request and turns its outcome into
 * the job's Result. doWork blocks its own background thread on a one-count latch. It stays blocked
 * until the RxJava callback, delivered on the main thread, records a result and counts down. An
 * ACCESS_DENIED status or a request error asks for a retry, any other status is a success, and an
 * interrupted wait is a failure.
 */
package framework.base

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.appVersion
import framework.helper.getDeviceId
import framework.helper.getLocale
import framework.helper.systemVersion

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.CountDownLatch

import org.json.JSONObject

class UploadPhotoWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }
    var disposable: Disposable? = null

    override fun doWork(): Result {
        val latch = CountDownLatch(1)
        // Retry is the fallback if no callback records anything else.
        var result: Result = Result.retry()
        // The stored authorization key is unwrapped with !!, so doWork throws if no key has been
        // generated yet.
        val token = Authorization(applicationContext).key
        disposable = apiService.imageInitUpload(token!!, collectParams().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == Model.ACCESS_DENIED) {
                        result = Result.retry()
                        latch.countDown()
                    } else {
                        result = Result.success()
                        latch.countDown()
                    }
                }, {
                    result = Result.retry()
                    latch.countDown()
                })
        // await blocks until one of the callbacks counts down. Because countDown happens-before
        // await returns, the result written on the main thread is visible here.
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            result = Result.failure()
        }

        return result
    }

    private fun collectParams(): JSONObject {
        // Only os, appVersion, locale and deviceid carry values. Every other field, including lon
        // and lat, is sent as an empty string.
        val params = JSONObject()
        //------------------------------
        params.put("os", systemVersion)
        params.put("appVersion", appVersion)
        params.put("lon", "")
        params.put("lat", "")
        params.put("locale", getLocale(applicationContext))
        params.put("deviceid", getDeviceId(applicationContext))
        //------------------------------
        params.put("realm", "")
        //------------------------------
        params.put("streamname", "")
        params.put("streamid", "")
        params.put("FacebookID", "")
        params.put("FacebookUpload", "")
        params.put("rating", "")
        params.put("UserComment", "")
        params.put("type", "")
        params.put("picture", "")
        params.put("thumbnail", "")

        return params

    }
}
