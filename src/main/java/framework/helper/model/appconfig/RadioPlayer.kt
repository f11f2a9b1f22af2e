/*
 * Holds three @Key-mapped radio player strings from the JSON configuration and parcels them in a
 * fixed order. The Parcel constructor and writeToParcel must keep that order in step.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class RadioPlayer() : Parcelable {
    @Key("IsAvailable")
    lateinit var isAvailable: String
    @Key("StreamUrl")
    lateinit var streamUrl: String
    @Key("UseStopInsteadPause")
    lateinit var useStopInsteadPause: String

    /**
     * Reads the strings in writeToParcel's order; reordering either side would put the stream URL
     * into a flag field.
     */
    constructor(parcel: Parcel) : this() {
        isAvailable = parcel.readString()
        streamUrl = parcel.readString()
        useStopInsteadPause = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(isAvailable)
        parcel.writeString(streamUrl)
        parcel.writeString(useStopInsteadPause)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RadioPlayer> {
        override fun createFromParcel(parcel: Parcel): RadioPlayer {
            return RadioPlayer(parcel)
        }

        override fun newArray(size: Int): Array<RadioPlayer?> {
            return arrayOfNulls(size)
        }
    }
}
