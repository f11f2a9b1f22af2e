/*
 * Carries two string settings bound from the JSON keys "RemoveLegalViews" and
 * "RemoveNearbySearchRadius". The Parcel round trip writes and reads them as two consecutive
 * strings in declaration order.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Settings() : Parcelable {

    @Key("RemoveLegalViews")
    lateinit var removeLegalViews: String

    @Key("RemoveNearbySearchRadius")
    lateinit var removeNearbySearchRadius: String

    constructor(parcel: Parcel) : this() {
        removeLegalViews = parcel.readString()
        removeNearbySearchRadius = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(removeLegalViews)
        parcel.writeString(removeNearbySearchRadius)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcel machinery finds it when rebuilding a Settings;
     * newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel): Settings {
            return Settings(parcel)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }

}
