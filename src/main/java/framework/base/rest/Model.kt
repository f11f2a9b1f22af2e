package framework.base.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

object Model {

    data class RegisterApp(val AppId: String, val DeviceId:String)
    /**
     * Both version fields default to "0" when a value is not supplied.
     */
    data class HelloApp(val CurrentAppVersion: String = "0", val RequiredAppVersion: String = "0", val Imprint:String, val SplashScreen: String, val FriendsInvite: String, val SplashDelay: String, val AllowedPublishPolygon: String, val Hashtags: String, val Payload: String)

    @JsonClass(generateAdapter = true)
    data class RemoteContentList (@field:Json(name = "remoteContentItems") val remoteContentItems: List<RemoteContent>)

    @JsonClass(generateAdapter = true)
    data class RemoteContent (@field:Json(name = "payload") val payload: String="", @field:Json(name = "items") val items: List<RemoteContentItem>)

}
