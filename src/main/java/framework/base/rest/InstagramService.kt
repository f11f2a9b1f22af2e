/*
 * Declares the one profile call. Each create() call builds a new Retrofit client for it, with
 * Moshi for JSON and RxJava2 so that the call returns an Observable.
 */
package framework.base.rest

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Instagram's public profile feed: the profile page as JSON (InstagramModel.InstagramStream) with
 * the account's latest posts.
 */
interface InstagramService {
    @GET("{PAGENAME}/?__a=1")
    fun getPageFeed(@Path(value = "PAGENAME") pageName: String): Observable<InstagramModel.InstagramStream>

    companion object {
        fun create(): InstagramService {
            val interceptor = HttpLoggingInterceptor()
            // BASIC logs only the request and response lines, not headers or bodies.
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(MoshiConverterFactory.create())
                    .baseUrl("https://www.instagram.com/")
                    .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
                    .build()
            // The request runs only when the returned Observable is subscribed.
            return retrofit.create(InstagramService::class.java)
        }
    }
}
