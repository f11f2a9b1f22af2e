/*
 * Holds store link strings for the Apple and Google Play stores, filled by the JSON parser from
 * the @Key names and carried between Android components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class AppStoreLink() : Parcelable {
    @Key("Apple")
    lateinit var apple: String

    @Key("GooglePlay")
    lateinit var googlePlay: String

    /**
     * Must mirror writeToParcel's order, apple before googlePlay, because a Parcel is read back by
     * position only.
     */
    constructor(parcel: Parcel) : this() {
        apple = parcel.readString()
        googlePlay = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apple)
        parcel.writeString(googlePlay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppStoreLink> {
        override fun createFromParcel(parcel: Parcel): AppStoreLink {
            return AppStoreLink(parcel)
        }

        override fun newArray(size: Int): Array<AppStoreLink?> {
            return arrayOfNulls(size)
        }
    }


}
