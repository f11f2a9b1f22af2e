/*
 * Shows the details of one photo stream passed in through the intent extra "data". onCreate styles
 * the screen from the theme config, then loadFotoStreamDetails fetches the stream on an io thread
 * and fills the header, rating bar and a ViewPager of tabs on the main thread. The tab names come
 * from a serialized map in the app's private file "map_any.txt". The holder frame shows a loading
 * fragment during each request, is hidden on success and gets an error fragment on failure.
 * fragmentInteraction reloads the same stream, and sendData only refreshes the photo count.
 */
package framework.base

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.pageadapter.FotoViewPageAdapter
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.view.ratingbar.CustomRatingBar
import framework.helper.Attributes
import framework.helper.convertToReadableTime
import framework.helper.converToReadableDistance
import framework.helper.ratingSumAndCountToStars

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

class PhotoStreamDetailsActivity : BaseActivity(), FragmentInteractionListener, FragmentDataExchangeListener {
    /**
     * Built on first access, which is the first call to loadFotoStreamDetails.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    /**
     * Set in onCreate from the intent before the first load. fragmentInteraction, validLocation
     * and the success callback all read it, so any call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var serverStream: Model.ServerStream


    /**
     * The type argument is ignored. The bundle must hold a Model.ServerStream under
     * "serverStream", or the cast throws. Only the count label changes, for example a media list
     * of 12 gives "12 Momente".
     */
    override fun sendData(type: Int, data: Bundle) {
        val serverStream = data.getSerializable("serverStream") as Model.ServerStream
        val tvPhotoCount = findViewById<TextView>(R.id.textViewPhotoCount)
        tvPhotoCount.text = "${serverStream.media.size} Momente"
    }

    /**
     * Both arguments are ignored, so any interaction reloads the whole stream and shows the
     * loading fragment again.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadFotoStreamDetails(serverStream.streamId)
    }

    /**
     * Loaded in onCreate and read later in the success callback to decide whether ratings are
     * shown.
     */
    private lateinit var mAppConfig: ConfigChain

    /**
     * Holds the subscription of the most recent request. Each call to loadFotoStreamDetails
     * overwrites it.
     */
    var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_details)
        // Runs after setContentView because it looks up views from that layout.
        applyTheme()

        mAppConfig = ConfigChain(this).load(ConfigChain.APPCONFIG)

        // The activity needs extras carrying a Model.ServerStream under "data", otherwise the !!
        // or the cast throws.
        val serverStream  = intent.extras!!.get("data") as Model.ServerStream
        this.serverStream = serverStream
        loadFotoStreamDetails(serverStream.streamId)

        val mAppTheme = ConfigChain(this).load(ConfigChain.APPTHEME).reset()
        val color = mAppTheme.getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)
    }

    /**
     * Adds the fragment into frameLayoutHolder. The holder stays visible over the content until
     * showContentView hides it.
     */
    private fun showLoadingView() {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        ft.commit()
    }


    /**
     * loadFotoStreamDetails passes Constant.PHOTOSTREAM as the type, which goes straight to the
     * error fragment.
     */
    private fun showLoadingErrorView(type: Int) {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        ft.commit()
    }

    /**
     * Hides the whole holder frame rather than removing the fragments added to it.
     */
    private fun showContentView() {
        val frameLayout: FrameLayout = findViewById(R.id.frameLayoutHolder)
        frameLayout.visibility = View.GONE
    }

    private fun applyTheme() {
        val context: Context = this
        // Every colour lookup below starts with reset() on this one mAppTheme object before its
        // chain of getMap calls.
        val mAppTheme = ConfigChain(context).load(ConfigChain.APPTHEME)
        val statusAndNavigationBarColor =
            mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.BACKGROUNDCOLOR)
        val filter = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.ITEMSTINTCOLOR)
        // For the two listed package names, one with a .debug suffix, the navigation button uses
        // the home icon. Every other package gets the back arrow.
        val backArrow: Int =
            if (packageName != "com.conferenceapp.dbsystel" && packageName != "com.conferenceapp.dbsystel.debug") {
                R.drawable.ic_arrow_back_black_24dp
            } else {
                R.drawable.ic_home_black_24dp
            }
        setNavigationButtonColor(context, filter, backArrow)
        // Below API 26, a light bar colour is swapped for black on the navigation bar only. For
        // example, a white bar on API 25 gives a black navigation bar but a white status bar. From
        // API 26 on, the colour is used as is, together with the light flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!isLight(statusAndNavigationBarColor)) {
                setNavigationBarBackgroundColor(window, statusAndNavigationBarColor)
            } else {
                setNavigationBarBackgroundColor(window, Color.BLACK)
            }
        } else {
            setNavigationBarBackgroundColor(window, statusAndNavigationBarColor)
        }
        setLightNavigationBar(window, isLight(statusAndNavigationBarColor))
        setStatusBarBackgroundColor(window, statusAndNavigationBarColor)
        setLightStatusBar(window, isLight(statusAndNavigationBarColor))

        val subTitleColor = mAppTheme.reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.STREAMSLIST)
            .getMap(AppTheme.CELL)
            .getColor(AppTheme.HEADLINECOLOR)
        val cellColor = mAppTheme.reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.STREAMSLIST)
            .getMap(AppTheme.CELL)
            .getColor(AppTheme.TEXTCOLOR)

        val listBackground = mAppTheme.reset().getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.STREAMSLIST)
            .getColor(AppTheme.BACKGROUNDCOLOR)

        val rootLayout = findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)

        rootLayout.setBackgroundColor(listBackground)

        // background image
        if (mAppTheme.reset()
                .getMap(AppTheme.THEME_ASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.isEmpty()
        ) {
            // An empty VIEWSBACKGROUNDIMAGE string keeps the plain list colour. Any other value
            // loads a drawable resource named "background" by name, whatever the string says.
            rootLayout.setBackgroundColor(listBackground)
        } else {
            // background image
            val id = resources.getIdentifier("background", "drawable", packageName)
            setBackgroundImage(
                findViewById(R.id.imageViewBackground),
                ResourcesCompat.getDrawable(resources, id, null)!!
            )
        }

        findViewById<TextView>(R.id.textViewSubTitle).setTextColor(subTitleColor)
        findViewById<TextView>(R.id.textViewDate).setTextColor(cellColor)
        findViewById<TextView>(R.id.textViewPlace).setTextColor(cellColor)
        findViewById<TextView>(R.id.textViewPhotoCount).setTextColor(cellColor)
        findViewById<TextView>(R.id.textViewTitle).setTextColor(subTitleColor)
    }

    /**
     * function to load the photo stream details
     */
    fun loadFotoStreamDetails(streamId: String) {


        // The loading fragment is added before the request starts. Either the success path hides
        // it or the error path adds a fragment on top of it.
        showLoadingView()

        val context: Context = this
        // The stored authorization key is required. realm falls back to an empty string and
        // language to "de-DE".
        val key = Authorization(context).key!!
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val realm = preferences.getString("realm", "")
        val languageCode = preferences.getString("language", "de-DE")


        disposable = apiService.getPhotoStreamDetails(key, streamId, realm, languageCode)
            // Queue work on a new thread to avoid blocking the UI.
            .subscribeOn(Schedulers.io())
            // Send results to the UI thread.
            .observeOn(AndroidSchedulers.mainThread())
            // Callback to receive the results.
            .subscribe(
                // Consumer receiving the stream details.
                {
                    // Runs on the main thread because of observeOn, so the views below can be
                    // touched directly.
                    showContentView()

                    // Fetched media replaces the list the stream carried, so a reload does not
                    // repeat it. The count shown below is the size of that list.
                    serverStream.media.clear()
                    serverStream.media.addAll(it.media)

                    findViewById<TextView>(R.id.textViewTitle).text = serverStream.streamName
                    findViewById<TextView>(R.id.textViewTitle).setTypeface(null, Typeface.BOLD)
                    findViewById<TextView>(R.id.textViewDate).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.textViewSubTitle).text = serverStream.streamInfo
                    findViewById<TextView>(R.id.textViewDate).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(this,serverStream.imagesLastUpload)
                    findViewById<TextView>(R.id.textViewDate).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.textViewPhotoCount).text =
                        "${serverStream.media.size} Momente"
                    findViewById<TextView>(R.id.textViewPhotoCount).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewPlace).text =
                        converToReadableDistance(serverStream.distanceInMeter)
                    // The distance text is filled in, but the view is kept hidden.
                    findViewById<TextView>(R.id.textViewPlace).visibility = View.GONE
                    // A missing Ratings/Enabled entry counts as true. When ratings are disabled,
                    // the bar keeps whatever visibility the layout gives it.
                    if (mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean) {
                        val stars = ratingSumAndCountToStars(
                            serverStream.ratingVotesSum,
                            serverStream.ratingVotesCount
                        )
                        findViewById<CustomRatingBar>(R.id.ratingbar).setStar(stars)
                        findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.VISIBLE
                    }
                    //parsing of hash data...
                    val yourFile = openFileInput("map_any.txt")
                    val inputStream = ObjectInputStream(yourFile)
                    val map:Map<String,Any> = inputStream.readObject() as Map<String, Any>
                    inputStream.close()
                    mArrayFragments = (map["StreamsDetails"]as Map<String,Any>)["AvailableTabs"] as ArrayList<String>
                    // The "MAP" tab is dropped when the stream's coordinates fail validLocation.
                    // Removing a name that is absent leaves the list unchanged.
                    if (!validLocation()){
                        mArrayFragments.remove("MAP")
                    }
                    //FotoViewPageAdapter
                    val adapter = FotoViewPageAdapter (supportFragmentManager, mArrayFragments, serverStream)
                    findViewById<ViewPager>(R.id.viewPager).adapter = adapter

                    // The tab strip appears only with two or more tabs. A single tab is shown in
                    // the ViewPager with no strip.
                    if (mArrayFragments.size>1){
                        val context: Context = this
                        val mAppTheme = ConfigChain(context).load(ConfigChain.APPTHEME)
                        val textColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.FOREGROUNDCOLOR)
                        val underlineColor = mAppTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BORDERCOLOR)
                        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
                        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
                        tabLayout.setTabTextColors(textColor, textColor)
                        tabLayout.setSelectedTabIndicatorColor(underlineColor)
                        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

                        tabLayout.visibility = View.VISIBLE
                    }

                },

                // consumer handling the errors when retrieving the data.
                {
                    // Any error from the request leaves the content hidden and adds the error
                    // fragment above the loading one.
                    showLoadingErrorView(Constant.PHOTOSTREAM)
                }
            )
    }
    /**
     * Tab names from the latest successful load, the same list object passed to
     * FotoViewPageAdapter.
     */
    private lateinit var mArrayFragments : ArrayList<String>
    private var mAttributes: Attributes? = null

    /**
     * Returns false when either coordinate equals exactly 0.0, 1.0 or 1.1. For example, lat 52.5
     * with lon 0.0 gives false, which removes the MAP tab. The comparison is exact, so 1.1000001
     * passes.
     */
    private  fun validLocation():Boolean {
        val latitude = serverStream.lat.toDouble()
        val longitude = serverStream.lon.toDouble()

        if (latitude == 1.1 || longitude == 1.1 ||
            latitude == 0.0 || longitude == 0.0 ||
            latitude == 1.0 || longitude == 1.0){
            return false
        } else{
            return true
        }
    }

    /**
     * Left empty, so theme changes signalled through this callback do not restyle this screen.
     */
    override fun appThemeChanger(theme: String) {
    }
}
