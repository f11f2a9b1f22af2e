/*
 * Holds camera and publishing settings, each kept as a string, filled from JSON through the @Key
 * names and carried between Android components as a Parcelable.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Camera() : Parcelable {
    @Key("CanCreateNewStream")
    lateinit var canCreateNewStream: String

    @Key("GeoRestrictedPublishing")
    lateinit var geoRestrictedPublishing: String

    @Key("PublishingWithoutGeolocation")
    lateinit var publishingWithoutGeolocation: String

    @Key("RenderWeather")
    lateinit var renderWeather: String

    /**
     * Kept as text even though it names a radius, so callers must convert it before using it as a
     * number.
     */
    @Key("UploadSearchRadius")
    lateinit var uploadSearchRadius: String

    /**
     * Reads the five strings back in exactly the order writeToParcel writes them; a Parcel carries
     * no field names, so a mismatch shifts every value.
     */
    constructor(parcel: Parcel) : this() {
        canCreateNewStream = parcel.readString()
        geoRestrictedPublishing = parcel.readString()
        publishingWithoutGeolocation = parcel.readString()
        renderWeather = parcel.readString()
        uploadSearchRadius = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(canCreateNewStream)
        parcel.writeString(geoRestrictedPublishing)
        parcel.writeString(publishingWithoutGeolocation)
        parcel.writeString(renderWeather)
        parcel.writeString(uploadSearchRadius)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Camera> {
        override fun createFromParcel(parcel: Parcel): Camera {
            return Camera(parcel)
        }

        override fun newArray(size: Int): Array<Camera?> {
            return arrayOfNulls(size)
        }
    }


}
