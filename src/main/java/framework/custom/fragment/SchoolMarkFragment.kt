/*
 * Shows the school marks kept in default shared preferences and lets the user edit, delete or add
 * them. onViewCreated sets a vertical layout manager, then loadSchoolMarks reads the stored JSON
 * into schoolData and binds an adapter over its items list. The add button gets an
 * AddMarkClickListener holding this fragment. Each change edits schoolData.items, writes the whole
 * object back with storeData, then redraws the list. The host context must implement
 * CustomFragmentInteractionListener.
 */
package framework.custom.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import framework.base.R
import framework.custom.CustomDialog
import framework.custom.CustomFragmentInteractionListener
import framework.custom.adapter.SchoolMarkAdapter
import framework.custom.model.Model

class SchoolMarkFragment : Fragment(), View.OnClickListener {

    private var mListener: CustomFragmentInteractionListener? = null
    /**
     * loadData replaces this object when stored JSON exists, so the adapter has to be rebound
     * afterwards over the new items list.
     */
    var schoolData = Model.SchoolData()

    /******************************************************************/
    /** To override native functions                                 **/
    /******************************************************************/

    override fun onClick(v: View?) {

        when (v!!.id) {
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_school_mark, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CustomFragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a host without the interface fails at once.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().apply {
            findViewById<RecyclerView>(R.id.recyclerViewSchoolMark).apply {
                layoutManager = LinearLayoutManager(this@SchoolMarkFragment.context, LinearLayoutManager.VERTICAL, false)
            }
            // Runs after the layout manager is set, and reloads storage each time the view is
            // created.
            loadSchoolMarks()
            findViewById<FloatingActionButton>(R.id.floatingButtonMarkAdd).setOnClickListener(AddMarkClickListener(this@SchoolMarkFragment))
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    fun onButtonPressed(action: Int) {
        // Sends the action together with this fragment's class to the host.
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    fun loadSchoolMarks() {
        loadData()
        // The adapter gets the items list itself, so changes to that list show once
        // notifyDataSetChanged runs.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSchoolMark).adapter = SchoolMarkAdapter(schoolData.items) { item, pos ->
            CustomDialog(context!!) { item: Model.SchoolDataItem? ->
                    if(item == null) { // if deleted
                        // A null result from the dialog means delete. Any other item replaces the
                        // entry at pos in place.
                        schoolData.items.removeAt(pos)
                    } else {
                        schoolData.items[pos] = item
                    }
                    // Saves before the redraw, so the stored JSON matches the list that is shown.
                    storeData()
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewSchoolMark).adapter?.notifyDataSetChanged()
                }.generate().edit(item)
            true
        }
    }

    fun storeData() {
        val json = Gson().toJson(schoolData)
        // The full list is rewritten under the one key on every change. apply() writes
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("schoolData", json).apply()
    }

    fun loadData() {
        val json = PreferenceManager.getDefaultSharedPreferences(context).getString("schoolData",null)
        // With nothing stored, schoolData keeps its current value, which is an empty list on first
        // use.
        if(json != null) {
            schoolData = Gson().fromJson(json, Model.SchoolData::class.java)
        }
    }

    companion object {

        fun newInstance() = SchoolMarkFragment()
    }

}
