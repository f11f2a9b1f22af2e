/*
 * Carries a key and secret pair mapped from the TwitterKey and TwitterSecret config fields, and
 * passes it between Android components as a Parcel of two strings.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Twitter : Parcelable {
    @Key("TwitterKey") lateinit var twitterKey: String
    @Key("TwitterSecret") lateinit var twitterSecret: String

    constructor()

    constructor(parcel: Parcel) : this() {
        // Reads must follow the order writeToParcel uses, key then secret, or the two values swap.
        twitterKey = parcel.readString()
        twitterSecret = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(twitterKey)
        parcel.writeString(twitterSecret)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Twitter> {
        override fun createFromParcel(parcel: Parcel): Twitter {
            return Twitter(parcel)
        }

        override fun newArray(size: Int): Array<Twitter?> {
            return arrayOfNulls(size)
        }
    }
}
