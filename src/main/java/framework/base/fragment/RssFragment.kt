/*
 * Shows an RSS feed in a vertical list with pull-to-refresh, loading the URL taken from its "data"
 * argument. onCreateView reads that URL and starts loadRssFeed, and onViewCreated fills
 * mAttributes with theme colours and a placeholder drawable. Each successful load builds a new
 * RssAdapter with those attributes. loadRssFeed shows a loading child fragment and picks one of
 * two ApiService calls by the app package name. On the main thread it then either hides the
 * overlay holder or adds an error fragment, and its requests are kept in disposables until the
 * view is destroyed.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.RssAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.helper.Attributes
import framework.helper.cleanPackageName

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RssFragment : Fragment(), FragmentInteractionListener {

    /**
     * Holds every feed request, an earlier one still running when a refresh starts included; all
     * are disposed when the view is destroyed.
     */
    private val disposables = CompositeDisposable()
    /**
     * Host set in onAttach and cleared in onDetach; it is null while detached, and then
     * onButtonPressed does nothing.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Set in onCreateView from the argument item and reused by refresh and fragmentInteraction;
     * reading it before onCreateView throws.
     */
    private lateinit var mUrl: String
    /**
     * Built in onViewCreated and read only inside the success callbacks of loadRssFeed. Those
     * callbacks are delivered through the main-thread scheduler, which cannot run them until
     * onViewCreated has returned, so the property is set by then.
     */
    private lateinit var mAttributes: Attributes

    /**
     * Created on first use; serves loads for any package other than the two checked in
     * loadRssFeed.
     */
    val apiServiceCustom: ApiService by lazy {
        ApiService.createRss()
    }

    /**
     * Created on first use with Constant.BASE_API; serves the rssProxy branch of loadRssFeed.
     */
    val apiService: ApiService by lazy {
        ApiService.createRss(Constant.BASE_API)
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Any interaction, whatever its action or class, reloads the current feed URL.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadRssFeed(mUrl)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_rss, container, false)

        val recyclerViewRss =
            root.findViewById<RecyclerView>(R.id.recyclerViewRss)

        // set list style
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerViewRss.layoutManager = layoutManager

        val swipeRefreshLayout =
            root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        // A fragment not built through newInstance has no "data" argument, and this cast of null
        // then throws.
        val item = arguments?.getSerializable("data") as Model.RemoteContentItem
        mUrl = item.url

        // bind refresh event
        swipeRefreshLayout.setOnRefreshListener { loadRssFeed(mUrl) }

        // The first load starts before onViewCreated runs; see mAttributes for why its result can
        // still use the theme attributes.
        loadRssFeed(mUrl)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAttributes = Attributes()
        val mConfigChain =
            ConfigChain(context!!).load(ConfigChain.APPTHEME)

        // Each lookup begins with reset() and walks COMPONENTS, then RSSREADER (RSSCONNECTOR for
        // the drawable), before reading one value.
        val mRssReaderTableCellBackgroundColor =
            mConfigChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER)
                .getColor(AppTheme.TABLECELLBACKGROUNDCOLOR)

        val mRssFeedTableCellTitleTextColor =
            mConfigChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER)
                .getColor(AppTheme.TABLECELLTITLETEXTCOLOR)

        val mRssFeedTableCellSubTitleTextColor =
            mConfigChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER)
                .getColor(AppTheme.TABLECELLSUBTITLETEXTCOLOR)

        val mRssFeedIndicatorColor =
            mConfigChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSREADER)
                .getColor(AppTheme.INDICATORCOLOR)

        val mRssFeedImageDrawable =
            mConfigChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.RSSCONNECTOR)
                .getDrawable(AppTheme.THUMBNAILPLACEHOLDERIMAGE)
                .mDrawable

        // These values are passed to every RssAdapter built in loadRssFeed.
        mAttributes.imageDrawable = mRssFeedImageDrawable
        mAttributes.titleColor = mRssFeedTableCellTitleTextColor
        mAttributes.textColor = mRssFeedTableCellSubTitleTextColor
        mAttributes.indicatorColor = mRssFeedIndicatorColor

        // use the cell background color when no background image is configured
        val mViewsBackgroundImage =
            mConfigChain.reset()
                .getMap(AppTheme.THEME_ASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE)
                .mString

        if(mViewsBackgroundImage.isEmpty()) {
            view.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot)
                .setBackgroundColor(mRssReaderTableCellBackgroundColor)
        }

    }

    fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    /**
     * Each call starts a new request without cancelling earlier ones, so several can be pending.
     * Each result replaces the list adapter with a fresh RssAdapter holding the whole feed.
     */
    fun loadRssFeed(url: String) {

        // show loading notification
        showLoadingView()

        val appPackageName: String =
            context!!.packageName
                .cleanPackageName()

        // multiple if for debug and release version
        if (appPackageName == "com.example.raceapp" || appPackageName == "com.example.raceapp.debug") {

            // The stored "realm" value, or an empty string when none is saved, is sent with the
            // URL to rssProxy.
            val preference = PreferenceManager.getDefaultSharedPreferences(context)

            // Network work runs on the io scheduler, and results and errors come back on the main
            // thread because the callbacks touch views.
            disposables.add(apiService
                .rssProxy(preference.getString("realm", ""), url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { feed ->
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewRss).adapter =
                            RssAdapter(feed.items, mAttributes, RssItemClick(this))
                        showContentView()
                    },
                    Consumer {
                        // An error leaves the current adapter in place and shows the RSS error
                        // view.
                        showLoadingErrorView(Constant.RSS)
                    }))
        } else {

            // Other packages call rssTest with the URL alone and open items through
            // RssCustomItemClick instead of RssItemClick.
            disposables.add(apiServiceCustom
                .rssTest(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { feed ->
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewRss).adapter =
                            RssAdapter(feed.items, mAttributes, RssCustomItemClick(this))
                        showContentView()
                    },
                    Consumer {
                        showLoadingErrorView(Constant.RSS)
                    }))
        }
    }

    /**
     * Each call adds another LoadingFragment to frameLayoutHolder through the child fragment
     * manager.
     */
    private fun showLoadingView() {

        val mFragmentManager = childFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()
        mFragmentTransaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        mFragmentTransaction.commit()
    }

    /**
     * Stops the pull-to-refresh spinner and puts a LoadingErrorFragment for the given type into
     * frameLayoutHolder.
     */
    private fun showLoadingErrorView(type: Int) {

        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        val mFragmentManager = childFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()
        mFragmentTransaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        mFragmentTransaction.commit()
    }

    /**
     * Success stops the spinner and hides the whole frameLayoutHolder, together with any loading
     * or error fragments added to it.
     */
    private fun showContentView() {

        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        val frameLayoutHolder =
            requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder)
        frameLayoutHolder.visibility = View.GONE
    }

    /**
     * Forwards the action with this fragment's class to the host; does nothing while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that is not a FragmentInteractionListener fails at once with a
        // RuntimeException.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A feed result arriving after the view is gone is dropped; onCreateView loads again.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        /**
         * Stores the item under "data", the key from which onCreateView reads the feed URL.
         */
        fun newInstance(data: Model.RemoteContentItem): RssFragment {

            val args = Bundle()
            args.putSerializable("data", data)

            val instance = RssFragment()
            instance.arguments = args

            return instance
        }
    }
}
