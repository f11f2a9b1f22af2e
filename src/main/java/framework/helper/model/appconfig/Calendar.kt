/*
 * Holds calendar display settings as strings plus a list of Source entries, mapped from JSON by
 * the @Key names, and flattens all of it into a Parcel and back; the constructor and writeToParcel
 * must stay in step, field for field.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Calendar() : Parcelable {

    @Key("HideMapOnDetails")
    lateinit var hideMapOnDetails: String

    @Key("RemovePastEvents")
    lateinit var removePastEvents: String

    @Key("ShowActionSheetOnListTap")
    lateinit var showActionSheetOnListTap: String

    /**
     * Parcelled as a typed list, so Source must itself be Parcelable.
     */
    @Key("Sources")
    lateinit var sources: List<Source>

    @Key("UseHeaderOnSingleCalendar")
    lateinit var useHeaderOnSingleCalendar: String

    constructor(parcel: Parcel) : this() {
        hideMapOnDetails = parcel.readString()
        removePastEvents = parcel.readString()
        showActionSheetOnListTap = parcel.readString()
        // Passes Source's companion as the creator that rebuilds each element; the list sits
        // between the third and fifth strings, matching the write order.
        sources = parcel.createTypedArrayList(Source)
        useHeaderOnSingleCalendar = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hideMapOnDetails)
        parcel.writeString(removePastEvents)
        parcel.writeString(showActionSheetOnListTap)
        parcel.writeTypedList(sources)
        parcel.writeString(useHeaderOnSingleCalendar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Calendar> {
        override fun createFromParcel(parcel: Parcel): Calendar {
            return Calendar(parcel)
        }

        override fun newArray(size: Int): Array<Calendar?> {
            return arrayOfNulls(size)
        }
    }


}
