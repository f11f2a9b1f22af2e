/*
 * Shows a list of notifications fetched from the REST API, with approve and decline buttons that
 * report back to the hosting activity. onAttach stores the activity as the listener. onViewCreated
 * sizes an optional header image, sets up the list and starts the load. loadNotifications runs the
 * request on the io scheduler and, on the main thread, either fills the adapter or shows a
 * snackbar. The latest request's Disposable is released in onDestroyView, and the listener is
 * cleared in onDetach, so later button presses send nothing.
 */
package framework.base.fragment

import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.NotificationAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_notification.*

class NotificationFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null
    var disposable : Disposable? = null
    // Built on first access, so ApiService.create runs only when loadNotifications first
    // subscribes.
    val apiService : ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    companion object {
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

    // Maps the two buttons to Constant.NEXT and Constant.CANCEL and ignores any other view id;
    // view!! throws if called with null.
    override fun onClick(view: View?) {
        when (view!!.id) {
            buttonApprove.id -> {
                onButtonPressed(Constant.NEXT)
            }
            buttonDecline.id  -> {
                onButtonPressed(Constant.CANCEL)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // header drawable
        // Looks the drawable up by name at runtime, so a build without it gets 0 back instead of
        // failing to compile, and the header then stays in its layout default state.
        val resourceId = resources.getIdentifier("header_pushnotifications", "drawable",
                context!!.packageName)
        if (resourceId != 0) {
            imageViewHeader.visibility = View.VISIBLE

            val drawable = ResourcesCompat.getDrawable(getResources(), resourceId, null)
            // post defers sizing until after layout, when imageViewHeader.width is known; read
            // directly here it could still be 0.
            imageViewHeader.post {
                val width = imageViewHeader.width
                // Keeps the drawable's aspect ratio at the view's width: a 1000x250 drawable in a
                // 400 px wide view gets height 250 / 1000 * 400 = 100.
                val height = (drawable!!.intrinsicHeight.toFloat() / drawable.intrinsicWidth * width).toInt()
                val params = LinearLayout.LayoutParams(width, height)
                imageViewHeader.setLayoutParams(params)
                imageViewHeader.setImageDrawable(drawable)
            }
        }

        // tint
        val tintColor = ConfigChain(context!!)
            .load(ConfigChain.APPTHEME).reset()
            .getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)

        // notifications
        recyclerViewNotification.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        loadNotifications()

        buttonApprove.setOnClickListener(this)
        buttonDecline.setOnClickListener(this)
    }

    // Language (default "de-DE") and realm come from the default shared preferences, and the key
    // from Authorization; the key!! throws if Authorization yields no key.
    fun loadNotifications() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val language: String = sharedPreferences.getString("language", "de-DE")!!
        val realm : String = sharedPreferences.getString("realm", "")!!
        val apikey = Authorization(context!!).key!!
        disposable = apiService.getNotifications(apikey, realm, language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.size < 1) {
                        // An empty result shows an indefinite snackbar without an action and
                        // leaves the list with no adapter.
                        val snackbar = Snackbar.make(frameLayoutRoot, getString(R.string.no_notifications), Snackbar.LENGTH_INDEFINITE)
                                .setActionTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    else {
                        // The adapter gets an empty click lambda, so tapping an item does nothing
                        // here.
                        recyclerViewNotification.adapter = NotificationAdapter(result) {}
                    }
                },{error ->
                    val snackbar = Snackbar.make(frameLayoutRoot, getString(R.string.error_loading_data), Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(Color.WHITE)
                            .setAction(getString(R.string.retry)) {
                                // Retrying calls loadNotifications again, which overwrites
                                // disposable with the new subscription, so only that one is
                                // disposed in onDestroyView.
                                loadNotifications()
                            }
                    snackbar.show()
                })
    }

    // Sends the action together with this fragment's class so the listener can tell which fragment
    // sent it; does nothing while no listener is attached.
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FragmentInteractionListener; any other context fails at attach
        // with a RuntimeException.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops result callbacks from touching frameLayoutRoot and
        // recyclerViewNotification after the view is gone.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
