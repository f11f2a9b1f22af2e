/*
 * Shows a list of calendar events that it downloads from a URL taken from configuration.
 * onViewCreated deserializes the config map from the private file "map_any.txt" and picks a source
 * URL. It fills in the URL's placeholders and starts a worker thread. sendGet fetches and parses
 * the ICS data off the main thread, then hands the parsed list back to the UI thread, where the
 * adapter, the tap handling and the sticky-header decoration are attached. The host must implement
 * FragmentInteractionListener, which onAttach enforces.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import framework.base.CalendarDetailsActivity
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.CalendarAdapter
import framework.base.constant.Constant
import framework.base.dialog.ListDialog
import framework.base.util.CalendarIcsConverter
import framework.helper.HeaderItemDecoration
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.net.HttpURLConnection
import java.net.URL

class CalendarFragment : Fragment(), View.OnClickListener
{
    companion object {
        fun newInstance() = CalendarFragment()
    }

    override fun onClick(view: View?)
    {
        when (view!!.id) {

        }
    }

    // Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
    // is detached.
    private var mListener: FragmentInteractionListener? = null

    // Assigned in onViewCreated before the worker starts, then read again by the list's tap
    // handler.
    private lateinit var mMap: Map<String, Any>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { val rootView = inflater.inflate(R.layout.fragment_calendar, container, false); return rootView }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val context = context!!
        // openFileInput throws FileNotFoundException on the main thread if the config file has not
        // been written yet.
        val mapStream = context.openFileInput("map_any.txt")
        val mapObjectStream = ObjectInputStream(mapStream)
        mMap = mapObjectStream.readObject() as Map<String, Any>
        mapObjectStream.close()

        // If the "Calendar" or "Sources" key is missing, the cast fails and the fragment crashes
        // here.
        val calendarConfig = mMap["Calendar"] as Map<String, Any>
        val sources = calendarConfig["Sources"] as ArrayList<Map<String, Any>>

        var url = ""

        // Later entries override earlier ones, and within one entry "Termine" beats "KALENDER":
        // for [{KALENDER: a}, {Termine: b}] the result is b. With neither key present anywhere,
        // url stays "".
        sources.forEach {

            if(it.containsKey("KALENDER")) url = it["KALENDER"] as String
            if(it.containsKey("Termine")) url = it["Termine"] as String

        }

        val appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        var urlFinal = url
        // Replacements ignore case, so "{realm}/cal" with the stored realm "abc" becomes
        // "abc/cal". A missing realm preference substitutes "".
        if (urlFinal.contains("{Realm}", true)) urlFinal = urlFinal.replace("{Realm}", appSharedPrefs.getString("realm", ""), true)
        if (urlFinal.contains("{DownloadBase}", true)) urlFinal = urlFinal.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true)
        if (urlFinal.contains("{ApiBase}", true)) urlFinal = urlFinal.replace("{ApiBase}", Constant.BASE_API, true)

        // The layout manager is set now, so the list can render as soon as the adapter arrives
        // from the worker.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCalendar).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )

        // Android forbids network I/O on the main thread, so the download runs on a plain thread.
        Thread {

            try {
                sendGet(urlFinal)
            } catch (e: Exception) {

            }

        }.start()

    }

    // The reader is closed by use once parsing finishes. A non-2xx response makes
    // connection.inputStream throw an IOException, which is absorbed by the caller's catch.
    @Throws(IOException::class)
    private fun sendGet(url : String)
    {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"

        BufferedReader(InputStreamReader(connection.inputStream)).use { br ->

            val parsed = CalendarIcsConverter(br).parseFromString(true)

            // The adapter and decoration must be set on the UI thread. If the fragment was
            // detached while downloading, activity is null and this throws inside the worker,
            // where the catch above absorbs it; a view destroyed meanwhile gets nothing.
            activity!!.runOnUiThread {

                if (view == null) return@runOnUiThread
                requireView().findViewById<RecyclerView>(R.id.recyclerViewCalendar).adapter =
                    CalendarAdapter(parsed) {

                        // The config is read at tap time, so the choice between the action sheet
                        // and the details screen follows the current mMap.
                        val calendarConfig = mMap["Calendar"] as Map<String, Any>

                        // The flag is stored as a string: only "true", in any case, shows the
                        // sheet, and any other value opens the details screen.
                        if((calendarConfig["ShowActionSheetOnListTap"] as String).toBoolean()) {

                            // The callback receives the tag of the pressed button, and a tag with
                            // no branch, such as "close", starts nothing.
                            ListDialog(context!!, { tag ->

                                when(tag) {
                                    "details" -> { // go to the Veranstaltungs Website

                                        // DetailActivity receives the URL and the WebViewFragment
                                        // class as extras.
                                        startActivity(
                                            Intent(
                                                context,
                                                DetailActivity::class.java
                                            ).putExtra("data", it.xDetailsUrl)
                                                .putExtra("fragment", WebViewFragment::class.java)
                                        )

                                    }
                                    "tickets" -> { // go to the Tickets website

                                        startActivity(
                                            Intent(
                                                context,
                                                DetailActivity::class.java
                                            ).putExtra("data", it.xTicketUrl)
                                                .putExtra("fragment", WebViewFragment::class.java)
                                        )

                                    }
                                    "save" -> {

                                    }
                                }

                            }).generate()
                                .setTitle("Bitte Aktion Auswählen:")
                                .addButton("details", "Veranstaltungs-Details")
                                .addButton("tickets", "Tickets")
                                .addButton("save", "Im Telefon Speichern")
                                .addButton("close", "Abbrechen")
                                .show()

                        } else {
                            // The whole tapped item goes into the extra, so its type must be one
                            // that putExtra accepts.
                            startActivity(
                                    Intent(
                                        context,
                                        CalendarDetailsActivity::class.java
                                    ).putExtra("data", it)
                                )
                        }

                    }

                // The adapter is cast to StickyHeaderInterface, so CalendarAdapter must implement
                // it or this cast throws on the UI thread.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewCalendar).addItemDecoration(
                    HeaderItemDecoration(requireView().findViewById(R.id.recyclerViewCalendar),
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewCalendar).adapter as HeaderItemDecoration.StickyHeaderInterface
                    ))
            }
        }

    }

    // Forwards the action code together with this fragment's class so the host can tell which
    // screen sent it.
    fun onButtonPressed(action: Int) { mListener?.fragmentInteraction(action, javaClass) }

    // Attaching to a host that lacks the listener interface fails immediately rather than at the
    // first button press.
    override fun onAttach(context: Context) { super.onAttach(context); if (context is FragmentInteractionListener) { mListener = context } else { throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener") } }

    override fun onDetach() { super.onDetach(); mListener = null }
}
