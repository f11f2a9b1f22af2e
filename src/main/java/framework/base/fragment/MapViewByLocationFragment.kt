/*
 * Shows cars as clustered markers on a Google map, loading their positions through ApiMaps.
 * onViewCreated sets up the ApiMaps callback and starts the MapView. Once the map is ready, it
 * attaches the cluster manager and renderer and requests the first load. Each successful response
 * replaces all cluster items, and the first load that has cars also fits the camera to them.
 * Approve and decline clicks go to the host activity, which must implement
 * FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import framework.base.ApiMaps
import framework.base.CustomClusterRenderer
import framework.base.FragmentInteractionListener
import framework.base.LocationUpdatesService
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.Model
import framework.helper.dpToPx
import framework.helper.toast
import kotlinx.android.synthetic.main.fragment_mapsview.*
import java.util.Timer
import java.util.TimerTask

class MapViewByLocationFragment : Fragment(), View.OnClickListener {
    private lateinit var mApiMaps: ApiMaps
    private lateinit var mClusterManager: ClusterManager<Model.Car>
    private lateinit var mMap: GoogleMap
    lateinit var runnable: Runnable
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so posts from the
     * timer thread run there.
     */
    var handler: Handler = Handler()
    var delayGetLocations = 20000
    var delaySendLocation = 60000
    /**
     * Stays true until a load with at least one car has fitted the camera. getLocations also reads
     * it, so the first request shows no refresh spinner.
     */
    var mAnimateCamera = true


    private var mListener: FragmentInteractionListener? = null
    private var locationManager: LocationManager? = null


    override fun onClick(v: View?) {
        // A null view throws here. Clicks on any view other than the two buttons are ignored.
        val id = v!!.id
        if (id == buttonApprove.id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == buttonDecline.id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_mapsview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout.isEnabled = false
        // Responses with any status other than 200, or that arrive before the map is ready, leave
        // the markers untouched.
        mApiMaps = ApiMaps(context!!) { status, carList ->
            if (status == 200) {
                if (::mMap.isInitialized) {
                    // Items are cleared and re-added on every load, so cars missing from a
                    // response disappear. For example, three cars where one has an empty
                    // lastLocationUpdate leave two markers.
                    mClusterManager.clearItems()
                    val list = ArrayList<Model.Car>()
                    val carsWithLocation = arrayListOf<Model.Car>()
                    carList.forEach { car ->
                        if (car.lastLocationUpdate.isNotEmpty()) {
                            carsWithLocation.add(car)
                        }
                    }
                    list.addAll(carsWithLocation)

                    // The cluster manager reclusters when the camera stops moving, so it is set as
                    // the idle listener before the items are added.
                    mMap.setOnCameraIdleListener(mClusterManager)
                    mClusterManager.addItems(list)
                    mClusterManager.cluster()

                    // The camera is fitted to the cars only on the first load that has any, so later
                    // refreshes keep the user's pan and zoom.
                    if (mAnimateCamera && list.isNotEmpty()) {
                        mAnimateCamera = false
                        animateCamera(list)
                    }
                }
            }
            //delay the swipe refresh layout; the timer thread hands the change to the main thread,
            //where it is skipped once the view is gone
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    handler.post { swipeRefreshLayout?.isRefreshing = false }

                }
            }, 1000)
        }



        // The MapView does not follow the fragment lifecycle by itself, so each lifecycle event is
        // forwarded to it; here it is created and resumed at once.
        mapView.onCreate(savedInstanceState)
        mapView.onResume()
        try {
            MapsInitializer.initialize(activity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // mMap and mClusterManager exist only from this callback on. getLocations is first called
        // here, after both are set.
        mapView.getMapAsync { googleMap ->
            mMap = googleMap
            mClusterManager = ClusterManager(context, mMap)

            mClusterManager.setOnClusterClickListener {
                toast(context!!, "cluster clicked")  // isn't fired
                false
            }

            // let the cluster manager handle marker clicks
            mMap.setOnMarkerClickListener(mClusterManager)

            // This listener replaces the one set above. It fits the camera to the cluster's cars,
            // and returning true consumes the click.
            mClusterManager.setOnClusterClickListener {
                Log.d("cluster", "clicked")
                val list = arrayListOf<Model.Car>()
                list.addAll(it.items)
                animateCamera(list)
                true
            }

            val carRenderer = CustomClusterRenderer(context!!, mMap, mClusterManager)
            carRenderer.minClusterSize = 1
            mClusterManager.renderer = carRenderer

            getLocations()

        }

    }


    /**
     * LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
     * callers pass at least one car. With a 64 dp padding, a device at density 2 leaves 128 px between the
     * cars and the map edges.
     */
    fun animateCamera(items: List<Model.Car>) {
        var builder = LatLngBounds.Builder()
        items.forEach { item ->
            builder = builder.include(item.position)
        }
        val bounds = builder.build()
        val padding = dpToPx(64) // offset from edges of the map in pixels
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        mMap.animateCamera(cameraUpdate, 2000, null)
    }

    fun onButtonPressed(button: Int) {
        // Clicks that arrive while the fragment is detached are dropped.
        if (mListener != null) {
            mListener!!.fragmentInteraction(button, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once.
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


    companion object {
        /**
         * The bundle is stored as the fragment's arguments, so it survives the fragment being
         * recreated.
         */
        fun newInstance(bundle: Bundle): MapViewByLocationFragment {
            val fragment = MapViewByLocationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()

    }

    fun getLocations() {
        // Later refreshes show the spinner. The delayed reset in the ApiMaps callback turns it
        // off.
        if (!mAnimateCamera) swipeRefreshLayout.isRefreshing = true
        mApiMaps.getLocations()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // The guard covers a pause that happens before onViewCreated has created mApiMaps.
        if (::mApiMaps.isInitialized) mApiMaps.destroy()
    }

    override fun onDestroy() {
        // Users whose stored user_group contains "TRACKING:significant", in any letter case, get
        // LocationUpdatesService restarted with ACTION_SPEED_FAST when this screen is destroyed.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        val userGroup = prefs.getString("user_group", "")
        if (userGroup.contains("TRACKING:significant", true)) {
            val intent = Intent(context!!, LocationUpdatesService::class.java)
            intent.action = LocationUpdatesService.ACTION_SPEED_FAST
            context!!.startService(intent)
        }
        super.onDestroy()
    }

    // The view is gone by onDestroy, so the MapView is destroyed with the fragment's view.
    override fun onDestroyView() {
        if (mapView != null) mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }


}
