/*
 * Models the favorites section of the JSON configuration as two @Key-mapped strings and
 * round-trips them through a Parcel. The Parcel constructor reads them in the same order that
 * writeToParcel writes them.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Favorites() : Parcelable {
    /**
     * Kept as text, so any numeric limit has to be parsed by whoever reads it.
     */
    @Key("MaxFavoritesAllowed")
    lateinit var maxFavoritesAllowed: String
    @Key("ShowSummaryOnDetails")
     lateinit var showSummaryOnDetails: String

    constructor(parcel: Parcel) : this() {
        maxFavoritesAllowed = parcel.readString()
        showSummaryOnDetails = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(maxFavoritesAllowed)
        parcel.writeString(showSummaryOnDetails)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Favorites> {
        override fun createFromParcel(parcel: Parcel): Favorites {
            return Favorites(parcel)
        }

        override fun newArray(size: Int): Array<Favorites?> {
            return arrayOfNulls(size)
        }
    }
}
