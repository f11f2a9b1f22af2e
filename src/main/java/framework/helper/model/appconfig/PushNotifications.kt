/*
 * Wraps the single push-notification setting from the JSON configuration and parcels it as one
 * string.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class PushNotifications() : Parcelable {
    @Key("Enabled")
    lateinit var enabled: String

    constructor(parcel: Parcel) : this() {
        enabled = parcel.readString()
    }

    /**
     * enabled must be assigned before writing, since reading an unset lateinit property throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(enabled)
    }

    /**
     * Zero because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushNotifications> {
        override fun createFromParcel(parcel: Parcel): PushNotifications {
            return PushNotifications(parcel)
        }

        override fun newArray(size: Int): Array<PushNotifications?> {
            return arrayOfNulls(size)
        }
    }
}
