/*
 * Pairs a string under the JSON key "Key" with a string under "Url", filled by @Key-driven parsing
 * and flattened into a Parcel so it can be handed between Android components.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class RemoteContent() : Parcelable {

    @Key("Key")
    lateinit var key: String

    @Key("Url")
    lateinit var url: String

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        url = parcel.readString()
    }

    /**
     * Both fields are lateinit, so writing an instance before either one is set throws
     * UninitializedPropertyAccessException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RemoteContent> {
        override fun createFromParcel(parcel: Parcel): RemoteContent {
            return RemoteContent(parcel)
        }

        override fun newArray(size: Int): Array<RemoteContent?> {
            return arrayOfNulls(size)
        }
    }

}
