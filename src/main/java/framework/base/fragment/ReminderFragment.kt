/*
 * Loads reminders from the "reminder" JSON preference each time the fragment resumes, sorts them
 * by id, applies the past-reminder rule read from a serialized config map in "map_any.txt", and
 * shows them in a ReminderAdapter list. The approve and decline buttons are wired in onViewCreated
 * and report NEXT or CANCEL to the host activity, which is held between onAttach and onDetach.
 * Tapping a reminder opens DetailActivity with remote content whose URL is looked up in the same
 * preferences.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.ReminderAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.model.ReminderData
import framework.helper.DateHelper

import java.io.ObjectInputStream

import kotlinx.android.synthetic.main.fragment_reminder.*

/**
 * Displays the fragment_reminder data from storage
 */
class ReminderFragment : Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(view: View?) {
        // Compares the clicked view's id with the two buttons registered in onViewCreated; any
        // other view is ignored.
        val id = view!!.id
        if (id == this.view!!.findViewById<Button>(R.id.buttonApprove).id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == this.view!!.findViewById<Button>(R.id.buttonDecline).id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonApprove).setOnClickListener(this)
        view.findViewById<Button>(R.id.buttonDecline).setOnClickListener(this)
    }

    // The list is rebuilt on every resume rather than once in onViewCreated, so reminders added or
    // expired while the screen was away appear when it returns.
    override fun onResume() {
        super.onResume()

        // fetch data
        var localReminder = ReminderData.ReminderList(ArrayList())
        val ref = PreferenceManager.getDefaultSharedPreferences(context)
        val reminderJson = ref.getString("reminder", "")
        if (reminderJson.isNotEmpty()) {
            localReminder = Gson().fromJson(reminderJson, ReminderData.ReminderList::class.java)
        }

        // sort by id
        val itemsTmp = localReminder.items
        // Sorts in place, so ids compare as strings in lexicographic order, e.g. "10", "2", "9";
        // itemsTmp is the same list as localReminder.items, so the adapter receives the sorted
        // order.
        if (itemsTmp.size > 1) {
            itemsTmp.sortBy { selector(it) }
        }

        // how to handle past items
        val ins = context!!.openFileInput("map_any.txt")
        val ois = ObjectInputStream(ins)
        val resultAssets = ois.readObject() as Map<String, Any>
        ois.close()
        val remindersList = resultAssets["RemindersList"] as Map<String, Any>
        val pastVisibility = remindersList["PastRemindersVisibility"] as String

        val itr = localReminder.items.iterator()
        while (itr.hasNext()) {
            val next = itr.next()
            DateHelper.getDateFromString("yyyy-MM-dd'T'HH:mm:ss", next.timeStampUTC)
            // A reminder is past when its millisecond timestamp lies before now: "disabled" keeps
            // it but marks it disabled, "hide" removes it through the iterator to avoid a
            // ConcurrentModificationException, and any other value leaves it unchanged.
            if (next.timeStampUTCInMs < System.currentTimeMillis()) {
                if (pastVisibility == "disabled") {
                    next.disabled = true
                } else if (pastVisibility == "hide") {
                    itr.remove()
                }
            }
        }

        // fetch colors from theme
        val theme = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        val headlineColor = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getColor(AppTheme.HEADLINECOLOR)

        // set adapter
        val recycler = recyclerViewReminder
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // Checked after hidden past reminders are removed, so a list holding only such items shows
        // the no-reminder text.
        if (localReminder.items.isEmpty()) {
            textViewNoReminder.visibility = View.VISIBLE
        } else {
            textViewNoReminder.visibility = View.GONE
        }

        // The URL is read under keyToOpen plus "_url", e.g. keyToOpen "news" reads "news_url"; a
        // missing entry sends an empty URL.
        val adapter = ReminderAdapter(localReminder.items, headlineColor) { item ->
            startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("payload", item.keyToOpen)
                    .putExtra("url", ref.getString(item.keyToOpen + "_url", ""))
                    .putExtra("data", "")
                    .putExtra("fragment", "RemoteContent"))
        }

        recycler.adapter = adapter
    }

    fun selector(item: ReminderData.ReminderEntry): String {
        return item.id
    }

    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            // Passes this fragment's class along with the action; it does nothing while no
            // listener is attached.
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException if the host activity does not implement
        // FragmentInteractionListener.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        fun newInstance(): ReminderFragment {
            return ReminderFragment()
        }
    }
}
