/*
 * Declares Retrofit endpoints that read a page's avatar, post feed and name from the Graph API,
 * returning RxJava 2 Observables. Each endpoint takes the page name as a path segment and the
 * access token as a query parameter. create() builds an OkHttp client that logs full traffic with
 * tokens masked, and wires it into a Retrofit instance.
 */
package framework.base.rest

import framework.base.rest.rssconverter.RssConverterFactory
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FacebookService {
    @GET("{PAGENAME}/picture")
    fun getPageAvatar(@Path(value = "PAGENAME") pageName: String,
                      @Query(value="access_token") accessToken:String): Observable<FacebookModel>

    /**
     * The fields parameter names the post fields requested. Of these, id, type, picture, story,
     * status_type, message, attachments and created_time map onto FacebookItem by name.
     */
    @GET("{PAGENAME}/posts?fields=id,type,picture,shares,story,status_type,message,attachments,created_time")
    fun getPageFeed(@Path(value = "PAGENAME") pageName: String,
                      @Query(value="access_token") accessToken:String): Observable<FacebookModel.FacebookStream>

    @GET("{PAGENAME}")
    fun getPageName(@Path(value = "PAGENAME") pageName: String,
                      @Query(value="access_token") accessToken:String): Observable<FacebookModel.FacebookName>

    companion object {
        // The regex ends the masked value at the next ampersand or whitespace, so
        // "access_token=abc&limit=5" is logged as "access_token=***&limit=5".
        fun create(): FacebookService {
            // Masks the access token in logged request URLs
            val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                HttpLoggingInterceptor.Logger.DEFAULT.log(
                        message.replace(Regex("access_token=[^&\\s]*"), "access_token=***"))
            })
            interceptor.apply {
                interceptor.level = HttpLoggingInterceptor.Level.BODY
            }
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.addInterceptor(interceptor)

            // Retrofit asks converter factories in the order they were added, so the scalars
            // converter takes String and primitive bodies before Moshi does.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addConverterFactory(RssConverterFactory.create())
                    .baseUrl("https://graph.facebook.com/")
                    .client(okHttpClientBuilder.build())
                    .build()
            return retrofit.create<FacebookService>(FacebookService::class.java)
        }
    }
}
