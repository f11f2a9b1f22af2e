/*
 * Holds one block of app settings whose fields are filled by JSON key through @Key, and can be
 * passed between Android components as a Parcel. The Parcel constructor must read fields in the
 * same order that writeToParcel writes them, because a Parcel keeps no field names.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class StartUp() : Parcelable {

    @Key("AbortAppStartWithoutGeoPosition")
    lateinit var abortAppStartWithoutGeoPosition: String

    @Key("Sequences")
    lateinit var sequences: List<String>

    @Key("SplashPageAdDelay")
    lateinit var splashPageAdDelay: String

    constructor(parcel: Parcel) : this() {
        abortAppStartWithoutGeoPosition = parcel.readString()
        sequences = parcel.createStringArrayList()
        splashPageAdDelay = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(abortAppStartWithoutGeoPosition)
        parcel.writeStringList(sequences)
        parcel.writeString(splashPageAdDelay)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose the static CREATOR field that Android looks
     * up when it rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<StartUp> {
        override fun createFromParcel(parcel: Parcel): StartUp {
            return StartUp(parcel)
        }

        override fun newArray(size: Int): Array<StartUp?> {
            return arrayOfNulls(size)
        }
    }

}
