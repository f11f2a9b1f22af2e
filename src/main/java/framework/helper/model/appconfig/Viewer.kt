/*
 * Holds eight viewer display settings, each mapped from a config key and kept as a String rather
 * than a Boolean, and moves them between Android components as a Parcel. The Parcel constructor
 * and writeToParcel walk the fields in the same order, so a new field must go in the same place in
 * both.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Viewer : Parcelable {
    @Key("CanShareForeignMoments") lateinit var canShareForeignMoments: String
    @Key("HideInfoOverlayOnStartByOfficialStreams") lateinit var hideInfoOverlayOnStartByOfficialStreams: String
    @Key("ShowAbuseActionsOnLongPress") lateinit var showAbuseActionsOnLongPress: String
    @Key("ShowInfoOverlayOnStart") lateinit var showInfoOverlayOnStart: String
    @Key("ShowMomentCreationDate") lateinit var showMomentCreationDate: String
    @Key("ShowMomentCreationDateReadableFormat") lateinit var showMomentCreationDateReadableFormat: String
    @Key("ShowMomentCreator") lateinit var showMomentCreator: String
    @Key("ShowMomentImageSize") lateinit var showMomentImageSize: String

    /**
     * Leaves every field unset, so reading a field that was never assigned throws
     * UninitializedPropertyAccessException.
     */
    constructor()

    constructor(parcel: Parcel) : this() {
        canShareForeignMoments = parcel.readString()
        hideInfoOverlayOnStartByOfficialStreams = parcel.readString()
        showAbuseActionsOnLongPress = parcel.readString()
        showInfoOverlayOnStart = parcel.readString()
        showMomentCreationDate = parcel.readString()
        showMomentCreationDateReadableFormat = parcel.readString()
        showMomentCreator = parcel.readString()
        showMomentImageSize = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(canShareForeignMoments)
        parcel.writeString(hideInfoOverlayOnStartByOfficialStreams)
        parcel.writeString(showAbuseActionsOnLongPress)
        parcel.writeString(showInfoOverlayOnStart)
        parcel.writeString(showMomentCreationDate)
        parcel.writeString(showMomentCreationDateReadableFormat)
        parcel.writeString(showMomentCreator)
        parcel.writeString(showMomentImageSize)
    }

    /**
     * Zero says the Parcel holds no file descriptors, only strings.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Viewer the static CREATOR field that Android reads to
     * rebuild Viewer objects from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Viewer> {
        override fun createFromParcel(parcel: Parcel): Viewer {
            return Viewer(parcel)
        }

        override fun newArray(size: Int): Array<Viewer?> {
            return arrayOfNulls(size)
        }
    }
}
