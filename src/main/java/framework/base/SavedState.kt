/*
 * Carries a view's selected position through saved instance state, in addition to the base view
 * state. The Parcel constructor and writeToParcel must handle the fields in the same order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package framework.base

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class SavedState : View.BaseSavedState {
     var selectedPosition: Int = 0

    constructor(superState: Parcelable) : super(superState)

    constructor(source: Parcel) : super(source) {
        this.selectedPosition = source.readInt()
    }

    /**
     * Writes the base state first and the position last. The Parcel constructor reads them back in
     * this same order, so the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(this.selectedPosition)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
