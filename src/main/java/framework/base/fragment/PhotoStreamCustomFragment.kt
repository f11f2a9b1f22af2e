/*
 * Shows a themed vertical list of photo streams, adding an optional advertisement row at a
 * configured position. onViewCreated sets up the list, colors, background and rating flag from the
 * app config and theme, then calls showStream if a stream was passed in the arguments.
 * loadFotoStream builds a request from a saved config map and shared preferences, fetches a stream
 * off the main thread, caches it, and then hands it to showStream too. showStream filters the
 * streams, inserts the ad, and either binds the adapter or shows an error child fragment.
 * mAppConfig and mAttributes are lateinit and set in onViewCreated, so showStream must run only
 * after it.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.PhotoStreamDetailsActivity
import framework.base.R
import framework.base.adapter.FotoStreamAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundImage
import framework.base.util.Authorization
import framework.helper.Attributes
import framework.helper.getCleanImageName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.ObjectInputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PhotoStreamCustomFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Carries the title and text colors and the rating flag into each FotoStreamAdapter; reading
     * it before onViewCreated throws.
     */
    private lateinit var mAttributes: Attributes

    private lateinit var mAppConfig: ConfigChain

    /**
     * Holds the first entry of the config's Advertisements StreamsList; showStream also assigns it
     * to mAppConfig.mMap, which changes what later lookups on mAppConfig read.
     */
    lateinit var mMap : Map<String, Any>

    /**
     * The in-flight API request, disposed in onDestroyView so its callbacks do not run against a
     * destroyed view.
     */
    var disposable: Disposable? = null

    /**
     * Built on first use, which here is the request in loadFotoStream.
     */
    val apiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    private var mListener: FragmentInteractionListener? = null

    companion object {
        /**
         * Stores the stream under the "fotoStream" key, the same key onViewCreated reads it back
         * from.
         */
        fun newInstance(fotoStream: Model.PhotoStream): PhotoStreamCustomFragment {
            val args = Bundle()
            args.putSerializable("fotoStream", fotoStream)

            val fragment = PhotoStreamCustomFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_photo_stream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* disable swipe to refresh */
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // With the layout disabled, the pull gesture does nothing; refreshing state is only
        // changed from code.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false

        // Null when no arguments were set; the type check further down skips showStream for null
        // or any other type.
        val fotoStream = arguments?.get("fotoStream")

        /* load app config */
        mAppConfig = ConfigChain(this.requireContext()).load(ConfigChain.APPCONFIG)

        /* initialize adapter decorator */
        val decorator = DividerItemDecoration(this.requireContext(), DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved.
        decorator.setDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.divider)!!)


        view.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).addItemDecoration(decorator)

        /* extract theme values */
        val appTheme = ConfigChain(this.requireContext()).load(ConfigChain.APPTHEME)
        // The title and text colors come from the cell entry of the streams list, while the
        // background color is read one level higher, on the list itself.
        val attrTitleColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.HEADLINECOLOR)
        val attrTextColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.TEXTCOLOR)
        val attrBackgroundColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getColor(AppTheme.BACKGROUNDCOLOR)

        /* set attributes */
        mAttributes = Attributes()
        mAttributes.titleColor = attrTitleColor
        mAttributes.textColor = attrTextColor

        view.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(attrBackgroundColor)

        // Only whether the configured image name is empty matters; in the else branch the drawable
        // is always looked up by the fixed name "background", and the root color set just above
        // stays underneath.
        if (appTheme.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.isEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(attrBackgroundColor)
        } else {
            // getIdentifier returns 0 when the package has no drawable with that name.
            val resID = resources.getIdentifier("background", "drawable", requireContext().packageName)
            view.findViewById<ImageView>(R.id.imageViewBackground).setBackgroundImage(ResourcesCompat.getDrawable(resources, resID, null)!!)
        }

        /* do not show rating in cells if feature is not enabled */
        if (!mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean) {
            mAttributes.showRating = false
        }

        if(fotoStream is Model.PhotoStream) {
            showStream(fotoStream)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    @Throws(IOException::class, ClassNotFoundException::class, JSONException::class)
    fun loadFotoStream() {

        /* show loading */
        showLoadingView()

        /* prepare shared pref  */
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        // The file must hold a Java-serialized Map; readObject's result is cast unchecked, and
        // closing ois also closes this input stream.
        var input = requireContext().openFileInput("map_any.txt")

        var ois = ObjectInputStream(input)
        val map = ois.readObject() as Map<String, Any>

        ois.close()

        /* request API TOKEN */
        val apiToken = Authorization(requireContext()).getKey()

        val requestBody = JSONObject()

        requestBody.put("favorites", JSONArray())
        requestBody.put("friends", JSONArray())
        // Latitude and longitude are sent as the stored strings, falling back to "0.0", and the
        // locale falls back to "de-DE".
        requestBody.put("lat", pref.getString("latitude", "0.0"))
        requestBody.put("lon", pref.getString("longitude", "0.0"))
        requestBody.put("locale", pref.getString("language", "de-DE"))

        // Both casts throw if the key is missing or holds another type, so "Camera" must map to a
        // map whose "UploadSearchRadius" is a String.
        var camera = map.get("Camera") as Map<String, Any>

        var uploadSearchRadius = camera.get("UploadSearchRadius") as String

        requestBody.put("radius", uploadSearchRadius)

        requestBody.put("realm", map.get("realm"))

        // The !! throws if no token is available; the work runs on the io scheduler and results
        // are observed on the main thread so the callbacks can change views.
        disposable = apiService.getPhotoStream(apiToken!!, requestBody.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { fotoStream ->
                            /* save new json to shared pref */

                            val json = Gson().toJson(fotoStream)
                            // The cached JSON and its timestamp are written in two separate edits.
                            pref.edit().putString("fotostream_content", json).apply()

                            val now = System.currentTimeMillis()
                            pref.edit().putLong("fotostream_timestamp", now).apply()

                            showStream(fotoStream)
                        },
                        { error ->

                            showLoadingErrorView(Constant.ERROR, false)
                        }
                )
    }

    private fun showStream(fotoStreamTemp : Model.PhotoStream) {

        var streamModified = ArrayList<Model.ServerStream>()

        for (stream in fotoStreamTemp.allAvailableStreams) {
            // Streams without images are dropped; toInt throws if imagesTotal is not numeric.
            if(  stream.imagesTotal.toInt()>0 ){
                streamModified.add(stream)
            }
        }

        mMap = mAppConfig.reset().getMap("Advertisements").getArray("StreamsList").getArrayItem(0).mMap

        // From here on, mAppConfig lookups without reset() read the ad entry, which is why the
        // next getString calls find StreamPosition directly.
        mAppConfig.mMap = mMap

        /* insert the advertisement at the configured position */
        var streamPosition = mAppConfig.getString("StreamPosition").mString
        // An empty position means no ad row is added.
        if (streamPosition.length>0){
            try{
                val imageName = mAppConfig.getString("MediaImageName").mString
                val tapTargetUrl = mAppConfig.getString("TapTargetUrl").mString

                // For example, position "2" with five streams places the ad as the third row; "9"
                // with five streams makes add throw IndexOutOfBoundsException, and a non-numeric
                // value throws NumberFormatException; both are caught below, so the list shows
                // without an ad.
                var indexImage = streamPosition.toInt()

                // With no streams left, the ad goes in at 0 and becomes the only row, so the list
                // is shown instead of the error view.
                if(streamModified.isEmpty()){
                    indexImage = 0
                }

                streamModified.add(indexImage,Model.ServerStream("AD",getCleanImageName(imageName),tapTargetUrl))

            }catch(e:Exception){
                Log.d("photostream ad " , e.message)
            }
        }

        /* create adapter for recycler view */
        if (streamModified.isEmpty()) {
            // Reached only when no stream had images and no ad was inserted.
            showLoadingErrorView(Constant.PHOTOSTREAM, false)
        } else {
            showContentView()

            requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).adapter =
                    FotoStreamAdapter(streamModified, mAttributes) {

                        // Ad rows carry the type "AD"; tapping one with an empty streamInfo does
                        // nothing.
                        if(it.streamType=="AD") {

                            if (it.streamInfo.length > 0) {
                                val intent = Intent(this.context, DetailActivity::class.java)
                                intent.putExtra("data", it.streamInfo)
                                intent.putExtra("fragment", WebViewFragment::class.java)
                                this.startActivity(intent)
                            }

                        }else{
                            // Any other row opens the details screen with the tapped stream as its
                            // "data" extra.
                            val intent = Intent(this.context, PhotoStreamDetailsActivity::class.java)
                            intent.putExtra("data", it)
                            this.startActivity(intent)
                        }

                    }
        }
    }

    override fun onClick(v: View?) {
        // v!! throws for a null view; no ids are handled.
        when (v!!.id) {

        }
    }

    private fun showLoadingView() {
        // Uses add, so each call places another child fragment in the holder; showContentView
        // hides the whole holder rather than removing them.
        childFragmentManager.beginTransaction().add(R.id.frameLayoutHolder, LoadingFragment.newInstance()).commit()
    }

    private fun showLoadingErrorView(type: Int, showButton: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // The error fragment is added on top of any loading fragment already in the holder.
        childFragmentManager.beginTransaction().add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type, showButton)).commit()
    }

    private fun showContentView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    fun onButtonPressed(action: Int) {
        // Reports the action to the host activity together with this fragment's class.
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement FragmentInteractionListener, otherwise attaching fails with a
        // RuntimeException.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener")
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

    /**
     * The fragment's own FragmentInteractionListener callbacks and applyTheme are empty.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {}

    override fun appThemeChanger(theme: String) {}
    fun applyTheme() {}
}
