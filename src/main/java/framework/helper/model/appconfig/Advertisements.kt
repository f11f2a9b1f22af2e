package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class Advertisements() : Parcelable {
    /**
     * The Key annotation binds this field to the "AppSponsor" entry when the google-api-client
     * parser fills the object.
     */
    @Key("AppSponsor")
    lateinit var appSponsor: AppSponsor

    @Key("StreamsList")
    lateinit var streamsList: List<StreamsList>

    constructor(parcel: Parcel) : this() {
        // Reads fields in the same order writeToParcel writes them. The !! throws if a null
        // sponsor was written.
        appSponsor = parcel.readParcelable(AppSponsor::class.java.classLoader)!!
        // createTypedArrayList pairs with writeTypedList below, rebuilding each element through
        // StreamsList.CREATOR.
        streamsList = parcel.createTypedArrayList(StreamsList.CREATOR)!!
    }

    /**
     * Both lateinit fields must be set before parceling, or reading them throws
     * UninitializedPropertyAccessException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(appSponsor, flags)
        parcel.writeTypedList(streamsList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Advertisements> {
        override fun createFromParcel(parcel: Parcel): Advertisements {
            return Advertisements(parcel)
        }

        override fun newArray(size: Int): Array<Advertisements?> {
            return arrayOfNulls(size)
        }
    }
}
