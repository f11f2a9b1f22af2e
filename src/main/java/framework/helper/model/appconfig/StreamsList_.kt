/*
 * Holds four string settings bound to JSON keys through @Key, and is Parcelable so it can be put
 * into an Intent or a Bundle. None of the values is parsed or checked; each stays as the raw
 * string that was received.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StreamsList_() : Parcelable {

    @Key("HideUserGeneratedStreamsWhenNotLoggedIn")
    lateinit var hideUserGeneratedStreamsWhenNotLoggedIn: String

    @Key("OfficialStreamsType")
    lateinit var officialStreamsType: String

    @Key("ShowDistance")
    lateinit var showDistance: String

    @Key("StreamDetailsViewType")
    lateinit var streamDetailsViewType: String

    constructor(parcel: Parcel) : this() {
        hideUserGeneratedStreamsWhenNotLoggedIn = parcel.readString()
        officialStreamsType = parcel.readString()
        showDistance = parcel.readString()
        streamDetailsViewType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hideUserGeneratedStreamsWhenNotLoggedIn)
        parcel.writeString(officialStreamsType)
        parcel.writeString(showDistance)
        parcel.writeString(streamDetailsViewType)
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content flag
     * Parcelable defines.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsList_> {
        override fun createFromParcel(parcel: Parcel): StreamsList_ {
            return StreamsList_(parcel)
        }

        /**
         * Gives a typed array of empty slots that Android fills when it unparcels several
         * instances at once.
         */
        override fun newArray(size: Int): Array<StreamsList_?> {
            return arrayOfNulls(size)
        }
    }


}
