/*
 * Shows the media of one server stream in a three-column grid and lets the user approve or decline
 * it. The stream enters through newInstance, which stores it in the arguments, and onViewCreated
 * reads it back and binds its media list to the adapter. A pull-to-refresh fetches the stream
 * again through ApiService, refills that same list and hands the fresh stream to the host. Button
 * presses and refreshed data both go to the host activity, which onAttach requires to implement
 * both listener interfaces.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson

import framework.base.FragmentDataExchangeListener
import framework.base.FragmentInteractionListener
import framework.base.PhotoViewDetailsActivity
import framework.base.R
import framework.base.adapter.FotoDetailsAdapter
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.util.GridSpacingItemDecoration
import framework.helper.dpToPx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_photo_details.*

class PhotoStreamDetailsFragment : Fragment(), View.OnClickListener {
    // Shared with the adapter, so a refresh updates the grid in place
    private lateinit var mServerStreamMedia: MutableList<Model.ServerStreamMedia>
    // Holds the latest details request so it can be cancelled on a new refresh or when the view is
    // destroyed.
    var disposable: Disposable? = null
    private var mListener: FragmentInteractionListener? = null
    private var mListenerData: FragmentDataExchangeListener? = null
    // Built on first use, so a fragment that is never refreshed creates no client.
    val apiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    // Approve maps to Constant.NEXT and decline to Constant.CANCEL; clicks from any other view are
    // ignored.
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == this.buttonApprove.id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == this.buttonDecline.id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_photo_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the key written by newInstance.
        val serverStream: Model.ServerStream = arguments?.getSerializable("serverStream") as Model.ServerStream

        // The stream's own media list becomes the shared list, so later refreshes replace its
        // contents rather than the reference.
        mServerStreamMedia = serverStream.media

        this.recyclerViewSocial.layoutManager = GridLayoutManager(context, 3)
        this.recyclerViewSocial.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(4), false))
        // A tapped tile opens the viewer with the whole stream as JSON, its media count and the
        // tapped position, so the viewer can page through every item starting at that one.
        this.recyclerViewSocial.adapter = FotoDetailsAdapter(mServerStreamMedia) { item, position ->
            val json: String = Gson().toJson(serverStream)

            startActivity(Intent(context, PhotoViewDetailsActivity::class.java)
                    .putExtra("data", json)
                    .putExtra("size", serverStream.media.size)
                    .putExtra("position", position)
                    .putExtra("type", ImageFragment.IMAGEDETAIL))
        }
        this.swipeRefreshLayout.setOnRefreshListener { loadPhotoStreamDetails(serverStream.streamId) }
        this.buttonApprove.setOnClickListener(this)
        this.buttonDecline.setOnClickListener(this)
    }

    fun loadPhotoStreamDetails(streamId: String) {
        val key = Authorization(context!!).key
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        // Falls back to the given defaults when the preference was never stored.
        val realm = prefs.getString("realm", "")
        val locale = prefs.getString("language", "de-DE")

        // The request runs on the io scheduler and the result is handled on the main thread, so
        // the views below are touched only on the UI thread. A refresh still running is dropped.
        disposable?.dispose()
        disposable = apiService.getPhotoStreamDetails(key!!, streamId, realm, locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            run {
                                this.swipeRefreshLayout.isRefreshing = false

                                // Clearing and refilling keeps the list instance the adapter
                                // holds, which is why the adapter is only notified and not
                                // replaced.
                                mServerStreamMedia.clear()
                                mServerStreamMedia.addAll(result.media)

                                this.recyclerViewSocial.adapter!!.notifyDataSetChanged()

                                // Forwards the refreshed stream to the host under code 0, using
                                // the same "serverStream" key as the arguments.
                                if (mListenerData != null) {
                                    val bundle = Bundle()
                                    bundle.putSerializable("serverStream", result)
                                    mListenerData!!.sendData(0, bundle)
                                }
                            }
                        },
                        { error ->
                            run {
                                // A failed request only stops the spinner, leaving the grid as it
                                // was.
                                this.swipeRefreshLayout.isRefreshing = false
                            }
                        }
                )
    }

    // Does nothing once the fragment is detached, since onDetach clears the listener.
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both interfaces are checked in turn, so a host missing either one fails at attach time
        // with the first missing name.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement FragmentInteractionListener")
        }
        if (context is FragmentDataExchangeListener) {
            mListenerData = context
        } else {
            throw RuntimeException(context.toString() + " must implement FragmentDataExchangeListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops a late result from touching views that no longer exist.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        mListenerData = null
    }

    companion object {
        fun newInstance(serverStream: Model.ServerStream): PhotoStreamDetailsFragment {

            val args = Bundle()
            // Must match the key read in onViewCreated.
            args.putSerializable("serverStream", serverStream)

            val fragment =
                    PhotoStreamDetailsFragment()

            fragment.arguments = args

            return fragment
        }
    }
}
