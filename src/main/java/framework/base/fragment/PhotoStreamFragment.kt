/*
 * Shows a vertical list of photo streams fetched from the server, with an optional advertisement
 * row, and lays loading and error child fragments over that list. onViewCreated must run first: it
 * loads the app config and builds mAttributes from theme colors, and showStream later uses both.
 * Each call to loadFotoStream builds a JSON search body from a stored map and from preferences and
 * sends it with the API key. The response is cached as JSON with a timestamp in the default shared
 * preferences, and showStream then filters the streams, inserts the ad and binds a
 * FotoStreamAdapter. The disposable field holds the current request, so each new load replaces it
 * and onDestroyView cancels it.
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

import java.io.InputStream
import java.io.ObjectInputStream

import org.json.JSONArray
import org.json.JSONObject

class PhotoStreamFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Created on first access, which is the first loadFotoStream call, against Constant.BASE_API.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    /**
     * Disposing this handle stops a pending response from reaching the views after they are
     * destroyed or after a newer load has started.
     */
    var disposable: Disposable? = null

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }
    /**
     * Every interaction reloads the stream, whatever the action and class are.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
       loadFotoStream()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    private var mListener: FragmentInteractionListener? = null
    /**
     * Set in onViewCreated. showStream points its mMap at the ad entry before reading the ad
     * values from it.
     */
    private lateinit var mAppConfig: ConfigChain
    /**
     * Holds the first StreamsList ad entry from the most recent showStream call.
     */
    lateinit var mMap: Map<String, Any>
    /**
     * Holds the colors and the rating flag that each new adapter receives.
     */
    private lateinit var mAttributes: Attributes

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo_stream, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be loaded before any response arrives, because showStream reads the advertisement
        // settings from it.
        mAppConfig = ConfigChain(context!!).load(ConfigChain.APPCONFIG)


        // The list scrolls vertically and draws R.drawable.divider between its rows.
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.divider)
        dividerItemDecoration.setDrawable(drawable!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).addItemDecoration(dividerItemDecoration)

        // A pull to refresh repeats the full load. showContentView and showLoadingErrorView stop
        // the spinner again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadFotoStream()
        }

        // The response comes back through the main thread, so it cannot be handled before this
        // method returns and mAttributes is set below.
        loadFotoStream()

        //-------------------Theme Stuff from here----------------------------

        val appTheme = ConfigChain(context!!).load(ConfigChain.APPTHEME)
        // Every theme lookup starts with reset(). Headline and text colors come from the CELL map,
        // and the background color comes from STREAMSLIST itself.
        val headlineColor:Int = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.HEADLINECOLOR)
        val textColor:Int = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getMap(AppTheme.CELL).getColor(AppTheme.TEXTCOLOR)
        val bgColor:Int = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.STREAMSLIST).getColor(AppTheme.BACKGROUNDCOLOR)

        mAttributes = Attributes()
        mAttributes.titleColor = headlineColor
        mAttributes.textColor = textColor
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(bgColor)

        // The configured value only decides whether an image is shown. The drawable loaded is
        // always the resource named background.
        if(appTheme.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.length>0) {
             val imageName = "background"

             val resourceId: Int = resources.getIdentifier(imageName, "drawable", context!!.packageName)

             val imageView = requireView().findViewById<ImageView >(R.id.imageViewBackground)
             val drawable = ResourcesCompat.getDrawable(resources, resourceId, null)
             imageView.setBackgroundImage(drawable!!)

        }else{
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(bgColor)
        }


        // Ratings stay visible unless Ratings.Enabled is explicitly false. If the key is missing,
        // the default true applies.
        if (mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean == false) {
            mAttributes.showRating = false
        }

    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Shows the loading view, builds the search request and, on success, caches the response and
     * shows it. Any request error shows the generic error view.
     */
    fun loadFotoStream() {
        showLoadingView()

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        // Reads a serialized Map from the app's private file map_any.txt. If that file does not
        // exist, openFileInput throws before any request is sent.
        val fileInputStream: InputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream: ObjectInputStream = ObjectInputStream(fileInputStream)
        val map = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()

        val authorization = Authorization(context!!)
        // A null key throws here, so no request is made.
        val apiKey = authorization.key!!

        val searchEntity = JSONObject()
        searchEntity.put("favorites", JSONArray())
        searchEntity.put("friends", JSONArray())
        // Missing preferences fall back to "0.0" for the coordinates and "de-DE" for the locale.
        searchEntity.put("lat", pref.getString("latitude", "0.0"))
        searchEntity.put("lon", pref.getString("longitude", "0.0"))
        searchEntity.put("locale", pref.getString("language", "de-DE"))
        // Camera.UploadSearchRadius must be stored as a String, or the cast throws.
        searchEntity.put(
            "radius",
            ((map["Camera"] as Map<String, Any>)["UploadSearchRadius"]) as String
        )
        searchEntity.put("realm", map["realm"])


        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the views can be updated from both callbacks. A load still running is dropped.
        disposable?.dispose()
        // Any earlier request is disposed above, so only the latest response is shown.
        disposable = apiService.getPhotoStream(apiKey, searchEntity.toString()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fotoStream ->

                val gson = Gson()
                // The two cache values are written in separate edits, and each is applied
                // asynchronously.
                val photoStreamString = gson.toJson(fotoStream)

                pref.edit().putString("fotostream_content", photoStreamString).apply()
                pref.edit().putLong("fotostream_timestamp", System.currentTimeMillis()).apply()

                showStream(fotoStream)

            }, { throwable ->
                showLoadingErrorView(Constant.ERROR)
            })

    }

    /**
     * Builds the rows from the streams that have images, adds the configured ad and shows either
     * the list or the empty-stream error.
     */
    private fun showStream(fotoStreamTemp: Model.PhotoStream) {

        val serverStreams: ArrayList<Model.ServerStream> = arrayListOf()

        for (stream in fotoStreamTemp.allAvailableStreams){
            // Keeps only the streams whose imagesTotal parses to more than zero, so a stream with
            // "0" is left out.
            if(Integer.parseInt(stream.imagesTotal) > 0){
                serverStreams.add(stream)
            }
        }


        //--------------ADS from Here -------------------------------------------------------------------------------------------------------------------------------------------------
        val map: Map<String, Any> = mAppConfig.reset().getMap("Advertisements").getArray("StreamsList").getArrayItem(0).mMap
        mMap = map
        mAppConfig.mMap = map

        // An ad is inserted only when StreamPosition is non-empty.
        val streamPosition = mAppConfig.getString("StreamPosition").mString


        if(streamPosition.isNotEmpty()) {

            try {

                val mTapTargetUrl = mAppConfig.getString("TapTargetUrl").mString
                val mImageNameSmall = mAppConfig.getString("MediaImageName").mString
                // Example: with StreamPosition "2" and five streams, the ad becomes the third row.
                // A position beyond the list size, or a non-numeric value, throws, and the catch
                // below logs it and leaves the list unchanged.
                var position = Integer.parseInt(streamPosition)

                // With no streams at all, the ad goes to index 0, which is the only valid insert
                // position.
                if(serverStreams.isEmpty()) { // if no Stream available show adview at position 0
                    position = 0
                }

                serverStreams.add(
                    position,
                        Model.ServerStream("AD", mImageNameSmall.getCleanImageName(), mTapTargetUrl))

            }catch(e:Exception) {
                Log.d("photostream ad ",e.message)
            }
        }

        // An ad inserted into an empty list keeps it non-empty, so the list is shown with only
        // that ad row.
        if (serverStreams.isEmpty()) {
            showLoadingErrorView(Constant.PHOTOSTREAM)
        } else {
            showContentView()

            // Each load binds a new adapter that receives the current mAttributes.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPhotoStream)
                .adapter = FotoStreamAdapter(
                serverStreams,
                mAttributes
            ) { item: Model.ServerStream ->
                // ads open their target in a web view, streams open the stream details
                if(item.streamType == "AD") {
                    // The ad's streamInfo is handed to a DetailActivity that hosts
                    // WebViewFragment. Tapping an ad with empty info does nothing.
                    if(item.streamInfo.isNotEmpty()) {
                        startActivity(
                            Intent(context, DetailActivity::class.java)
                                .putExtra("data", item.streamInfo)
                                .putExtra("fragment", WebViewFragment::class.java)
                        )
                    }
                }else {
                    // The whole item is sent as the extra, which requires Model.ServerStream to be
                    // Serializable or Parcelable.
                    startActivity(
                        Intent(context, PhotoStreamDetailsActivity::class.java)
                            .putExtra("data", item)
                    )
                }
            }
        }
    }


    /**
     * Each call adds another LoadingFragment to frameLayoutHolder and does not remove the earlier
     * ones.
     */
    private fun showLoadingView() {
        // Create new fragment and transaction
        val newFragment = LoadingFragment.newInstance()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, newFragment)
        transaction.commit()
    }

    /**
     * The type selects the message: Constant.ERROR for request failures and Constant.PHOTOSTREAM
     * when there are no streams.
     */
    private fun showLoadingErrorView(type: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // Create new fragment and transaction
        val newFragment =
            LoadingErrorFragment.newInstance(type, false)
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, newFragment)
        transaction.commit()
    }

    /**
     * The child fragments stay in place; the holder is only hidden so the list shows through.
     */
    private fun showContentView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    /**
     * Does nothing while the fragment is detached, because onDetach clears mListener.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this::class.java)
        }
    }

    /**
     * The host must implement FragmentInteractionListener, or attaching the fragment throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                "$context must implement OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Disposing here stops a late response from calling requireView() once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    fun applyTheme() {

    }

    companion object {
        fun newInstance(): PhotoStreamFragment {
            return PhotoStreamFragment()
        }
    }
}
