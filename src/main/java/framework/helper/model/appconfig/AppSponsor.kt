/*
 * Holds a sponsor's logo image and tap URL, filled from the JSON keys named in the @Key
 * annotations, and passes between Android components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class AppSponsor() : Parcelable {

    @Key("LogoImage")
    lateinit var logoImage: String

    @Key("TapUrl")
    lateinit var tapUrl: String

    /**
     * Reads in the same order writeToParcel writes, logo then URL; swapping either side would put
     * each value into the other field.
     */
    constructor(parcel: Parcel) : this() {
        logoImage = parcel.readString()
        tapUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logoImage)
        parcel.writeString(tapUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppSponsor> {
        override fun createFromParcel(parcel: Parcel): AppSponsor {
            return AppSponsor(parcel)
        }

        override fun newArray(size: Int): Array<AppSponsor?> {
            return arrayOfNulls(size)
        }
    }


}
