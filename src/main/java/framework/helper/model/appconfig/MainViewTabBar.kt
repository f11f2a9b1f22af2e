/*
 * Describes the main view's tab bar as a list of Configuration entries plus a flag string. Both
 * are filled from JSON through @Key and parcelled together as one unit.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class MainViewTabBar() : Parcelable {
    @Key("Configuration")
     lateinit var configuration: List<Configuration>
    @Key("HasCenteredBigCameraButon")
    lateinit var hasCenteredBigCameraButon: String

    constructor(parcel: Parcel) : this() {
        // Rebuilds each element through Configuration's CREATOR, matching writeTypedList, which
        // writes the count followed by each item; an empty list comes back empty.
        configuration = parcel.createTypedArrayList(Configuration)
        hasCenteredBigCameraButon = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(configuration)
        parcel.writeString(hasCenteredBigCameraButon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainViewTabBar> {
        override fun createFromParcel(parcel: Parcel): MainViewTabBar {
            return MainViewTabBar(parcel)
        }

        override fun newArray(size: Int): Array<MainViewTabBar?> {
            return arrayOfNulls(size)
        }
    }
}
