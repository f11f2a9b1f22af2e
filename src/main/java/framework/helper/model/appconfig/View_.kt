/*
 * Carries one configured view entry of payload, title and view type, filled from the Payload,
 * Title and ViewType keys and flattened to a Parcel as three strings in a fixed order.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class View_ : Parcelable {
    @Key("Payload") lateinit var payload: String
    @Key("Title") lateinit var title: String
    @Key("ViewType") lateinit var viewType: String

    constructor()

    constructor(parcel: Parcel) : this() {
        payload = parcel.readString()
        title = parcel.readString()
        viewType = parcel.readString()
    }

    /**
     * Every lateinit field must be set before this runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(payload)
        parcel.writeString(title)
        parcel.writeString(viewType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<View_> {
        override fun createFromParcel(parcel: Parcel): View_ {
            return View_(parcel)
        }

        override fun newArray(size: Int): Array<View_?> {
            return arrayOfNulls(size)
        }
    }
}
