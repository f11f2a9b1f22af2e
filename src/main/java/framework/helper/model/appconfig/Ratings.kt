/*
 * Holds two string values bound from the JSON keys "Enabled" and "ShowSummaryOnDetails" through
 * the @Key annotations, and can be passed between Android components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Ratings() : Parcelable {

    @Key("Enabled")
    lateinit var enabled: String

    @Key("ShowSummaryOnDetails")
    lateinit var showSummaryOnDetails: String

    /**
     * Reads the fields in the same order that writeToParcel writes them; swapping either side
     * would put each value into the other field.
     */
    constructor(parcel: Parcel) : this() {
        enabled = parcel.readString()
        showSummaryOnDetails = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enabled)
        parcel.writeString(showSummaryOnDetails)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ratings> {
        override fun createFromParcel(parcel: Parcel): Ratings {
            return Ratings(parcel)
        }

        override fun newArray(size: Int): Array<Ratings?> {
            return arrayOfNulls(size)
        }
    }

}
