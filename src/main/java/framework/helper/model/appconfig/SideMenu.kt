/*
 * Describes side-menu configuration as eight string flags plus a list of View_ entries, each field
 * bound to a JSON key by @Key. The secondary constructor and writeToParcel form one round trip:
 * eight strings in a fixed order, then the typed list, so the two must change together. The
 * CREATOR companion is the entry point Android uses to rebuild instances from that stream.
 */
package framework.helper.model.appconfig

import android.os.Parcel
import android.os.Parcelable
import com.google.api.client.util.Key

class SideMenu() : Parcelable {

    @Key("DisplayCompactLegalView")
    lateinit var displayCompactLegalView: String

    @Key("DisplayLoginView")
    lateinit var displayLoginView: String

    @Key("DisplayNotificationsList")
    lateinit var displayNotificationsList: String

    @Key("DisplayOwnMomentsList")
    lateinit var displayOwnMomentsList: String

    @Key("DisplaySeperatedLegalViews")
    lateinit var displaySeperatedLegalViews: String

    @Key("DisplayUploadQueue")
    lateinit var displayUploadQueue: String

    @Key("Enabled")
    lateinit var enabled: String

    @Key("SearchStreamsEnabled")
    lateinit var searchStreamsEnabled: String

    /**
     * Filled from the JSON "Views" array; its element type must itself be Parcelable for the
     * typed-list calls below.
     */
    @Key("Views")
    lateinit var views: List<View_>

    constructor(parcel: Parcel) : this() {
        displayCompactLegalView = parcel.readString()
        displayLoginView = parcel.readString()
        displayNotificationsList = parcel.readString()
        displayOwnMomentsList = parcel.readString()
        displaySeperatedLegalViews = parcel.readString()
        displayUploadQueue = parcel.readString()
        enabled = parcel.readString()
        searchStreamsEnabled = parcel.readString()
        // Reads the list last because writeToParcel appends it after all eight strings; the View_
        // companion supplies the creator for each element.
        views = parcel.createTypedArrayList(View_)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayCompactLegalView)
        parcel.writeString(displayLoginView)
        parcel.writeString(displayNotificationsList)
        parcel.writeString(displayOwnMomentsList)
        parcel.writeString(displaySeperatedLegalViews)
        parcel.writeString(displayUploadQueue)
        parcel.writeString(enabled)
        parcel.writeString(searchStreamsEnabled)
        parcel.writeTypedList(views)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SideMenu> {
        override fun createFromParcel(parcel: Parcel): SideMenu {
            return SideMenu(parcel)
        }

        override fun newArray(size: Int): Array<SideMenu?> {
            return arrayOfNulls(size)
        }
    }

}
