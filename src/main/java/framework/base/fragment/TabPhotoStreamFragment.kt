/*
 * Shows a tabbed photo stream. On view creation it adds a loading child fragment, then builds a
 * JSON request from default shared preferences and from a map deserialized out of a private file.
 * It fetches the stream through ApiService on an IO thread and handles the result on the main
 * thread. On success the response is cached in preferences, split into per-year tabs and shown in
 * a ViewPager whose tab strip takes its colors from the "apptheme" config; on failure an error
 * child fragment is added instead. The host activity must implement FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.FotoStreamViewPageAdapter
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ObjectInputStream
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_tab_photostream.*
import org.json.JSONArray
import org.json.JSONObject

class TabPhotoStreamFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it and
     * does nothing while the fragment is detached.
     */
    private var mListener: FragmentInteractionListener? = null
    private var remoteContent: Model.RemoteContent? = null
    private var mPayload: String? = null
    private var mUrl: String? = null
    /**
     * Holds only the latest subscription; each loadFotoStream call overwrites it, and
     * onDestroyView disposes whichever one is current.
     */
    var disposable: Disposable? = null
    /**
     * The client is built on first access and reused by every later load.
     */
    val apiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    private lateinit var pagerAdapter: FotoStreamViewPageAdapter

    /**
     * Every interaction reloads the whole stream, whatever the action or class, and adds another
     * loading fragment on top.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadFotoStream()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun appThemeChanger(theme: String) {
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_photostream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadFotoStream()
    }

    override fun onResume() {
        super.onResume()
    }

    fun loadFotoStream() {

        showLoadingView()

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Expects a serialized Map in the app's private file "map_any.txt"; a missing file or an
        // unexpected object type throws here, before any request is made, since nothing catches
        // it.
        val inputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(inputStream)
        val mapFromFile = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()

        val auth = Authorization(context!!).getKey()
        val requestBody = JSONObject().apply {
            put("favorites", JSONArray())
            put("friends", JSONArray())
            // Coordinates and locale are sent as stored strings, falling back to "0.0" and "de-DE"
            // when unset.
            put("lat", prefs.getString("latitude", "0.0"))
            put("lon", prefs.getString("longitude", "0.0"))
            put("locale", prefs.getString("language", "de-DE"))

            // The file map must hold a "Camera" map whose "UploadSearchRadius" is a String, or
            // these casts throw.
            val cameraMap = mapFromFile["Camera"] as Map<String, Any>
            put("radius", cameraMap["UploadSearchRadius"] as String)

            put("realm", mapFromFile["realm"])
        }.toString()

        // The auth key is force-unwrapped, so a null key throws before the request. The Disposable
        // is disposed when the view is destroyed.
        disposable = apiService.getPhotoStream(auth!!, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    prefs.edit().putString("fotostream_content", Gson().toJson(result)).apply()
                    // The raw response is stored as JSON next to its arrival time in epoch
                    // milliseconds, in two separate edits.
                    prefs.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()

                    val fotoStreamList = Model.FotoStreamList()

                    // one tab per year from this year back to 2017, holding every stream whose
                    // name contains that year
                    for (year in (Calendar.getInstance().get(Calendar.YEAR) downTo 2017).map { it.toString() }) {
                        // Example: in 2019 the tabs are 2019, 2018 and 2017 in that order. A
                        // stream named "Trip 2018" goes only to the 2018 tab, a name with no year
                        // in that range goes to none, and a name containing two years appears in
                        // both.
                        val photoStream = Model.PhotoStream().apply {
                            this.title = year
                        }
                        for (serverStream in result.allAvailableStreams) {
                            if (serverStream.streamName.contains(year)) {
                                photoStream.allAvailableStreams.add(serverStream)
                            }
                        }
                        fotoStreamList.fotoStreamList.add(photoStream)
                    }

                    showContentView()
                    displayContent(fotoStreamList)
                }, { error ->
                    showLoadingErrorView(Constant.ERROR)
                })
    }

    /**
     * Adds rather than replaces, so repeated loads stack LoadingFragments inside
     * frameLayoutHolder.
     */
    private fun showLoadingView() {
        val trans = childFragmentManager.beginTransaction()
        trans.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        trans.commit()
    }

    private fun showLoadingErrorView(type: Int) {
        val trans = childFragmentManager.beginTransaction()
        trans.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        trans.commit()
    }

    /**
     * Only hides the holder that covers the pager; the loading and error child fragments stay
     * added.
     */
    private fun showContentView() {
        frameLayoutHolder.visibility = View.GONE
    }

    fun displayContent(fotoStreamList: Model.FotoStreamList) {

        // A fresh adapter on every successful load, so the tabs reflect only the latest response.
        pagerAdapter = FotoStreamViewPageAdapter(childFragmentManager, fotoStreamList.fotoStreamList)
        viewPager.adapter = pagerAdapter

        val theme = ConfigChain(context!!).load("apptheme")

        // All three colors come from the segmented-control section of the theme, with reset()
        // before each lookup path; the selected and unselected tab text share fontColor.
        val fontColor = theme
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SEGMENTEDCONTROL)
                .getColor(AppTheme.FOREGROUNDCOLOR)

        val indicatorColor = theme
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SEGMENTEDCONTROL)
                .getColor(AppTheme.BORDERCOLOR)

        val backgroundColor = theme
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.SEGMENTEDCONTROL)
                .getColor(AppTheme.BACKGROUNDCOLOR)

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.setTabTextColors(fontColor, fontColor)
        tabLayout.setSelectedTabIndicatorColor(indicatorColor)
        // Tabs are built from the pager's adapter, so this must come after viewPager.adapter is
        // assigned.
        tabLayout.setupWithViewPager(viewPager)

        tabLayoutHolder.setBackgroundColor(backgroundColor)
    }

    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks the listener interface fails immediately.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        fun newInstance(): TabPhotoStreamFragment {
            return TabPhotoStreamFragment()
        }
    }

}
