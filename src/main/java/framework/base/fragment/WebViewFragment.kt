/*
 * Shows a remote page in a WebView, optionally under a header image, and hands PDF addresses to a
 * separate PDF screen. A factory stores either a content item or a plain URL under "data".
 * onViewCreated checks the item's visibility rule and then either shows the content or, if the
 * user can see the page, offers a login dialog. showContent sets up the header and calls
 * loadContent, which adds a loading overlay and calls loadUrl. loadUrl reads the response headers
 * on a background thread and, by Content-Type, either sets up and loads the WebView or opens the
 * PDF screen and finishes this activity.
 */
package framework.base.fragment

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.ResponseHeaderUtil
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.rest.Model
import framework.helper.calculateViewHeight
import framework.helper.replaceUrl

class WebViewFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    private var remoteContent: Model.RemoteContent? = null

    companion object{
        /**
         * Stores the item as a Serializable under "data"; onViewCreated tells the two factories
         * apart by the runtime type of that value.
         */
        fun newInstance(data: Model.RemoteContentItem): WebViewFragment {
            val args = Bundle()
            args.putSerializable("data", data)
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Uses the same key "data" with a String, so onViewCreated loads the URL at once, with no
         * header image and no visibility check.
         */
        fun newInstance(url: String): WebViewFragment {
            val args = Bundle()
            args.putString("data", url)
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is set.
     */
    private var mListener: FragmentInteractionListener? = null

    /**
     * Page to load. It stays empty until an argument or showContent sets it, and
     * setUserVisibleHint reads empty as "nothing loaded yet".
     */
    private var mUrl:String = ""
    /**
     * loadContent resets this to false and a main-frame error sets it to true. onPageFinished
     * still fires after an error, and this flag keeps it from hiding the error overlay.
     */
    var mError:Boolean = false
    /**
     * Copied from setUserVisibleHint so that only the page the user can see shows the login
     * dialog.
     */
    var mIsVisibleToUser = false

    override fun onClick(view: View?) {
        when (view!!.id){}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or key gives null, which matches neither branch, so nothing is loaded.
        val argument = arguments?.get("data")
        when (argument) {
            is Model.RemoteContentItem -> {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)

                // An item with no visibility rule is always shown.
                if (argument.visibility.isNullOrEmpty())
                    showContent(argument)
                else {
                    // The code checks only the rule "IsLoggedIn:TRUE". It is met when a non-empty
                    // "username" is stored in the default preferences. Any other rule, or a
                    // missing login, falls through to the prompt below.
                    if (argument.visibility == "IsLoggedIn:TRUE") {
                        val loggedIn = preferences.getString("username", "")!!.isNotEmpty()
                        if (loggedIn) {
                            showContent(argument)
                            return
                        }
                    }
                    // When the page is not visible, nothing is shown or loaded and mUrl stays
                    // empty, so setUserVisibleHint can run this method again later.
                    if (mIsVisibleToUser) {
                        // The handler ignores its Int argument and opens DetailActivity hosting
                        // LoginFragment.
                        val okHandler: ((Int) -> Unit) = {
                            val i = Intent(context, DetailActivity::class.java)
                                .putExtra("data", "").putExtra("fragment", LoginFragment::class.java)
                            startActivity(i)
                        }
                        DecisionDialog(context!!, okHandler)
                                .generate()
                                .setButtonRightName("Einloggen")
                                .setTitle("Achtung")
                                .setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.")
                                .show()
                    }
                }
            }
            is String -> {
                mUrl = argument
                loadContent()
            }
        }
    }

    private fun showContent(data: Model.RemoteContentItem) {
        // Posting to the image view runs the header setup after the view is laid out. The page
        // load at the end of this method starts without waiting for it.
        requireView().findViewById<ImageView>(R.id.imageViewWebHead).post {
            val imageUrl = data.image
            if (imageUrl.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.imageViewWebHead).visibility = View.VISIBLE
                // The header height comes from the item's image width and height when both are
                // given; else the view keeps its own height.
                if (data.imageWidth.isNotEmpty() && data.imageHeight.isNotEmpty())
                    requireView().findViewById<ImageView>(R.id.imageViewWebHead).layoutParams.height =
                        calculateViewHeight(context!!, data.imageWidth.toInt(), data.imageHeight.toInt())

                requireView().findViewById<ImageView>(R.id.imageViewWebHead).requestLayout()

                val userPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                val realm = userPreferences.getString("realm", "")!!

                Picasso.get()
                    .load(replaceUrl(realm, imageUrl))
                    .into(requireView().findViewById<ImageView>(R.id.imageViewWebHead))

                //Apply Onclick method to web header
                val tapTarget = data.imageTapTarget
                // The header gets a tap listener only when the item has a non-blank tap target. A
                // null or empty tap action is set to "" before the item is passed to
                // ImageTapClickListener.
                if (!tapTarget.isNullOrBlank()) {
                    if (data.imageTapAction.isNullOrEmpty())
                        data.imageTapAction = ""
                    requireView().findViewById<ImageView>(R.id.imageViewWebHead)
                        .setOnClickListener(
                            ImageTapClickListener(
                                this,
                                data
                            )
                        )
                }
            }
        }

        // The !! throws if the item has no URL.
        mUrl = data.url!!
        loadContent()
    }

    /**
     * Padding is needed unless this fragment is hosted in a TabFragment.
     */
    private fun needPadding():Boolean {
        if (parentFragment == null)
            return true
        else {
            if (parentFragment!!.javaClass.simpleName != TabFragment::class.java.simpleName)
                return true
            else
                return false
        }
    }

    /**
     * An empty URL shows the error overlay instead of loading. fragmentInteraction also calls this
     * to reload.
     */
    fun loadContent() {
        if (!mUrl.isNullOrEmpty()) {
            mError = false
            showLoadingView()
            loadUrl(mUrl)
        } else
            showLoadingErrorView()
    }

    /**
     * Called from loadContent, and again from shouldOverrideUrlLoading for each link the user
     * follows, so every page goes through the same header check.
     */
    fun loadUrl(url: String) {
        // The header request runs off the main thread; every view change afterwards is posted back
        // through runOnUiThread, which does nothing once the fragment has no activity or view.
        val thread = object : Thread() {
            override fun run() {
                val headers = ResponseHeaderUtil().getHeaders(url)

                // Only a Content-Type header counts. If there is none, no branch runs and the
                // loading overlay stays. For example, "text/html; charset=utf-8" loads in the
                // WebView and "application/pdf" goes to the PDF screen.
                for (header in headers.entries) {
                    if (header.key.equals("Content-Type", ignoreCase = true)) {
                        if (!header.value.contains("pdf", ignoreCase = true)) {
                            runOnUiThread {
                                requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
                                requireView().findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                                requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
                                requireView().findViewById<WebView>(R.id.webView).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                                requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
                                requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
                                requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
                                // The client is replaced on each load, and its callbacks read this
                                // fragment's mError and overlays.
                                requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient(){

                                    override fun onPageFinished(view: WebView, url: String) {
                                        Log.i(TAG, "Finished loading URL: " + url)
                                        // The overlay is hidden only if no main-frame error has
                                        // been recorded since the last loadContent.
                                        if (!mError)
                                            showContentView()
                                    }

                                    override fun shouldOverrideUrlLoading(
                                        webView: WebView,
                                        request: WebResourceRequest
                                    ): Boolean {
                                        // The request-based overload passes the URL string to the
                                        // string overload, so both API levels share one path.
                                        return shouldOverrideUrlLoading(webView, request.getUrl().toString())
                                    }

                                    override fun shouldOverrideUrlLoading(
                                        webView: WebView,
                                        url: String
                                    ): Boolean {
                                        Log.e(TAG, "shouldOverrideUrlLoading() URL : $url")
                                        // Returning true stops the WebView from loading the link
                                        // itself. The link is sent back through loadUrl, so a PDF
                                        // link also opens the PDF screen. The WebView's back
                                        // history is cleared first.
                                        requireView().findViewById<WebView>(R.id.webView).clearHistory()
                                        loadUrl(url)
                                        return true
                                    }

                                    override fun onReceivedError(
                                        view: WebView, errorCode: Int,
                                        description: String, failingUrl: String
                                    ) {
                                        mError = true
                                        Log.e(TAG, "Error: $description")
                                        // The error overlay is added on top of any loading overlay
                                        // still in the holder.
                                        showLoadingErrorView()
                                    }
                                    override fun onReceivedError(
                                        view: WebView,
                                        request: WebResourceRequest,
                                        error: WebResourceError
                                    ) {
                                        // Redirect to deprecated method, so you can use it in all SDK versions;
                                        // a failed image, script or style sheet of the page is no page error
                                        if (request.isForMainFrame)
                                            onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
                                    }
                                }

                                requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
                            }

                        } else {
                            runOnUiThread {
                                // Opens DetailActivity hosting PdfViewFragment with the URL under
                                // "src", then finishes this activity. Both
                                // overridePendingTransition calls turn off the animations, so the
                                // swap looks like it happens in place.
                                startActivity(Intent(context, DetailActivity::class.java).putExtra("src", url).putExtra("fragment", PdfViewFragment::class.java))
                                activity!!.overridePendingTransition(0, 0)
                                activity!!.finish()
                                activity!!.overridePendingTransition(0, 0)
                            }
                            // Stops scanning headers once the PDF screen has been started.
                            break
                        }
                    }
                }
            }
        }
        thread.start()
    }

    private fun showLoadingView() {
        // Each call adds another LoadingFragment on top of any already in the holder.
        // showContentView hides the whole holder instead of removing them.
        val trans = childFragmentManager.beginTransaction()
        trans.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        trans.commit()
    }

    fun showLoadingErrorView() {
        // Constant.WEBVIEW is passed to the error fragment as its argument.
        val trans = childFragmentManager.beginTransaction()
        trans.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.WEBVIEW))
        trans.commit()
    }

    fun showContentView() {
        // isVisible is true only while the fragment is added, not hidden, and has an attached
        // view. If it is false, the overlay stays.
        if (isVisible)
            requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).setVisibility(View.GONE)
    }

    private fun loadWebpage() {
        requireView().findViewById<WebView>(R.id.webView).loadUrl("")
    }

    @Throws(UnsupportedOperationException::class)
    fun buildUri(authority: String): Uri {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("https").authority(authority)
        return uriBuilder.build()
    }

    /**
     * Does nothing while no host is attached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Any action from any class reloads the current mUrl through loadContent.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement FragmentInteractionListener makes attaching throw.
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

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIsVisibleToUser = isVisibleToUser

        // When the fragment becomes visible after it is already resumed (a pager's page made
        // off-screen), a page not yet loaded checks its login condition again, so it shows its
        // content or the login prompt.
        if (isVisibleToUser && isResumed && mUrl.isEmpty())
            onViewCreated(requireView(), null)
    }

    /**
     * The activity and view are checked when the posted block runs, not when it is posted. An
     * action queued just before the view is destroyed is therefore skipped, and a null fragment or
     * detached activity posts nothing.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        this?.activity?.runOnUiThread {
            if (this?.view != null) action()
        }
    }
}
