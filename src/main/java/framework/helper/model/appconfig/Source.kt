/*
 * Wraps a single string bound from the JSON key "Termine" and makes it Parcelable so it can travel
 * in Intents or Bundles.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Source() : Parcelable {

    @Key("Termine")
    lateinit var termine: String

    constructor(parcel: Parcel) : this() {
        termine = parcel.readString()
    }

    /**
     * Writes only that one string, matching the single readString in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(termine)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Source> {
        override fun createFromParcel(parcel: Parcel): Source {
            return Source(parcel)
        }

        override fun newArray(size: Int): Array<Source?> {
            return arrayOfNulls(size)
        }
    }

}
