/*
 * Shows one place on an embedded MapView, using whichever of two argument keys the newInstance
 * factories set. With "location", the text is geocoded on a worker thread, and once the map is
 * ready a titled marker is placed and the camera zooms to it. With "serverStream", the map is
 * handed to ServerStreamMapCallback. The fragment passes its own lifecycle events on to the
 * MapView and reports approve or decline clicks to the host, which onAttach requires to be a
 * FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.Model

class MapViewFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so button presses outside that window are dropped.
     */
    private var mListener: FragmentInteractionListener? = null
    private var remoteContent: Model.RemoteContent? = null

    companion object {
        /**
         * Stores the stream under "serverStream"; onViewCreated takes this branch only when no
         * "location" key is present.
         */
        fun newInstance(serverStream: Model.ServerStream): MapViewFragment {
            val fragment = MapViewFragment()
            val args = Bundle()
            args.putSerializable("serverStream", serverStream)
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores the text under "location", which onViewCreated splits on newlines: "Office\nMain
         * Street 1" gives the title "Office" and geocodes "Main Street 1".
         */
        fun newInstance(location: String): MapViewFragment {
            val fragment = MapViewFragment()
            val args = Bundle()
            args.putSerializable("location", location)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Compares the clicked id with the ids of the approve and decline buttons in this fragment's
     * view; any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view!!.id){
            this.view!!.findViewById<Button>(R.id.buttonApprove).id -> onButtonPressed(Constant.NEXT)
            this.view!!.findViewById<Button>(R.id.buttonDecline).id -> onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mapsview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (this.arguments!!.containsKey("location")) {
            // first line is the marker title, an optional second line is the address to look up
            val mapsInfo = (this.arguments!!.getString("location") as String).split("\n")

            // The MapView must get onCreate with the saved state before it is resumed and asked
            // for a map.
            view.findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
            view.findViewById<MapView>(R.id.mapView).onResume()
            try {
                // An initialization failure is only printed, and getMapAsync is still called
                // afterwards.
                MapsInitializer.initialize(activity!!.applicationContext)
            } catch (e: Exception){
                e.printStackTrace()
            }
            view.findViewById<MapView>(R.id.mapView).getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    // The geocoder blocks on the network, so it runs on its own thread and the
                    // marker is set on the main thread.
                    val context = requireContext()
                    // The worker keeps googleMap, context and mapsInfo. If the fragment has lost
                    // its activity by the time geocoding ends, activity is null and the marker
                    // step is skipped.
                    Thread {
                        // Geocodes the second part when present, otherwise the title itself.
                        val mapsLocation = if(mapsInfo.size > 1)getLocationFromAddress(context, mapsInfo[1]) else getLocationFromAddress(context, mapsInfo[0])
                        activity?.runOnUiThread {
                            try {
                                // A null result makes the !! below throw, and the catch only logs it, so
                                // no marker is shown.
                                val marker = googleMap.addMarker(MarkerOptions().position(mapsLocation!!).title(mapsInfo[0]))
                                marker.showInfoWindow()
                                // Moves the camera to the same point with an animation, at zoom
                                // level 12.
                                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                                    .target(mapsLocation!!)
                                    .zoom(12f)
                                    .build()))
                            } catch (e : Exception){
                                // The failure is only logged at debug level, and the map stays
                                // without a marker.
                                Log.d("Maps", e.stackTrace.toString())
                            }
                        }
                    }.start()
                }

            })
        } else {
            // The cast throws when the bundle holds no "serverStream", so one of the two keys must
            // be supplied.
            val serverStream = this.arguments!!.getSerializable("serverStream") as Model.ServerStream

            view.findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
            view.findViewById<MapView>(R.id.mapView).onResume()
            try {
                MapsInitializer.initialize(activity!!.applicationContext)
            } catch (e: Exception){
                e.printStackTrace()
            }

            // Marker and camera handling for the stream are left entirely to
            // ServerStreamMapCallback.
            view.findViewById<MapView>(R.id.mapView).getMapAsync(ServerStreamMapCallback(serverStream))
        }
    }

    /**
     * Asks the Geocoder for up to five matches and keeps only the first. It returns null when the
     * geocoder returns null, and also when the list is empty or the lookup throws, because the
     * exception is caught and location stays null. It blocks the calling thread, so this class
     * calls it only from a worker thread.
     */
    fun getLocationFromAddress(context: Context, strAddress: String): LatLng? {
        val coder = Geocoder(context)
        var location: LatLng? = null
        var address: List<Address>? = null
        try {
            address = coder.getFromLocationName(strAddress, 5)
            if (address == null) {
                return null
            }
            val loc = address[0]
            location = LatLng(loc.latitude, loc.longitude)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return location
    }

    /**
     * Sends the action together with this fragment's class so the listener can tell which fragment
     * sent it; does nothing while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    /**
     * A host that is not a FragmentInteractionListener fails at attach time with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onResume() {
        super.onResume()
        // This resume is in addition to the one made once in onViewCreated when the map is first
        // set up.
        view!!.findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        // This and the later MapView forwards assume the fragment view exists; view!! throws
        // otherwise.
        view!!.findViewById<MapView>(R.id.mapView).onPause()
    }

    // The view is gone by onDestroy, so the MapView is destroyed with the fragment's view.
    override fun onDestroyView() {
        // The MapView is destroyed before super, while the fragment view can still be looked up.
        view!!.findViewById<MapView>(R.id.mapView).onDestroy()
        super.onDestroyView()
    }
    override fun onLowMemory() {
        super.onLowMemory()
        // Passes the low-memory signal on so the map can release its caches.
        view!!.findViewById<MapView>(R.id.mapView).onLowMemory()
    }
}
