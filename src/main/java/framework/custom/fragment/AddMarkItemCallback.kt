/*
 * Adds a new mark to the listener's fragment, saves the whole list, then redraws the mark list.
 */
package framework.custom.fragment

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.custom.model.Model

internal class AddMarkItemCallback(val listener: AddMarkClickListener) : (Model.SchoolDataItem?) -> Unit {
    override fun invoke(item: Model.SchoolDataItem?) {
        // A null item throws here, before anything is stored or redrawn.
        listener.fragment.schoolData.items.add(item!!)
        listener.fragment.storeData()
        listener.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewSchoolMark).adapter?.notifyDataSetChanged()
    }
}
