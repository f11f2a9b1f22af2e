/*
 * Carries a list of tab names, five strings and a nested Viewer, each bound to a JSON key by @Key,
 * and moves between Android components as a Parcel. The constructor that takes a Parcel mirrors
 * writeToParcel field for field. Any new field must be added at the same position in both, or
 * every value after it is read into the wrong place.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StreamsDetails() : Parcelable {

    @Key("AvailableTabs")
    lateinit var availableTabs: List<String>

    @Key("ShowStreamCity")
    lateinit var showStreamCity: String

    @Key("ShowStreamCountry")
    lateinit var showStreamCountry: String

    @Key("ShowStreamInfo")
    lateinit var showStreamInfo: String

    @Key("ShowStreamStreet")
    lateinit var showStreamStreet: String

    @Key("ShowStreamZip")
    lateinit var showStreamZip: String

    @Key("Viewer")
    lateinit var viewer: Viewer

    constructor(parcel: Parcel) : this() {
        availableTabs = parcel.createStringArrayList()
        showStreamCity = parcel.readString()
        showStreamCountry = parcel.readString()
        showStreamInfo = parcel.readString()
        showStreamStreet = parcel.readString()
        showStreamZip = parcel.readString()
        // Passing Viewer's class loader lets Android find Viewer's CREATOR when it unmarshals the
        // nested object.
        viewer = parcel.readParcelable(Viewer::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(availableTabs)
        parcel.writeString(showStreamCity)
        parcel.writeString(showStreamCountry)
        parcel.writeString(showStreamInfo)
        parcel.writeString(showStreamStreet)
        parcel.writeString(showStreamZip)
        // The incoming flags are passed on, so the nested Viewer is written in the same context as
        // this object.
        parcel.writeParcelable(viewer, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreamsDetails> {
        override fun createFromParcel(parcel: Parcel): StreamsDetails {
            return StreamsDetails(parcel)
        }

        override fun newArray(size: Int): Array<StreamsDetails?> {
            return arrayOfNulls(size)
        }
    }


}
