/*
 * Shows a social page's name and feed in a swipe-to-refresh RecyclerView, with loading and error
 * overlays placed in a holder layout. onViewCreated reads the content item from the arguments,
 * applies theme colours and calls loadContent. loadContent reads the access token from a
 * serialized map in a private file and fills the avatar URL template. It then chains two RxJava
 * requests: the page name first, and the feed only after the name succeeds. Both subscriptions
 * share one CompositeDisposable that is cleared in onDestroyView, and the host context must
 * implement FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.FacebookService
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.helper.Attributes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

class FacebookFragment : Fragment(), View.OnClickListener, FragmentInteractionListener
{
    // Created on first use and then reused by every load and pull-to-refresh.
    val facebookService by lazy {
        FacebookService.create()
    }

    // clear() in onDestroyView disposes pending requests but keeps the container usable, so
    // requests started after the view is recreated can still be added.
    private val disposables = CompositeDisposable()
    // Set by applyTheme; reading it before onViewCreated throws
    // UninitializedPropertyAccessException.
    lateinit var mAttributes : Attributes
    private lateinit var mMap : Map<String, Any>
    private var test : Unit? = null

    var pageName = ""
    // loadContent replaces both placeholders, with the item's account and the stored token.
    var pageAvatarUrl = "https://graph.facebook.com/{PAGENAME}/picture?access_token={ACCESSTOKEN}"
    private var mListener : FragmentInteractionListener ? = null

    // Filled in onViewCreated from the "data" argument that newInstance stores.
    private lateinit var mData : Model.RemoteContentItem

    // Every interaction reloads the content, whatever the action and class.
    override fun fragmentInteraction(action : Int, javaClass : Class<*>)
    {
        loadContent()
    }

    override fun appThemeChanger(theme:String)
    {

    }

    // Each id is matched by looking up the approve and decline buttons in this fragment's view, so
    // it needs an existing view; a null v throws.
    override fun onClick(v : View?)
    {

        when (v!!.id)
        {
            view!!.findViewById<Button>(R.id.buttonApprove).id ->
            {
                onButtonPressed(Constant.NEXT)
            }
            view!!.findViewById<Button>(R.id.buttonDecline).id ->
            {
                onButtonPressed(Constant.CANCEL)
            }
        }
    }

    override fun onCreateView(
        inflater : LayoutInflater,
        container : ViewGroup?,
        savedInstanceState : Bundle?
    ) : View?
    {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)


        // The cast throws if the arguments or the "data" entry are missing, so the fragment must
        // be built with newInstance.
        mData = arguments?.getSerializable("data") as Model.RemoteContentItem
        // applyTheme reads view!!, so it can only run once the view exists, as it does here.
        applyTheme()

        loadContent()
    }

    fun applyTheme()
    {
        var textColor = 0
        var profileNameColor = 0
        var profileAccountColor = 0
        var tweetColor = 0
        var highlightColor = 0

        // Each colour lookup calls reset() on the loaded theme before walking COMPONENTS down to
        // the component map.
        val configChain = ConfigChain(context!!)
        val appTheme = configChain.load(ConfigChain.APPTHEME)
        val contentHub = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB)
        textColor = contentHub.getColor(AppTheme.TEXTCOLOR)
        profileNameColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.TWEETPROFILENAMECOLOR)
        profileAccountColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.TWEETPROFILEACCOUNTCOLOR)
        highlightColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.HIGHLIGHTCOLOR)
        tweetColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TWITTERCONNECTOR).getColor(AppTheme.TWEETCOLOR)

        // A new Attributes object is built on each call, holding only the four colours below.
        mAttributes = Attributes()

        mAttributes.textColor = tweetColor
        mAttributes.profileAccountColor = profileAccountColor
        mAttributes.profileNameColor = profileNameColor
        mAttributes.highlightColor = highlightColor

        val backgroundImage = appTheme.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE)

        // Without a background image the content hub background colour is used
        if (backgroundImage.mString.isEmpty())
            setBackgroundColor(view!!.findViewById<ConstraintLayout>(R.id.constraintLayoutRoot), appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR))

    }

    fun loadContent()
    {
        // The loading fragment covers frameLayoutHolder until showContentView hides the holder.
        showLoadingView()

        // The stored config map holds the Facebook access token
        val inStream = context!!.openFileInput("map_any.txt")
        val ois = ObjectInputStream(inStream)
        // openFileInput throws FileNotFoundException if the file does not exist, and nothing here
        // catches it.
        mMap = ois.readObject() as Map<String, Any>
        ois.close()

        val account = mData.account
        // These casts throw if the "Facebook" entry or its "AccessToken" string is missing or has
        // another type.
        val facebookConfig = mMap.get("Facebook") as Map<String, Any>
        val accessToken = facebookConfig.get("AccessToken") as String
        // For example, account "acme" and token "t1" turn {PAGENAME} into acme and {ACCESSTOKEN}
        // into t1.
        pageAvatarUrl = pageAvatarUrl.replace("{PAGENAME}", account).replace("{ACCESSTOKEN}", accessToken)

        view!!.findViewById<RecyclerView>(R.id.recyclerViewSocial).layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        // A refresh restarts at the page-name request, so it does not re-read the file or add a
        // new loading view.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loadPageName(account, accessToken) }

        loadPageName(account, accessToken)

    }

    fun loadPageName(account: String, accessToken: String)
    {
        // Work runs on the io scheduler and results arrive on the main thread, where they can
        // touch views. A failed name request shows the error view and the feed is never requested.
        disposables.add(facebookService.getPageName(account, accessToken).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result ->
                    pageName = result.name
                    loadPageFeed(account, accessToken)
                },
                { error ->
                    showLoadingErrorView()
                }
            ))
    }

    // Called only from loadPageName's success handler, so pageName is already set when the feed
    // consumer runs.
    fun loadPageFeed(account: String, accessToken: String)
    {
        // Every request is kept in disposables, so all are disposed when the view is destroyed.
        disposables.add(facebookService.getPageFeed(account, accessToken).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                FacebookPageFeedConsumer(this),
                { error ->
                    showLoadingErrorView()
                }
            ))
    }

    private fun showLoadingView()
    {
        var transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }

    private fun showLoadingErrorView()
    {
        // Stops the refresh spinner, so a failed pull-to-refresh does not keep spinning.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        var transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.FACEBOOK))
        transaction.commit()
    }

    fun showContentView()
    {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Hiding the holder hides any loading or error fragments inside it without removing them.
        view!!.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    fun onButtonPressed(action : Int)
    {
        // Does nothing before onAttach or after onDetach, while mListener is null.
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context : Context)
    {
        super.onAttach(context)
        if (context is FragmentInteractionListener)
        {
            mListener = context
        }
        else
        {
            // The fragment cannot be attached to a host that does not implement
            // FragmentInteractionListener.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // A result arriving after the view is gone is dropped; onViewCreated loads again.
        disposables.clear()
    }

    override fun onDetach()
    {
        super.onDetach()
        mListener = null
    }

    companion object
    {
        // The item goes into the arguments as a Serializable, so it survives when the fragment is
        // recreated.
        fun newInstance(data : Model.RemoteContentItem) : FacebookFragment
        {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            val fragment = FacebookFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
