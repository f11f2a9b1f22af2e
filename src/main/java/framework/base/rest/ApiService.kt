/*
 * Declares the HTTP endpoints the app calls through Retrofit, each returning an RxJava2
 * Observable, and companion factories that build configured instances. Relative paths resolve
 * against the base URL given to a factory, while methods with @Url take an absolute address
 * instead. The factories differ mainly in their converter chains. create and createApiService
 * parse JSON with a Moshi instance that reads null strings as empty, createRss and
 * createImageUpload have no JSON converter, and remoteContent uses Moshi alone. Calls that need an
 * Authorization header take it as a parameter, so the caller supplies it on every request.
 */
package framework.base.rest

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

import framework.base.rest.rssconverter.RssConverterFactory
import framework.base.rest.rssconverter.RssFeed
import framework.base.vbl.VblModel

import io.reactivex.Observable

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/user/{USERID}/tags/{ACTION}/")
    fun addTag(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("USERID") userId: String,
        @Path("ACTION") action: String,
        @Body params: String
    ): Observable<ResponseBody>

    @GET("{REALM}/chat/{USERID}/list/updates")
    fun getChatList(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("USERID") userId: String
    ): Observable<List<Model.Chat>>

    @GET("{REALM}/chat/{CHANNEL_ID}")
    fun getChat(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("CHANNEL_ID") channelId: String
    ): Observable<List<Model.Message>>

    /**
     * Scalars declines the Any response type, so Moshi decodes the JSON into plain maps, lists,
     * strings, doubles or booleans.
     */
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/chat/{SENDER_ID}/{RECEIVER_ID}")
    fun sendMessage(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("SENDER_ID") senderId: String,
        @Path("RECEIVER_ID") receiverId: String,
        @Body params: String
    ): Observable<Any>

    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/login")
    fun loginUser(
            @Header("Authorization") auth: String,
            @Path("REALM") realm: String,
            @Body params: String
    ): Observable<Model.UserLogin>

    @Headers("Content-Type: image/jpg", "Connection: Keep-Alive", "x-ms-blob-type: BlockBlob")
    @POST("{REALM}/user/{SENDER_ID}/avatar")
    fun sendAvatar(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("SENDER_ID") senderId: String,
        @Body params: RequestBody
    ): Observable<String>


    /**
     * The property name becomes the last path segment, so each user property has its own URL.
     */
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/user/{USERID}/{PROPERTY}")
    fun sendProperty(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("USERID") userId: String,
        @Path("PROPERTY") property: String,
        @Body params: String
    ): Observable<Any>

    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/groups/")
    fun updateGroup(
        @Header("Authorization") auth: String,
        @Body params: String
    ): Observable<Any>

    @GET("{REALM}/user/")
    fun getUserList(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String
    ): Observable<List<Model.User>>

    /**
     * This is the same endpoint as getUserList. Only the declared type differs, so Moshi maps the
     * same response onto Model.Car.
     */
    @GET("{REALM}/user/")
    fun getLocations(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String
    ): Observable<List<Model.Car>>


    /**
     * No Authorization header is sent. The path ends in a fixed script name after the realm.
     */
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/qrscans-tracking.php")
    fun sendNote(
            @Path("REALM") realm: String,
            @Body params: String
    ): Observable<ResponseBody>

    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/content/qrscans-tracking.php")
    fun sendQRCode(
        @Path("REALM") realm: String,
        @Body params: String
    ): Observable<ResponseBody>

    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/token/")
    fun sendFirebaseToken(
        @Header("Authorization") auth: String,
        @Body params: String
    ): Observable<ResponseBody>


    @PUT("mvpvote/{REALM}/{GENDER}/{ID}/")
    fun sendMvP(
        @Path("REALM") realm: String,
        @Path("GENDER") gender: String,
        @Path("ID") playerId: String
    ): Observable<ResponseBody>

    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/hello/")
    fun hello(
        @Header("Authorization") auth: String,
        @Body params: String
    ): Observable<Model.HelloApp>

    /**
     * The locale is appended as ?locale=value.
     */
    @GET("{REALM}/votings")
    @Headers("Content-type: application/json", "Accept: application/json")
    fun getVoting(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Query("locale") locale: String
    ): Observable<List<Model.Voting>>

    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("{REALM}/votings/{VOTING_ID}")
    fun sendVoting(
        @Header("Authorization") auth: String,
        @Path("VOTING_ID") votingId: String,
        @Path("REALM") realm: String,
        @Body params: String
    ): Observable<ResponseBody>


    @Headers("Content-type: application/json", "Accept: application/json")
    @PUT("client/alldata/")
    fun getPhotoStream(
        @Header("Authorization") auth: String,
        @Body params: String
        ): Observable<Model.PhotoStream>

    @Headers("Content-type: application/json", "Accept: application/json")
    @GET("streams/{STREAMID}?lon=1&lat=1")
    fun getPhotoStreamDetails(
        @Header("Authorization") auth: String,
        @Path("STREAMID") streamId: String,
        @Query("realm") realm: String,
        @Query("locale") locale: String
    ): Observable<Model.ServerStream>


    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("moments/prepare/")
    fun imageInitUpload(
        @Header("Authorization") auth: String,
        @Body params: String
    ): Observable<Model.ImageInitUpload>



    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("moments/commit/")
    fun imageCommitUpload(
        @Header("Authorization") auth: String,
        @Body params: String
    ): Observable<ResponseBody>


    @Headers("Content-Type: image/jpg", "Connection: Keep-Alive", "x-ms-blob-type: BlockBlob")
    @PUT()
    fun imageFullUpload(
        @Url url: String,
        @Body image: RequestBody
    ): Observable<ResponseBody>

    @Headers("Content-Type: image/jpg", "Connection: Keep-Alive", "x-ms-blob-type: BlockBlob")
    @PUT()
    fun imageThumbUpload(
        @Url url: String,
        @Body image: RequestBody
    ): Observable<ResponseBody>

    @Headers("Content-type: application/json", "Accept: application/json")
    @HTTP(method = "DELETE", path = "{REALM}/user/{USERID}/tags/{ACTION}", hasBody = true)
    fun deleteTag(@Header("Authorization") auth: String,
                  @Path("REALM") realm: String,
                  @Path("USERID") userId: String,
                  @Path("ACTION") action: String,
                  @Body params: String): Observable<ResponseBody>

    @Headers("Content-type: application/json", "Accept: application/json")
    @GET("{REALM}/user/{USERID}/tags/suggestions")
    fun getTags(@Header("Authorization") auth: String,
                @Path("REALM") realm: String,
                @Path("USERID") userId: String
                ): Observable<List<Model.Tag>>

    /**
     * realm and locale travel as query parameters here, not as path segments.
     */
    @GET("client/notifications/")
    fun getNotifications(
        @Header("Authorization") auth: String,
        @Query("realm") realm: String,
        @Query("locale") locale: String
    ): Observable<List<Model.NotificationItem>>

    @GET("{REALM}/user/{USERID}/tags/matching")
    fun getMatchmakingList(
        @Header("Authorization") auth: String,
        @Path("REALM") realm: String,
        @Path("USERID") userId: String
    ): Observable<List<Model.UserLogin>>


    /**
     * The caller supplies the full address. The response list is decoded by whichever JSON
     * converter the instance has.
     */
    @GET()
    fun getOTTMovieList(
        @Url url: String
    ): Observable<List<Model.OTTMovie>>


    @GET()
    fun getVimeoData(
        @Header("Authorization") auth: String,
        @Url url: String
    ): Observable<Model.VimeoData>

    /**
     * The feed address is passed as a URL-encoded query parameter, and the response is parsed into
     * RssFeed.
     */
    @GET("proxy/rss/{REALM}")
    fun rssProxy(
        @Path("REALM") realm: String,
        @Query("fetchUrl") url: String
    ): Observable<RssFeed>


    @GET()
    fun rssTest(
        @Url url: String
    ): Observable<RssFeed>

    @GET()
    fun checkTicketValid(
        @Url url: String
    ): Observable<ResponseBody>

    @POST("{REALM}/user/{USER_ID}/location")
    fun sendLocation(
            @Header("Authorization") auth: String,
            @Path("REALM") realm: String,
            @Path("USER_ID") userId: String,
            @Body params: String
    ): Observable<Any>


    /**
     * path and file are each encoded as a single segment, so a nested directory cannot be passed
     * in path.
     */
    @GET("{REALM}/{PATH}/{FILE}")
    fun remoteContent(
            @Path("REALM") realm: String,
            @Path("PATH") path: String,
            @Path("FILE") file: String): Observable<Model.RemoteContent>

    /**
     * This is the same URL template as remoteContent, but decoded as a RemoteContentList.
     */
    @GET("{REALM}/{PATH}/{FILE}")
    fun remoteContentZip(
        @Path("REALM") realm: String,
        @Path("PATH") path: String,
        @Path("FILE") file: String
    ): Observable<Model.RemoteContentList>

    /**
     * A HEAD response has no body, so Retrofit takes only Void here; the Response carries the
     * status and headers.
     */
    @HEAD("{REALM}/{PATH}/{FILE}")
    fun remoteContentZipHead(
        @Path("REALM") realm: String,
        @Path("PATH") path: String,
        @Path("FILE") file: String
    ): Observable<Response<Void>>

    @GET()
    fun remoteContentCustom(
            @Url url: String): Observable<Model.RemoteContent>


    /**
     * The leading slash makes the path resolve from the host root, dropping any path in the base
     * URL. The rnd query varies the URL on each call.
     */
    @GET("/{REALM}/{FILE}")
    fun mvpVotingData(
        @Path("REALM") realm: String,
        @Path("FILE") file: String,
        @Query("rnd") random: String
        ): Observable<VblModel.Mvp>

    @GET()
    fun teamData(
        @Url url: String
    ): Observable<VblModel.Team>


    @GET()
    fun instagramFeedMueckeMotorsport(
        @Url url: String
    ): Observable<Model.InstagramList>



    /**
     * This is one of the calls sent without an Authorization header.
     */
    @Headers("Content-type: application/json", "Accept: application/json")
    @POST("client/register/")
    fun register(
        @Body params: String
    ): Observable<Model.RegisterApp>


    @Headers("Content-type: application/json", "Accept: application/json")
    @POST()
    fun loginUserBelgianVolleyTV(
        @Url url: String,
        @Header("Authorization") auth: String,
        @Body params: String
    ): Observable<Model.UserLogin>




    companion object {
        // Only Moshi's default converter is registered. A null JSON string therefore stays null
        // here, unlike in create, and there is no Scalars or RSS converter.
        fun remoteContent(baseUrl: String): ApiService {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            return retrofit.create(ApiService::class.java)
        }

        // Each call builds a new OkHttpClient and Retrofit instance; nothing is cached between
        // calls.
        fun create(baseUrl: String): ApiService {
            // Registering the adapter makes every String field parsed by this instance read JSON
            // null as "".
            val moshi = Moshi.Builder()
                .add(NULL_TO_EMPTY_STRING_ADAPTER)
                .build()

            val logging = HttpLoggingInterceptor()
            // BASIC logs only the request and response lines, so no Authorization header, login
            // body or token reaches the log.
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            // Retrofit asks converter factories in the order they were added. Scalars therefore
            // takes String and primitive bodies and responses first, and Moshi handles the
            // remaining JSON model types.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addConverterFactory(RssConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiService::class.java)
        }

        // Without Moshi, only String or primitive types go to Scalars, and RssFeed responses are
        // left to RssConverterFactory.
        fun createRss(baseUrl: String): ApiService {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(RssConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiService::class.java)
        }
        // The base URL is fixed, so this instance suits the methods that take an absolute @Url,
        // such as rssTest.
        fun createRss(): ApiService {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(RssConverterFactory.create())
                .baseUrl("https://google.com/")
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiService::class.java)
        }
        // This has the same converters as create, but a fixed base URL, so it is meant for @Url
        // methods that need JSON decoding.
        fun createApiService(): ApiService {
            val moshi = Moshi.Builder()
                .add(NULL_TO_EMPTY_STRING_ADAPTER)
                .build()

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addConverterFactory(RssConverterFactory.create())
                .baseUrl("https://google.com/")
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiService::class.java)
        }

        // The upload methods send RequestBody and return ResponseBody, which Retrofit handles
        // itself without a converter.
        fun createImageUpload(): ApiService {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(RssConverterFactory.create())
                .baseUrl("https://google.com/")
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiService::class.java)
        }
    }

    // Reads JSON null as an empty string
    object NULL_TO_EMPTY_STRING_ADAPTER {
        /**
         * Moshi uses this function as the String adapter because of its return type. For {"label":
         * null} it yields label = "".
         */
        @FromJson
        fun fromJson(reader: JsonReader): String {
            if (reader.peek() != JsonReader.Token.NULL) {
                // Moshi's nextString also accepts a number token and returns its text; a boolean,
                // object or array token throws.
                return reader.nextString()
            }
            // The null token must be consumed so the reader moves past it; otherwise the next read
            // would fail.
            reader.nextNull<Nothing>()
            return ""
        }
    }
}
