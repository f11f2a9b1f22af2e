/*
 * Holds an application configuration whose fields the Google HTTP client JSON parser fills by
 * their @Key names, and lets that configuration travel between Android components as a Parcelable.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, so any field
 * added, removed or reordered must change in both places together. CREATOR rebuilds instances
 * through the parcel constructor.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class AppConfigModel: Parcelable {

    @Key("Advertisements")
    lateinit var advertisements: Advertisements
    @Key("AppStoreLink")
    lateinit var appStoreLink: AppStoreLink
    @Key("BundleId")
    lateinit var bundleId: String
    @Key("Calendar")
    lateinit var calendar: Calendar
    @Key("Camera")
    lateinit var camera: Camera
    @Key("Comments")
    lateinit var comments: Comments
    @Key("Facebook")
    lateinit var facebook: Facebook
    @Key("Favorites")
    lateinit var favorites: Favorites
    @Key("MainViewTabBar")
    lateinit var mainViewTabBar: MainViewTabBar
    @Key("PackageName")
    lateinit var packageName: String
    @Key("ProductName")
    lateinit var productName: String
    @Key("PushNotifications")
    lateinit var pushNotifications: PushNotifications
    @Key("RadioPlayer")
    lateinit var radioPlayer: RadioPlayer
    @Key("Ratings")
    lateinit var ratings: Ratings
    /**
     * The only list field, so it is flattened with typed-list calls rather than writeParcelable,
     * and RemoteContent must expose a CREATOR.
     */
    @Key("RemoteContent")
    lateinit var remoteContent: List<RemoteContent>
    @Key("Settings")
    lateinit var settings: Settings
    @Key("SideMenu")
    lateinit var sideMenu: SideMenu
    @Key("StartUp")
    lateinit var startUp: StartUp
    @Key("StreamsDetails")
    lateinit var streamsDetails: StreamsDetails
    @Key("StreamsList")
    lateinit var streamsList: StreamsList_
    @Key("Team")
    lateinit var team: String
    @Key("Twitter")
    lateinit var twitter: Twitter
    @Key("realm")
    lateinit var realm: String


    /**
     * Gives the JSON parser an empty instance whose fields it then sets, and is the target the
     * parcel constructor delegates to before assigning fields.
     */
    constructor() {
    }

    /**
     * Reads values in the same sequence writeToParcel wrote them. For example, bundleId is the
     * third value read because it is the third value written.
     */
    constructor(parcel: Parcel) : this() {
        advertisements = parcel.readParcelable(Advertisements::class.java.classLoader)
        appStoreLink = parcel.readParcelable(AppStoreLink::class.java.classLoader)
        bundleId = parcel.readString()
        calendar = parcel.readParcelable(Calendar::class.java.classLoader)
        camera = parcel.readParcelable(Camera::class.java.classLoader)
        comments = parcel.readParcelable(Comments::class.java.classLoader)
        facebook = parcel.readParcelable(Facebook::class.java.classLoader)
        favorites = parcel.readParcelable(Favorites::class.java.classLoader)
        mainViewTabBar = parcel.readParcelable(MainViewTabBar::class.java.classLoader)
        packageName = parcel.readString()
        productName = parcel.readString()
        pushNotifications = parcel.readParcelable(PushNotifications::class.java.classLoader)
        radioPlayer = parcel.readParcelable(RadioPlayer::class.java.classLoader)
        ratings = parcel.readParcelable(Ratings::class.java.classLoader)
        // Reads back the element count and elements that writeTypedList stored, returning a new
        // ArrayList.
        remoteContent = parcel.createTypedArrayList(RemoteContent.CREATOR)
        settings = parcel.readParcelable(Settings::class.java.classLoader)
        sideMenu = parcel.readParcelable(SideMenu::class.java.classLoader)
        startUp = parcel.readParcelable(StartUp::class.java.classLoader)
        streamsDetails = parcel.readParcelable(StreamsDetails::class.java.classLoader)
        streamsList = parcel.readParcelable(StreamsList_::class.java.classLoader)
        team = parcel.readString()
        twitter = parcel.readParcelable(Twitter::class.java.classLoader)
        realm = parcel.readString()
    }

    /**
     * The order here is the wire format that the parcel constructor depends on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(advertisements, flags)
        parcel.writeParcelable(appStoreLink, flags)
        parcel.writeString(bundleId)
        parcel.writeParcelable(calendar, flags)
        parcel.writeParcelable(camera, flags)
        parcel.writeParcelable(comments, flags)
        parcel.writeParcelable(facebook, flags)
        parcel.writeParcelable(favorites, flags)
        parcel.writeParcelable(mainViewTabBar, flags)
        parcel.writeString(packageName)
        parcel.writeString(productName)
        parcel.writeParcelable(pushNotifications, flags)
        parcel.writeParcelable(radioPlayer, flags)
        parcel.writeParcelable(ratings, flags)
        // Writes the element count followed by each element without its class name, which is why
        // the read side needs RemoteContent.CREATOR.
        parcel.writeTypedList(remoteContent)
        parcel.writeParcelable(settings, flags)
        parcel.writeParcelable(sideMenu, flags)
        parcel.writeParcelable(startUp, flags)
        parcel.writeParcelable(streamsDetails, flags)
        parcel.writeParcelable(streamsList, flags)
        parcel.writeString(team)
        parcel.writeParcelable(twitter, flags)
        parcel.writeString(realm)
    }

    /**
     * Returning 0 declares no file descriptors in this object's own flattened form.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up when
     * unparcelling this class.
     */
    companion object CREATOR : Parcelable.Creator<AppConfigModel> {
        override fun createFromParcel(parcel: Parcel): AppConfigModel {
            return AppConfigModel(parcel)
        }

        /**
         * The framework fills the returned null slots when it unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<AppConfigModel?> {
            return arrayOfNulls(size)
        }
    }

}
