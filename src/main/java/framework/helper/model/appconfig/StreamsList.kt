/*
 * Describes one entry with six string fields that are mapped from JSON keys by @Key and copied
 * through an Android Parcel. Every field is lateinit, so reading one before the parser or the
 * Parcel constructor sets it throws UninitializedPropertyAccessException.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StreamsList() : Parcelable {

    @Key("AdId")
    lateinit var adId: String

    @Key("MediaImageName")
    lateinit var mediaImageName: String

    @Key("MediaImageUrl")
    lateinit var mediaImageUrl: String

    @Key("StreamPosition")
    lateinit var streamPosition: String

    @Key("TapTarget")
    lateinit var tapTarget: String

    @Key("TapTargetUrl")
    lateinit var tapTargetUrl: String

    /**
     * Reads the six strings in the order writeToParcel writes them. Swapping two lines here would
     * quietly put each value into the wrong field, because a Parcel holds only values and no
     * names.
     */
    constructor(parcel: Parcel) : this() {
        adId = parcel.readString()
        mediaImageName = parcel.readString()
        mediaImageUrl = parcel.readString()
        streamPosition = parcel.readString()
        tapTarget = parcel.readString()
        tapTargetUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adId)
        parcel.writeString(mediaImageName)
        parcel.writeString(mediaImageUrl)
        parcel.writeString(streamPosition)
        parcel.writeString(tapTarget)
        parcel.writeString(tapTargetUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsList> {
        override fun createFromParcel(parcel: Parcel): StreamsList {
            return StreamsList(parcel)
        }

        override fun newArray(size: Int): Array<StreamsList?> {
            return arrayOfNulls(size)
        }
    }
}
