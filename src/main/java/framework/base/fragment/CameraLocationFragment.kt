/*
 * Shows a searchable, checkable list of the non-official photo streams and saves the user's pick
 * before handing control back to the host activity. When the view is created, it reads a
 * serialized settings map from app storage to decide whether the new-stream row is shown. It then
 * builds the stream list from the photo-stream JSON kept in default shared preferences. Two lists
 * share the same Location objects: locationList keeps every stream, while locationListTemp backs
 * the adapter and is refilled by search and by a tap on the title. The Cancel and Next buttons
 * report through the listener set in onAttach, so the host must implement
 * FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.LocationAdapter
import framework.base.constant.Constant
import framework.base.model.Location
import framework.base.rest.Model
import java.io.FileInputStream
import java.io.ObjectInputStream

class CameraLocationFragment : Fragment(), View.OnClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; while it is null, button presses are
     * dropped.
     */
    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The file holds one Java-serialized map whose "Camera" entry is itself a map of string
        // settings; the casts throw if the stored shape differs.
        val fin: FileInputStream = requireContext().openFileInput("map_any.txt")
        val ois = ObjectInputStream(fin)
        val anyMap = ois.readObject() as Map<String, Any>
        ois.close()
        val cameraMap = anyMap["Camera"] as Map<String, Any>

        val renderWeather = cameraMap.get("RenderWeather") as String

        // toBoolean is true only for "true" in any letter case, so "TRUE" shows the row while
        // "yes" or "1" hides it.
        if(renderWeather.toBoolean()){
            requireView().findViewById<LinearLayout>(R.id.linearLayoutNewStream).visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<LinearLayout>(R.id.linearLayoutNewStream).visibility = View.GONE
        }



        var photoStream: Model.PhotoStream? = null
        // The stream catalogue is stored as JSON under "fotostream_content"; when that key is
        // absent, photoStream stays null.
        val photoStreamJson = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("fotostream_content", null)
        if (photoStreamJson != null) photoStream = Gson().fromJson(photoStreamJson, Model.PhotoStream::class.java)
        val locationList = mutableListOf<Location>()
        for (serverStream in photoStream!!.allAvailableStreams) {
            // The type check ignores case, so "official" and "Official" streams are left out too;
            // every other stream starts unchecked.
            if (!serverStream.streamType.equals("OFFICIAL", true)) {
                locationList.add(
                    Location(
                        serverStream.streamId,
                        serverStream.streamName,
                        false
                    )
                )
            }
        }
        // addAll copies references, not objects, so a checked flag toggled through this list is
        // also seen in locationList, which the Next button reads.
        val locationListTemp = arrayListOf<Location>()
        locationListTemp.addAll(locationList)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter =
            LocationAdapter(locationListTemp) { location: Location, index: Int ->
                locationListTemp[index].checked = !location.checked
                requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter?.notifyDataSetChanged()
            }
        requireView().findViewById<TextView>(R.id.textViewLocationTitle)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Restores every stream and empties the search box; the empty text reaches
                    // afterTextChanged, which leaves the full list in place.
                    locationListTemp.clear()
                    locationListTemp.addAll(locationList)
                    requireView().findViewById<EditText>(R.id.editTextSearch).setText("")
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter?.notifyDataSetChanged()
                }
            })
        requireView().findViewById<EditText>(R.id.editTextSearch).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Filters the full list each time, not the shown one, so deleting letters widens
                // the match; for example, the key "par" keeps a stream named "City Park". An empty
                // key changes nothing, so the last filtered list stays until the title is tapped.
                val searchKey: CharSequence = p0!!
                if (searchKey.isNotEmpty()) {
                    locationListTemp.clear()
                    val locationFiltered = locationList.filter { location ->
                        location.name.contains(searchKey, ignoreCase = true)
                    }
                    locationListTemp.addAll(locationFiltered)
                    requireView().findViewById<RecyclerView>(R.id.recyclerViewLocation).adapter?.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        requireView().findViewById<Button>(R.id.buttonLocationCancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    onButtonPressed(Constant.CANCEL)
                }
            })
        requireView().findViewById<Button>(R.id.buttonLocationNext)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // the first checked stream becomes the upload's stream; with none checked the one set before stays
                    locationList.firstOrNull { it.checked }?.let { PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("image_stream_id", it.id).putString("image_stream_name", it.name).apply() }
                    onButtonPressed(Constant.NEXT)
                }
            })

    }

    /**
     * Forwards the action code together with this fragment's class so the host can tell which
     * screen sent it.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface makes attaching throw, so the fragment can
        // only live inside such an activity.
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

    override fun onClick(p0: View?) {

    }

    companion object {

        /**
         * Takes no arguments; all data is read in onViewCreated.
         */
        fun newInstance(): CameraLocationFragment {
            val fragment = CameraLocationFragment()
            return fragment
        }
    }

}
