/*
 * Carries three @Key-mapped Facebook strings taken from the JSON configuration and parcels them so
 * they can be passed in Intents or Bundles. The Parcel constructor reads the strings back in the
 * exact order that writeToParcel writes them.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Facebook() : Parcelable {
    @Key("AccessToken")
    lateinit var accessToken: String
    @Key("AppId")
    lateinit var appId: String
    @Key("DisplayName")
    lateinit var displayName: String

    constructor(parcel: Parcel) : this() {
        accessToken = parcel.readString()
        appId = parcel.readString()
        displayName = parcel.readString()
    }

    /**
     * All three lateinit strings must be set before this runs, or the property access throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(appId)
        parcel.writeString(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Facebook> {
        override fun createFromParcel(parcel: Parcel): Facebook {
            return Facebook(parcel)
        }

        override fun newArray(size: Int): Array<Facebook?> {
            return arrayOfNulls(size)
        }
    }
}
