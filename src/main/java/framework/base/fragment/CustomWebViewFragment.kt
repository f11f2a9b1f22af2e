/*
 * Downloads an HTML page, rewrites part of it and shows it in a WebView with Approve and Decline
 * buttons that report back to the host activity. The arguments from newInstance give the page
 * address under "url" and a RemoteContentItemListItem under "data", either at the top level or
 * inside a nested "bundle". onViewCreated starts a worker thread that runs sendGet. sendGet reads
 * the page, applies the item's replacement and then posts back to the main thread to load the
 * result and reveal the buttons. Button clicks go through onClick to the listener set in onAttach.
 */
package framework.base.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.Model
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class CustomWebViewFragment : Fragment(), View.OnClickListener {
    private var remoteContent : Model.RemoteContent?=null

    override fun onClick(v: View?) {
        // Both buttons are wired to this one handler, so the clicked view's id decides between
        // NEXT and CANCEL.
        if(v!!.id==requireView().findViewById<Button>(R.id.buttonApprove).id){
            onButtonPressed(Constant.NEXT)
        }
        else if(v!!.id==requireView().findViewById<Button>(R.id.buttonDecline).id){
            onButtonPressed(Constant.CANCEL)
        }
    }

    private var mListener: FragmentInteractionListener? = null
    private lateinit var mArgs : Bundle
    private var mRemoteItem: Model.RemoteContentItemListItem?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mArgs = this.arguments!!
        val url = mArgs.getString("url")
        // The item may sit in a nested "bundle" argument or at the top level; the lookup falls
        // back to the arguments themselves.
        mRemoteItem=(mArgs.getBundle("bundle") ?: mArgs).getSerializable("data") as Model.RemoteContentItemListItem
        // The fetch runs off the main thread because Android throws on network access from it; any
        // exception from the fetch is caught inside the thread.
        val thread = Thread(object : Runnable{
            override fun run() {
                try{
                    sendGet(url!!)
                }
                catch (e : Exception){


                }
            }
        })
        thread.start()
    }



    @Throws(IOException::class)
    private fun sendGet(urlS:String) {
        val url = URL(urlS)
        val con = url.openConnection() as HttpURLConnection
        con.requestMethod = "GET"
        val cEncoding = con.contentEncoding
        val reader = BufferedReader(InputStreamReader(con.inputStream))

        reader.use { it ->
            val response = StringBuilder()
            // readLine drops line breaks, so the lines are joined with nothing between them and
            // the page arrives as one line.
            var inputLine = it.readLine()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = it.readLine()
            } // Response body is here
            val html = response.toString()
            // Every occurrence of browserViewReplaceOf is swapped for browserViewReplaceBy; with
            // no match, the page is unchanged.
            var modifiedHtml=html.replace(mRemoteItem!!.browserViewReplaceOf,mRemoteItem!!.browserViewReplaceBy)
            // Views may only be touched on the main thread, so the UI update is posted there from
            // the worker.
            requireActivity().runOnUiThread(object :Runnable{
                override fun run() {
                    // loadData would read the HTML as a data URL, where "#" and "%" cut or garble the page
                    requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, modifiedHtml, "text/html", "UTF-8", null)
                    // the shared layout covers the page with its loading holder and hides both buttons
                    requireView().findViewById<View>(R.id.frameLayoutHolder).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.buttonApprove).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.buttonDecline).visibility = View.VISIBLE
                    // The listeners are set only after the page has loaded, so the buttons respond
                    // only once they become visible.
                    requireView().findViewById<Button>(R.id.buttonApprove).setOnClickListener(this@CustomWebViewFragment)
                    requireView().findViewById<Button>(R.id.buttonDecline).setOnClickListener(this@CustomWebViewFragment)
                }
            })
        }

    }

    @Throws(UnsupportedOperationException::class)
    fun buildUri(authority: String) : Uri{
        val builder = Uri.Builder()
        builder.scheme("https")
            .authority(authority)
        return builder.build()
    }

    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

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

    companion object {
        /**
         * The bundle must carry "url" and "data" in the form read by onViewCreated.
         */
        fun newInstance(bundle : Bundle): CustomWebViewFragment {
            val fragment = CustomWebViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
