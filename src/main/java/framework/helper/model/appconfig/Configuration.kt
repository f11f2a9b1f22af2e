/*
 * Holds one tab-bar entry parsed from JSON and lets it travel between Android components as a
 * Parcel. The Google client fills only the fields marked with @Key, matching each to the named
 * JSON field. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * The CREATOR companion links both so readers such as createTypedArrayList can rebuild instances.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.google.api.client.util.Key

class Configuration() : Parcelable {
    @Key("IconImage")
    lateinit var iconImage: String
    @Key("IconId")
    var iconId = 0
    @Key("IconText")
    lateinit var iconText: String
    @Key("Payload")
    var payload = ""
    @Key("ViewType")
    lateinit var viewType: String
    @Key("Visibility")
    lateinit var visibility: String
    @Key("CellType")
    lateinit var cellType: String
    @Key("StreamType")
    lateinit var streamType: String;
    @Key("TextSize")
    var textSize = 12
    var bigCameraButton: Boolean = false
    var new: Boolean = false

    /**
     * Reads in writeToParcel's sequence; swapping textSize with the byte before it would shift
     * every later value.
     */
    constructor(parcel: Parcel) : this() {
        iconImage = parcel.readString()
        iconId = parcel.readInt()
        iconText = parcel.readString()
        payload = parcel.readString()
        viewType = parcel.readString()
        visibility = parcel.readString()
        cellType = parcel.readString()
        streamType = parcel.readString()
        bigCameraButton = parcel.readByte() != 0.toByte()
        textSize = parcel.readInt()
        new = parcel.readByte() != 0.toByte()
    }

    /**
     * Every lateinit property must be assigned first, or reading it throws; each Boolean goes out
     * as one byte, 1 for true and 0 for false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconImage)
        parcel.writeInt(iconId)
        parcel.writeString(iconText)
        parcel.writeString(payload)
        parcel.writeString(viewType)
        parcel.writeString(visibility)
        parcel.writeString(cellType)
        parcel.writeString(streamType)
        parcel.writeByte(if (bigCameraButton) 1 else 0)
        parcel.writeInt(textSize)
        parcel.writeByte(if (new) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Configuration> {
        override fun createFromParcel(parcel: Parcel): Configuration {
            return Configuration(parcel)
        }

        override fun newArray(size: Int): Array<Configuration?> {
            return arrayOfNulls(size)
        }
    }
}
