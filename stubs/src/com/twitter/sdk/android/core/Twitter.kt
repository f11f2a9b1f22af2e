// Stand-in for Twitter Kit's core (com.twitter.sdk.android, not served), with only what the app calls:
// Twitter.initialize keeps the config; TwitterCore's API client gets an app-only bearer token for the
// config's consumer key and secret (POST oauth2/token) and reads the REST API's user timeline and search
// as JSON into the models (com.twitter.sdk.android.core.models).
package com.twitter.sdk.android.core

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.twitter.sdk.android.core.models.Search
import com.twitter.sdk.android.core.models.Tweet

import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

import java.io.IOException

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

/** Writes the API client's messages of logLevel (an android.util.Log priority) and above. */
class DefaultLogger(private val logLevel: Int) {
    fun log(priority: Int, message: String) {
        if (priority >= logLevel) Log.println(priority, "Twitter", message)
    }
}

class TwitterConfig private constructor(
    val context: Context?,
    val logger: DefaultLogger?,
    val twitterAuthConfig: TwitterAuthConfig?,
    val debug: Boolean
) {
    /**
     * This builder keeps a null context, whereas Twitter Kit's builder throws
     * IllegalArgumentException for one.
     */
    class Builder(private val context: Context?) {
        private var logger: DefaultLogger? = null
        private var authConfig: TwitterAuthConfig? = null
        private var debug = false

        fun logger(logger: DefaultLogger) = apply { this.logger = logger }
        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { this.authConfig = authConfig }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = TwitterConfig(context, logger, authConfig, debug)
    }
}

object Twitter {
    @Volatile internal var config: TwitterConfig? = null

    fun initialize(config: TwitterConfig) {
        this.config = config
    }
}

/** The API client for the config last given to Twitter.initialize. */
class TwitterCore private constructor(internal val config: TwitterConfig) {
    val apiClient = TwitterApiClient(config)

    companion object {
        const val API_URL = "https://api.twitter.com/"
        private var instance: TwitterCore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): TwitterCore {
            val config = Twitter.config ?: throw IllegalStateException("Twitter.initialize must be called first")
            // A new TwitterCore is built whenever Twitter.initialize has been given another config
            // since the last call, whereas Twitter Kit keeps its first instance.
            return instance?.takeIf { it.config === config } ?: TwitterCore(config).also { instance = it }
        }
    }
}

interface StatusesService {
    @GET("1.1/statuses/user_timeline.json")
    fun userTimeline(
        @Query("user_id") userId: Long?,
        @Query("screen_name") screenName: String?,
        @Query("count") count: Int?,
        @Query("since_id") sinceId: Long?,
        @Query("max_id") maxId: Long?,
        @Query("trim_user") trimUser: Boolean?,
        @Query("exclude_replies") excludeReplies: Boolean?,
        @Query("contributor_details") contributeDetails: Boolean?,
        @Query("include_rts") includeRetweets: Boolean?
    ): Call<List<Tweet>>
}

interface SearchService {
    @GET("1.1/search/tweets.json")
    fun tweets(
        @Query("q") query: String,
        @Query("geocode") geocode: String?,
        @Query("lang") lang: String?,
        @Query("locale") locale: String?,
        @Query("result_type") resultType: String?,
        @Query("count") count: Int?,
        @Query("until") until: String?,
        @Query("since_id") sinceId: Long?,
        @Query("max_id") maxId: Long?,
        @Query("include_entities") includeEntities: Boolean?
    ): Call<Search>
}

class TwitterApiClient internal constructor(private val config: TwitterConfig) {
    private class Token(@SerializedName("access_token") val accessToken: String?)

    private val http = OkHttpClient()
    private var bearer: String? = null

    private val retrofit = Retrofit.Builder()
        .baseUrl(TwitterCore.API_URL)
        .client(http.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder().header("Authorization", "Bearer " + bearerToken()).build()
            chain.proceed(request).also { log("${request.method()} ${request.url()} -> ${it.code()}") }
        }.build())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()

    val statusesService: StatusesService = retrofit.create(StatusesService::class.java)
    val searchService: SearchService = retrofit.create(SearchService::class.java)

    /** The app-only token, asked for once with the consumer key and secret. */
    @Synchronized
    private fun bearerToken(): String = bearer ?: run {
        val auth = config.twitterAuthConfig ?: throw IOException("no TwitterAuthConfig")
        val request = Request.Builder().url(TwitterCore.API_URL + "oauth2/token")
            .header("Authorization", Credentials.basic(auth.consumerKey, auth.consumerSecret))
            .post(FormBody.Builder().add("grant_type", "client_credentials").build())
            .build()
        http.newCall(request).execute().use { response ->
            log("POST ${request.url()} -> ${response.code()}")
            val token = if (response.isSuccessful) Gson().fromJson(response.body()!!.charStream(), Token::class.java).accessToken else null
            token ?: throw IOException("no bearer token: HTTP ${response.code()}")
        }.also { bearer = it }
    }

    private fun log(message: String) {
        if (config.debug) config.logger?.log(Log.DEBUG, message)
    }
}
