/*
 * Shows a Twitter feed for one remote content item: a user timeline when the account starts with
 * "@", a search when it starts with "#". onViewCreated reads the item from the arguments and
 * applies theme colors. loadContent then sets up the Twitter SDK and the list, and calls
 * loadTwitterData, which is also the swipe-to-refresh action. Each request is an RxJava Observable
 * that blocks on a Retrofit call on the io thread and hands its tweets to a stream consumer on the
 * main thread. A loading fragment fills frameLayoutHolder until showContentView hides it, or an
 * error fragment is added when a request fails.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.BasicTimelineFilter
import com.twitter.sdk.android.tweetui.FilterValues
import com.twitter.sdk.android.tweetui.TimelineFilter

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.helper.Attributes

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.InputStreamReader

/**
 * The host Context must implement FragmentInteractionListener, and this fragment is one too,
 * reloading on any interaction.
 */
class TwitterFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    private var mListener: FragmentInteractionListener? = null
    /**
     * Set in onViewCreated from the "data" argument, and every load reads its account, so no load
     * may run before the view is created.
     */
    private lateinit var mData: Model.RemoteContentItem
    /**
     * Filled by applyTheme before loadContent starts any request, and reading it before that
     * throws because it is lateinit.
     */
    lateinit var mAttributes: Attributes
    private var twitterCore: TwitterCore? = null
    // the timeline requests, disposed when the view is destroyed
    private val disposables = CompositeDisposable()

    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    /**
     * The layout must hold constraintLayoutRoot, recyclerViewSocial, swipeRefreshLayout and
     * frameLayoutHolder, which later methods look up by id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the arguments lack a "data" item, because the cast is to a non-null type, and
        // newInstance is the way to supply it.
        mData = arguments?.getSerializable("data") as Model.RemoteContentItem
        // The theme comes first, so mAttributes exists before any stream consumer is created.
        applyTheme()
        loadContent()
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Any action from any class reloads everything, and both arguments are ignored.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    fun applyTheme(){
        // Each color below resets the chain, then walks COMPONENTS and one section map down to a
        // single key.
        val configChain: ConfigChain = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        val textColor: Int = configChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.TEXTCOLOR)
        val profileNameColor: Int = configChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.TWITTERCONNECTOR)
                .getColor(AppTheme.TWEETPROFILENAMECOLOR)
        val profileAccountColor: Int = configChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.TWITTERCONNECTOR)
                .getColor(AppTheme.TWEETPROFILEACCOUNTCOLOR)
        val highlightColor: Int = configChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.TWITTERCONNECTOR)
                .getColor(AppTheme.HIGHLIGHTCOLOR)
        val tweetColor: Int = configChain.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.TWITTERCONNECTOR)
                .getColor(AppTheme.TWEETCOLOR)

        mAttributes = Attributes()
        mAttributes.textColor = tweetColor
        mAttributes.profileAccountColor = profileAccountColor
        mAttributes.profileNameColor = profileNameColor
        mAttributes.highlightColor = highlightColor

        val backgroundImage = configChain.reset()
                .getMap(AppTheme.THEME_ASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString

        //Background
        if (backgroundImage.length == 0) {
            // With an empty background image name, the CONTENTHUB background color is painted on
            // the root, and otherwise this method leaves the background as it is.
            val backgroundColor: Int = configChain.reset()
                    .getMap(AppTheme.COMPONENTS)
                    .getMap(AppTheme.CONTENTHUB)
                    .getColor(AppTheme.BACKGROUNDCOLOR)
            setBackgroundColor(requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot), backgroundColor)
        }
    }

    /**
     * Runs from onViewCreated and from every fragmentInteraction, so each call adds a fresh
     * loading fragment and initializes Twitter again.
     */
    fun loadContent(){
        showLoadingView()

        val config = TwitterConfig.Builder(context)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                .debug(true)
                .build()
        // TwitterCore.getInstance in the stream methods needs this initialization to have run
        // first.
        Twitter.initialize(config)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).layoutManager = layoutManager

        // A pull to refresh repeats only the request, not the loading view or the SDK setup.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loadTwitterData() }

        loadTwitterData()
    }

    fun loadTwitterData() {
        // An account starting with neither "@" nor "#" starts no request, so the loading view
        // stays.
        if(mData.account.startsWith("@")) {
            // subscribeOn puts the blocking call on the io thread wherever it sits in the chain,
            // and observeOn hands the list to the consumer on the main thread. doOnSubscribe keeps
            // the Disposable for onDestroyView.
            getStreamByUsername(mData.account)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(TweetStreamConsumer(this))
        }else if(mData.account.startsWith("#")) {
            // The account text is the search query, e.g. "#hertha OR #bvb".
            getStreamByHashtag(mData.account)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(HashtagStreamConsumer(this))
        }
    }

    private fun getStreamByUsername(username: String): Observable<List<Tweet>> {
        // Emits one list and then completes, and once the subscription is disposed the emitter
        // drops a late result.
        return Observable.create { emitter ->
            try {
                val twitterCore = TwitterCore.getInstance()
                // execute() blocks this io thread until the response arrives, and the account, "@"
                // included, is passed as the screen name with the other filters left null.
                val apiClient = twitterCore.apiClient

                // A null body (an HTTP error) throws a NullPointerException, shown as a loading error.
                emitter.onNext(apiClient.statusesService.userTimeline(null,username,null,null,null,null,null,null,true).execute().body()!!)
                emitter.onComplete()
            } catch (e: Exception) {
                // This runs on the io thread, so the error view is shown on the main thread.
                activity?.runOnUiThread { if (view != null) showLoadingErrorView() }
                e.printStackTrace()
                emitter.onError(e)
            }
        }
    }

    private fun getStreamByHashtag(hashtag: String): Observable<List<Tweet>> {
        return Observable.create { emitter ->
            try {
                val twitterCore = TwitterCore.getInstance()
                val apiClient = twitterCore.apiClient

                // The hashtag text is the search query with every other search option null, and
                // execute() blocks the io thread.
                val search = apiClient.searchService.tweets(hashtag,null,null,null,null,null,null,null,null,null).execute().body()
                // The "!!" throws on an empty body (an HTTP error), shown as a loading error.
                emitter.onNext(search!!.tweets)
                emitter.onComplete()
            } catch (e: Exception) {
                // The posted block can run after the view is gone, when requireView in
                // showLoadingErrorView would throw, hence the view check.
                activity?.runOnUiThread { if (view != null) showLoadingErrorView() }
                e.printStackTrace()
                emitter.onError(e)
            }
        }
    }

    private fun getBasicTimelineFilter(): TimelineFilter {
        val valuesInputStream = context!!.resources.openRawResource(R.raw.filter_values)
        val reader = JsonReader(InputStreamReader(valuesInputStream))
        val values = Gson().fromJson<FilterValues>(reader, FilterValues::class.java)
        return BasicTimelineFilter(values)
    }

    /**
     * add puts the loading fragment over whatever the holder already shows, and commit runs the
     * transaction later on the main thread.
     */
    private fun showLoadingView(){
        val fm = childFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        fragmentTransaction.commit()
    }

    private fun showLoadingErrorView(){
        // Stops the refresh spinner first, then adds the error fragment over the loading one in
        // the holder.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        val fm = childFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        fragmentTransaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.TWITTER))
        fragmentTransaction.commit()
    }

    /**
     * The holder is hidden, not emptied, so its loading or error fragments stay attached but
     * unseen.
     */
    internal fun showContentView(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    /**
     * Forwards the action together with this class, so the listener can tell which fragment sent
     * it, and does nothing while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a FragmentInteractionListener fails at attach time rather than on a
        // later button press.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A result arriving after the view is gone is dropped; onViewCreated loads again.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a detached fragment holds no reference to its host.
        mListener = null
    }

    companion object {

        /**
         * Packs the item as a Serializable under "data", the key onViewCreated reads back.
         */
        fun newInstance(data: Model.RemoteContentItem): TwitterFragment {
            val args = Bundle()
            args.putSerializable("data", data)
            val fragment = TwitterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
