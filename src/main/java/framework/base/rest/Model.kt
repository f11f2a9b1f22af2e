/*
 * Declares the JSON-mapped value types for the REST layer, grouped under one Model object,
 * covering app start-up data, remote content screens, photo streams and their media, users, chats,
 * votings, Instagram, video and upload replies. Most types only hold strings with empty-string
 * defaults, so a missing key yields "" rather than null, and numbers, dates and flags stay as text
 * that callers must parse. Annotations map Kotlin names to the backend's capitalized keys, some
 * for both Moshi and Gson. Only a few types add behavior: ServerStream compares by streamId and
 * derives a user name from it, Car feeds map clustering, and several types add short constructors
 * that blank all but a few fields.
 */
package framework.base.rest

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Namespace object with no state of its own except the ACCESS_DENIED constant; the nested classes
 * are reached as Model.X.
 */
object Model {

    data class RegisterApp(@field:Json(name = "AppId") val appId: String, @field:Json(name = "DeviceId") val deviceId:String)
    data class HelloApp(@field:Json(name = "CurrentAppVersion") val currentAppVersion: String = "0", @field:Json(name = "RequiredAppVersion") val requiredAppVersion: String = "0", val Imprint:String, val SplashScreen: String, val FriendsInvite: String, val SplashDelay: String, val AllowedPublishPolygon: String, @field:Json(name = "Hashtags") val hashtags: String, @field:Json(name = "Payload") val payload: String)

    @JsonClass(generateAdapter = true)
    data class RemoteContentList (@field:Json(name = "remoteContentItems") val remoteContentItems: List<RemoteContent>)

    /**
     * payload defaults to "" when absent, but items has no default and must be present.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContent (@field:Json(name = "payload") val payload: String="", @field:Json(name = "items") val items: List<RemoteContentItem>)

    /**
     * One renderable content block; every field is text with a "" default so a sparse JSON object
     * still decodes, except contentItems and tableCellSeparatorStyle, which are nullable, and
     * theme, whose default is "apptheme". imageTapAction, account and theme are var so they can be
     * changed after decoding. Serializable lets instances be passed through Java serialization.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContentItem(
        @Json(name = "label")
        val label: String = String(),

        @Json(name = "contentType")
        val contentType: String = String(),

        @Json(name = "content")
        val content: String = String(),

        @Json(name = "contentItems")
        val contentItems: List<RemoteContentItemListItem>? = mutableListOf(),

        @Json(name = "image")
        val image: String = String(),

        @Json(name = "imageWidth")
        val imageWidth: String = String(),

        @Json(name = "imageHeight")
        val imageHeight: String = String(),

        @Json(name = "imageMode")
        val imageMode: String = String(),

        @Json(name = "imageTapTarget")
        val imageTapTarget: String = String(),

        @Json(name = "imageTapAction")
        var imageTapAction: String = String(),

        @Json(name = "url")
        val url: String = String(),

        @Json(name = "account")
        var account: String = String(),

        @Json(name = "type")
        val type: String = String(),

        @Json(name = "key")
        val key: String = String(),

        @Json(name = "tableCellType")
        val tableCellType: String = String(),

        @Json(name = "tableCellHeight")
        val tableCellHeight: String = String(),

        @Json(name = "tableCellSeparatorStyle")
        val tableCellSeparatorStyle: String? = String(),

        @Json(name = "bottomButton")
        val bottomButton: String = String(),

        @Json(name = "bottomButtonTarget")
        val bottomButtonTarget: String = String(),

        @Json(name = "bottomButtonId")
        val bottomButtonId: String = String(),

        @Json(name = "bottomButtonBehaviour")
        val bottomButtonBehaviour: String = String(),

        @Json(name = "title")
        val title: String = String(),

        @Json(name = "visibility")
        val visibility: String = String(),

        @Json(name = "theme")
        var theme: String = "apptheme",

        @Json(name = "data")
        val data: List<RemoteContentItemListItem> = mutableListOf()
    ) : Serializable {

        // Builds an item in code from label, contentType, image and account; every other string is
        // "", the two lists are new empty lists, and theme is set to "" rather than the "apptheme"
        // default, because the argument list is passed positionally in full.
        constructor(label: String, contentType: String, image: String, account: String) : this(
            label,
            contentType,
            "",
            mutableListOf(),
            image,
            "",
            "",
            "",
            "",
            "",
            "",
            account,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            mutableListOf()
        )
    }

    /**
     * Entry of a content list; all fields default to "", so any subset of keys decodes, and the
     * var fields (image, imageUrl, imageSize, disclosureIcon) can be rewritten after decoding.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContentItemListItem(
        val id: String = "",
        val headline: String = "",
        val subTitle: String = "",
        val text: String = "",
        var image: String = "",
        var imageUrl: String = "",
        var imageSize: String = "",
        val imageAlignment: String = "",
        val tapAction: String = "",
        val tapCondition: String = "",
        val tapUrl: String = "",
        val tapPayload: String = "",
        var disclosureIcon: String = "",
        val browserViewReplaceOf: String = "",
        val browserViewReplaceBy: String = "",
        val style: String = "",
        val theming: String = ""
    ) : Serializable

    /**
     * Wraps a single URL, defaulting to "".
     */
    data class Image(val url: String = "") : Serializable

    /**
     * Wraps a mutable list of PhotoStream that starts empty, so callers can append to it.
     */
    data class FotoStreamList(val fotoStreamList: MutableList<PhotoStream> = ArrayList())

    /**
     * Title and AllAvailableStreams carry both Moshi and Gson names for their capitalized keys;
     * the other PascalCase properties match their keys by name.
     */
    data class PhotoStream(
        @field:Json(name = "Title") @SerializedName("Title") var title: String = "",
        val Favorites: String = "",
        val Nearby: String = "",
        val Latest: String = "",
        val Suggestions: String = "",
        val Friends: String = "",
        @field:Json(name = "AllAvailableStreams") @SerializedName("AllAvailableStreams") val allAvailableStreams: MutableList<ServerStream> = ArrayList()
    ) : Serializable

    /**
     * Stream description whose numeric and date-like values (Lon, Lat, DistanceInMeter,
     * ImagesTotal, rating sums) are kept as strings and must be parsed by the reader. Because
     * equals and hashCode are overridden below, two streams with equal streamId are treated as the
     * same stream even when the other fields differ.
     */
    data class ServerStream(
        //information
        val Title: String = "",
        @field:Json(name = "StreamName") @SerializedName("StreamName") val streamName: String = "",
        @field:Json(name = "StreamInfo") @SerializedName("StreamInfo") val streamInfo: String = "",
        val StreamInfotext: String = "",
        @field:Json(name = "StreamId") @SerializedName("StreamId") val streamId: String = "",
        @field:Json(name = "StreamType") @SerializedName("StreamType") val streamType: String = "",

        //location
        val LocationId: String = "",
        val LocationName: String = "",
        @field:Json(name = "Lon") @SerializedName("Lon") val lon: String = "",
        @field:Json(name = "Lat") @SerializedName("Lat") val lat: String = "",
        @field:Json(name = "DistanceInMeter") @SerializedName("DistanceInMeter") val distanceInMeter: String = "",

        //permission
        @field:Json(name = "WritableFrom") @SerializedName("WritableFrom") val writableFrom: String = "",
        @field:Json(name = "WritableTill") @SerializedName("WritableTill") val writableTill: String = "",

        //address
        val City: String = "",
        val Country: String = "",
        val Street: String = "",
        val Zip: String = "",

        //preview
        val ImagesCurrent: String = "",
        @field:Json(name = "ImagesTotal") @SerializedName("ImagesTotal") val imagesTotal: String = "",
        @field:Json(name = "ImagesLastUpload") @SerializedName("ImagesLastUpload") val imagesLastUpload: String = "",
        @field:Json(name = "PreviewImg1") @SerializedName("PreviewImg1") val previewImg1: String = "",
        @field:Json(name = "PreviewImg2") @SerializedName("PreviewImg2") val previewImg2: String = "",
        @field:Json(name = "PreviewImg3") @SerializedName("PreviewImg3") val previewImg3: String = "",
        @field:Json(name = "PreviewImg4") @SerializedName("PreviewImg4") val previewImg4: String = "",

        //rating
        @field:Json(name = "RatingVotesSum") @SerializedName("RatingVotesSum") val ratingVotesSum: String = "",
        @field:Json(name = "RatingVotesCount") @SerializedName("RatingVotesCount") val ratingVotesCount: String = "",

        //other
        val FacebookId: String = "",
        val media: MutableList<ServerStreamMedia> = mutableListOf<ServerStreamMedia>(),

        val markedForDeleting: Boolean = false,

        //stream has new moments
        val haNewMoments: Boolean = false,

        val Created: String = ""
    ) : Serializable {

        // Builds a placeholder stream with only streamType, previewImg1 and streamInfo set;
        // streamId stays "", so all streams made this way are equal to each other and collapse
        // into one entry in sets or maps.
        constructor(
            StreamType: String,
            PreviewImg1: String,
            StreamInfo: String
        ) : this(
            "", "", StreamInfo, "", "", StreamType, "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", PreviewImg1, "", "", "", "", "", "",
            ArrayList(),    // media
            false,          // markedForDeleting
            false,          // haNewMoments
            ""              // Created
        )

        // second dash-separated part of the stream id, or empty if there is none
        val userName: String
            get() {
                // Splits streamId on '-' and returns the element at index 1; for "a-b-c" the
                // result is "b".
                try {
                    val vals = streamId.split('-')
                    // With no dash, split returns a single element, so index 1 throws
                    // IndexOutOfBoundsException, which the empty catch absorbs before falling
                    // through to "".
                    return vals[1]
                } catch (t: Throwable) {

                }
                // Also reached for an empty streamId, which splits into [""].
                return ""
            }

        // Streams are identified by their StreamId only.
        override fun equals(other: Any?): Boolean {
            // Identity shortcut before comparing fields.
            if (this === other)
                return true
            // Requires the exact same runtime class, so any other type never matches.
            if (other == null || this::class != other::class)
                return false
            val that = other as ServerStream
            // Only streamId takes part, unlike the generated data-class equals that would compare
            // every field.
            return streamId == that.streamId
        }

        override fun hashCode(): Int {
            // Kept consistent with equals by hashing the same single field, so equal streams land
            // in the same hash bucket.
            return streamId.hashCode()
        }
    }

    /**
     * Alternate media shape whose validPosition and validTimestamp default to "0" instead of "".
     */
    data class ServerStreamMediaDeprecated (
            val id: String = "",
            val urlThumbnail: String = "",
            val urlFullsize: String = "",
            val type: String = "",
            val text: String = "",
            val rating: String = "",
            val validPosition: String = "0",
            val validTimestamp: String = "0",
            val creatorId: String = "",
            val creator: String = "",
            val createdUtc: String = ""
    ) : Serializable

    /**
     * Media entry of a stream; Rating, UserComment and CreatedUtc are mapped for both JSON
     * libraries, and the remaining PascalCase fields match their keys by name.
     */
    data class ServerStreamMedia (
            val ID: String = "",
            val Type: String = "",
            val URL: String = "",
            @field:Json(name = "Rating") @SerializedName("Rating") val rating: String = "",
            @field:Json(name = "UserComment") @SerializedName("UserComment") val userComment: String = "",
            @field:Json(name = "CreatedUtc") @SerializedName("CreatedUtc") val createdUtc: String = "",
            val CreatorId: String = ""
    ) : Serializable

    /**
     * All three fields are required and it is not Serializable, unlike most types here.
     */
    data class NotificationItem(
            val datetime: String,
            val payload: String,
            val message: String
    )

    /**
     * Serializable wrapper around a list of User that defaults to empty.
     */
    data class UserList(val userList: List<User> = arrayListOf()) : Serializable

    /**
     * Every field is var, so a decoded user can be edited in place; contactAllowed is the only
     * numeric field and defaults to 0.
     */
    data class User(
        @field:Json(name = "UserName") var userName: String = "",
        @field:Json(name = "FirstName") var firstname: String = "",
        @field:Json(name = "LastName") var lastname: String = "",
        @field:Json(name = "Email") var email: String = "",
        @field:Json(name = "AvatarUrl") var avatarUrl: String = "",
        @field:Json(name = "UserId") var userId: String = "",
        @field:Json(name = "ContactAllowed") var contactAllowed: Int = 0,
        @field:Json(name = "Property1") var property1: String = "",
        @field:Json(name = "Property2") var property2: String = "",
        @field:Json(name = "Description") var description: String = "",
        @field:Json(name = "TagsOffering") var tagsOffering: String = "",
        @field:Json(name = "TagsSeekingFor") var tagsSeekingFor: String = "",
        @field:Json(name = "LastLocationLat") var LastLocationLat: String = "",
        @field:Json(name = "LastLocationLon") var LastLocationLon: String = "",
        @field:Json(name = "LastLocationUpdate") var LastLocationUpdate: String = ""
    ) : Serializable

    /**
     * Holds several overlapping fields (UserAvatarUrl, avatarUrl and avatarImageUrl;
     * UserDescription and description) that are filled independently, so a reader must pick which
     * one it uses.
     */
    data class UserLogin(var isActive:         String = "",
                         var UserName:         String = "",
                         var userGroups:       String = "",
                         var firstname:        String = "",
                         var lastname:         String = "",
                         var email:            String = "",
                         var UserAvatarUrl:    String = "",
                         var avatarUrl:        String = "",
                         var avatarImageUrl:   String = "",
                         var userId:           String = "",
                         var loginName:        String = "",
                         var contactAllowed:   Int = 0,
                         var property1:        String = "",
                         var property2:        String = "",
                         var UserDescription:  String = "",
                         var description:      String = "",
                         var tagsOffering:     String = "",
                         var tagsSeekingFor:   String = "",
                         var LastLocationLat:  String = "",
                         var LastLocationLon:  String = "",
                         var LastLocationUpdate: String = "",
                         var matchMakingMatched: Int = 0) :
        Serializable
    {                                                          // User Object for a logged in user.
        // Sets only firstname from the argument; the other strings are "" and both Int fields are
        // 0, with positions matching the primary constructor's parameter order.
        constructor(FirstName: String):this("", "", "", FirstName, "", "", "",
                                  "", "", "", "", 0, "", "", "", "", "", "", "", "", "", 0)
    }

    /**
     * Single mutable tag string.
     */
    data class Tag(
        var tag: String = ""
    )

    /**
     * User position record shown on a map; LastLocationLat and LastLocationLon hold decimal
     * degrees as text.
     */
    data class Car(
        var UserName: String = "",
        var UserGroups: String = "",
        var FirstName: String = "",
        var LastName: String = "",
        var Email: String = "",
        var UserAvatarUrl: String = "",
        var AvatarUrl: String = "",
        var UserId: String = "",
        var ContactAllowed: Int = 0,
        var Property1: String = "",
        var Property2: String = "",
        var UserDescription: String = "",
        var Description: String = "",
        var LastLocationLat: String ="",
        var LastLocationLon: String="",
        @field:Json(name = "LastLocationUpdate") var lastLocationUpdate: String = ""
    ): ClusterItem {

        override fun getPosition(): LatLng {
            val lat = LastLocationLat.toDouble()
            val lon = LastLocationLon.toDouble()
            return LatLng(lat, lon)
        }

        /**
         * The cluster item's title is the UserName, which may be "".
         */
        override fun getTitle(): String? {
            return UserName
        }

        /**
         * Always returns an empty snippet.
         */
        override fun getSnippet(): String? {
            return ""
        }
    }

    /**
     * Serializable wrapper around a mutable list of Instagram entries, starting empty.
     */
    data class InstagramList(
        var items: MutableList<Instagram> = arrayListOf()
    ) : Serializable

    //-- Instagram
    data class Instagram(
        var id: String = "",
        var imageUrl: String = "",
        var captionText: String = "",
        var created: String = "",
        var commentscount: String = "",
        var likesCount: String = "",
        var type: String = "",
        var carousel_media:List<CarouselMedia> = ArrayList()
    )

    /**
     * images has no default, so it must always be supplied, while the other fields default to "".
     */
    data class CarouselMedia(
        var images: InstagramImages,
        var imageUrl: String = "",
        var captionText: String = "",
        var created: String = "",
        var commentscount: String = "",
        var likesCount: String = "",
        var type: String = ""
    )

    /**
     * All three sizes are required and non-null.
     */
    data class InstagramImages(
        var thumbnail: InstagramImage,
        var low_resolution: InstagramImage,
        var standard_resolution: InstagramImage

    )

    /**
     * Width and height stay strings, like the rest of the model.
     */
    data class InstagramImage(
        var width: String = "",
        var height: String = "",
        var url: String = ""
    )

    /**
     * Serializable wrapper around a mutable list of Chat, starting empty.
     */
    data class ChatList(
        var chatList: MutableList<Chat> = arrayListOf()
    ) : Serializable

    /**
     * messagesTotal and messagesUnread are real Ints defaulting to 0; the other fields are strings
     * defaulting to "".
     */
    data class Chat(
        var id: String = "",
        var title: String = "",
        var subTitle: String = "",
        var lastMessageUtc: String = "",
        var lastSenderId: String = "",
        var chatType: String = "",
        var messagesTotal: Int = 0,
        var messagesUnread: Int = 0,
        var teaserImageUrl: String = ""
    ) : Serializable {
        // Leaves subtitle, sender, counters and teaser image empty.
        constructor(id: String, title: String, lastMessageUtc: String, chatType: String) : this(
            id,
            title,
            "",
            lastMessageUtc,
            "",
            chatType,
            0,
            0,
            ""
        )
    }

    /**
     * One chat message with sender and receiver details copied into it; sentUtc is kept as text.
     */
    data class Message (
        var id: String = "",
        var senderId: String = "",
        var senderName: String = "",
        var senderAvatarUrl: String = "",
        var receiverId: String = "",
        var receiverName: String = "",
        var receiverAvatarUrl: String = "",
        var message: String = "",
        var sentUtc: String = ""
    )

    /**
     * minChoices and maxChoices are strings, so a limit check must parse them first; choices
     * starts as an empty mutable list.
     */
    data class Voting(
        var votingId: String = "",
        var tableDisplayStyle: String = "",
        var startDate: String = "",
        var endDate: String = "",
        var showResultDate: String = "",
        var votingName: String = "",
        var votingText: String = "",
        var minChoices: String = "",
        var maxChoices: String = "",
        var headerImage: String = "",
        var choices: MutableList<VotingItem> = ArrayList()
    )

	/**
	 * selected is mutable, so a choice can be toggled in place before the voting is submitted.
	 */
	data class VotingItem(
		var id: String = "",
		var listPosition: String  = "",
		var thumbnail: String = "",
		var headline: String = "",
		var subTitle: String = "",
		var details: String = "",
		var foreignId: String = "",
		var votesCount: String = "",
		var selected: Boolean = false
	)

	/**
	 * picture and thumbnail have no defaults, so both must be given; status is ACCESS_DENIED when the backend refuses
	 * the upload.
	 */
	data class ImageInitUpload(
		val picture: String,
		val thumbnail: String,
		val status: String = "")

	/**
	 * Compile-time constant that is inlined wherever it is used.
	 */
	const val ACCESS_DENIED = "ACCESS_DENIED"


	// OTT
	data class OTTMovie(
		@field:Json(name = "id") val id: String = "",
		@field:Json(name = "movie") val movieUrl: String = "",
		@field:Json(name = "headline") val headline: String = "",
		@field:Json(name = "subtitle") val subHeadline: String = "",
		@field:Json(name = "teaser") val teaserUrl: String = "",
		@field:Json(name = "loginrequired") val loginRequired: String = "",
		@field:Json(name = "ticketrequired") val ticketRequired: String = ""
	)

	/**
	 * Holds the files list, defaulting to an empty mutable list when the key is absent.
	 */
	data class VimeoData(
		@Json(name = "files") val files: MutableList<VimeoFile> = arrayListOf()
	)

	/**
	 * One file entry with its type, quality label and link, each defaulting to "".
	 */
	data class VimeoFile(
		@Json(name = "type") val type: String = "",
		@Json(name = "quality") val quality: String = "",
		@Json(name = "link") val link: String = ""
	)

}
