/*
 * Shows the OTT movie list for one remote content item and takes a picked movie through login,
 * ticket and playback steps. Each onResume reloads a serialized map, reads the item from the
 * arguments, fetches the list on an io thread for MovieListConsumer on the main thread, then
 * applies theme colors. checkValidTicket asks a variant-specific ticket endpoint before openVideo
 * chooses a player by URL, and Vimeo links first resolve an HLS link. All requests share one
 * CompositeDisposable that onDestroyView clears.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.VideoFullScreenActivity
import framework.base.YoutubeActivity
import framework.base.constant.App
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.helper.cleanPackageName
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

import kotlinx.android.synthetic.main.fragment_ottc.view.*

class OTTCFragment : Fragment(), View.OnClickListener {

    private lateinit var dividerItemDecoration: DividerItemDecoration

    // Set in every onResume from the "data" argument; loadVideoData reads its account, so it must
    // not run before the first onResume.
    private lateinit var mData : Model.RemoteContentItem

    var mIsVisibleToUser = false

    private var mListener: FragmentInteractionListener? = null
    // Filled in onResume from the serialized file map_any.txt.
    private var mMap: Map<String, Any>? = null

    val customService: ApiService by lazy {
        ApiService.createApiService()
    }

    // Holds every subscription this fragment starts, so onDestroyView can cancel them together.
    private val disposables = CompositeDisposable()

    companion object {

        // The item is stored under "data" as a Serializable and only read back in onResume, so the
        // fragment needs these arguments before it resumes.
        fun newInstance(data: Model.RemoteContentItem): OTTCFragment {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            val fragment = OTTCFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ottc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(context)
        requireView().recyclerViewOttc.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        dividerItemDecoration = DividerItemDecoration(requireView().recyclerViewOttc.context, layoutManager.orientation)
        requireView().recyclerViewOttc.addItemDecoration(dividerItemDecoration)
        requireView().buttonApprove.setOnClickListener(this)
        requireView().buttonDecline.setOnClickListener(this)
    }

    private fun showContent(){

    }

    override fun onClick(view: View) {
        when (view.id) {
            // Buttons are matched by view id; approve reports Constant.NEXT and decline
            // Constant.CANCEL to the listener.
            requireView().buttonApprove.id ->
                onButtonPressed(Constant.NEXT)
            requireView().buttonDecline.id ->
                onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onResume() {
        super.onResume()
        // Restore the serialized map from the app's internal storage
        val fis = context!!.openFileInput("map_any.txt")
        val ois = ObjectInputStream(fis)
        @Suppress("UNCHECKED_CAST")
        mMap = ois.readObject() as Map<String, Any>
        ois.close()

        mData  = arguments?.getSerializable("data") as Model.RemoteContentItem
        // The list is shown before loading finishes; the error consumer swaps back to the info
        // text if the request fails.
        requireView().textViewInfo.visibility = View.GONE
        requireView().recyclerViewOttc.visibility = View.VISIBLE

        disposables.add(customService.getOTTMovieList(mData.url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MovieListConsumer(this) ,
                Consumer { throwable ->
                    Log.d("OTT MOVIES", "Fehler beim Laden der externen Dateien: "+throwable.stackTrace.toString())
                    requireView().textViewInfo.visibility = View.VISIBLE
                    requireView().recyclerViewOttc.visibility = View.GONE
                }
            ))

        applyTheme()
    }

    private fun showTicketError() {
        // Used both when no username is stored and when the ticket check fails; the right button,
        // labeled more_information, opens the variant's ticket site through an ACTION_VIEW intent.
        DecisionDialog(context!!){
            val packageName = context!!.packageName
            // The package name, after cleanPackageName, selects the site: LNVTV and
            // BELGIANVOLLEYLEAGUE have one each, and any other variant gets an empty string.
            val fv:String? = when (cleanPackageName(packageName)) {
                App.LNVTV -> "https://www.ticketsite-one.example/"
                App.BELGIANVOLLEYLEAGUE -> "https://www.ticketsite-two.example/"
                else -> ""
            }
            val openURL = Intent(Intent.ACTION_VIEW)
            openURL.data = Uri.parse(fv)
            // the other variants have no ticket site to show
            if (!fv.isNullOrEmpty()) startActivity(openURL)
        }.generate().setButtonRightName(getString(R.string.more_information)).setTitle(getString(R.string.ticket_required)).setMessage(getString(R.string.ticket_required_info)).show()
    }

    internal fun checkValidTicket(ottMovie: Model.OTTMovie) {
        if (ottMovie.ticketRequired.toBoolean()) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            var urlString = ""
            val username = sharedPreferences.getString("username", "")
            // Without a stored username no ticket can be checked, so the ticket dialog is shown
            // and no request is made.
            if(username.isEmpty()) {
                showTicketError()
                return
            }
            val packageName = context!!.packageName
            // The endpoint carries the stored user_id as u and the movie id as v; for NVAUSA,
            // DVVPOKAL, VBLSUPERCUP and any unlisted variant, urlString stays empty and is still
            // passed to checkTicketValid.
            when (cleanPackageName(packageName)) {
                App.LNVTV -> {
                    urlString = "https://www.ticketsite-one.example/api/api-ticketcheck.php?u=" + "${sharedPreferences.getString("user_id", "")}&v=${ottMovie.id}"
                }
                App.BELGIANVOLLEYLEAGUE -> {
                    urlString = "https://www.ticketsite-two.example/api/api-ticketcheck.php?u=" + "${sharedPreferences.getString("user_id", "")}&v=${ottMovie.id}"
                }
                App.NVAUSA -> {
                    urlString = ""
                }
                App.DVVPOKAL -> {
                    urlString = ""
                }
                App.VBLSUPERCUP -> {
                    urlString = ""
                }
            }
            disposables.add(customService.checkTicketValid(urlString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        openVideo(ottMovie)
                    },
                    Consumer {
                        showTicketError()
                    }
                ))
        } else {
            openVideo(ottMovie)
        }

    }

    private fun openVideo(ottMovie: Model.OTTMovie) {
        // Branches are tried in order and matched ignoring case: player.vimeo.com/video goes to
        // loadVideoData, youtube to YoutubeActivity, and anything else is played directly by
        // VideoFullScreenActivity.
        when {
            ottMovie.movieUrl.contains("player.vimeo.com/video", true) -> {
                loadVideoData(ottMovie)
            }
            ottMovie.movieUrl.contains("youtube", true) -> {
                startActivity(
                    Intent(context, YoutubeActivity::class.java)
                        .putExtra("data", ottMovie.movieUrl)
                        .putExtra("fragment", WebViewFragment::class.java)
                )
            }
            else -> {
                startActivity(
                    Intent(context, VideoFullScreenActivity::class.java)
                        .putExtra("url", ottMovie.movieUrl)
                )
            }
        }
    }

    private fun loadVideoData(ottMovie: Model.OTTMovie) {
        // The token is whatever follows the first "=" in the item's account, e.g. "token=abc"
        // gives "Bearer abc"; with no "=" the whole account string is used.
        val token = "Bearer ${mData.account.substringAfter("=")}"
        // The id is the last path segment, e.g. a movieUrl ending in /video/123 requests the
        // videos/123 resource.
        val videoId = "https://api.vimeo.com/videos/${ottMovie.movieUrl.substringAfterLast("/")}"

        disposables.add(customService.getVimeoData(token, videoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { videoData ->
                    var hlsLink = ""
                    // The first file with type video/mp4 and quality hls wins; if none matches,
                    // hlsLink stays empty and a toast is shown instead of playback.
                    for(file in videoData.files){
                        if (file.type == "video/mp4" && file.quality == "hls" ) {
                            hlsLink = file.link
                            break
                        }
                    }

                    if(hlsLink.isNotEmpty()){
                        startActivity(
                            Intent(context, VideoFullScreenActivity::class.java)
                                .putExtra("url", hlsLink)
                        )
                    } else {
                        toast(context!!, getString(R.string.error_loading_video_file) )
                    }
                },
                Consumer { throwable ->
                    Log.d("OTT MOVIES", "Fehler beim Laden der externen Dateien: "+throwable.stackTrace.toString())
                    toast(context!!, "Couldn't load video file.")
                }
            ))
    }

    // When the fragment becomes visible while already resumed, onResume is called by hand so the
    // map, list and theme are reloaded.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        mIsVisibleToUser = isVisibleToUser

        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    fun applyTheme(){
        // Each lookup calls reset() on the chain before walking COMPONENTS and then CONTENTHUB of
        // the loaded APPTHEME config.
        val mConfigChain = ConfigChain(context!!)
            .load(ConfigChain.APPTHEME)

        val textColor = mConfigChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)

        requireView().linearLayoutBackground.setBackgroundColor(mConfigChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR))



    }

    // Passes the action with this class so the host can tell which fragment sent it; does nothing
    // when no listener is attached.
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentInteractionListener, otherwise attaching fails
        // with a RuntimeException.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() cancels pending requests so their consumers, which call requireView(), do not
        // run after the view is gone, and leaves the container usable for the next onResume.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

}
