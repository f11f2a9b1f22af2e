/*
 * Shows a feed of media posts as a two-column grid. Once the view exists, it reads a serialized
 * RemoteContentItem from the arguments and sets up the grid. loadStart then picks a feed source
 * from the cleaned package name: the App.MOTORSPORT app reads a hosted JSON feed through
 * apiService into InstagramOldAdapter, and every other app fetches the page feed for the item's
 * account through instagramService into InstagramAdapter. Each request runs on the io scheduler
 * and delivers on the main thread; success installs the adapter and hides the loading holder, and
 * failure adds an error fragment. Tapping a post opens a detail activity with the post serialized
 * by Gson.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.PhotoViewDetailsActivity
import framework.base.R
import framework.base.adapter.InstagramAdapter
import framework.base.adapter.InstagramOldAdapter
import framework.base.constant.App
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.InstagramService
import framework.base.rest.Model
import framework.base.util.GridSpacingItemDecoration
import framework.helper.cleanPackageName
import framework.helper.dpToPx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_recyclerview.*

class InstagramFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {
    private var test: Unit? = null
    // Host activity set in onAttach and cleared in onDetach; while it is null, onButtonPressed
    // does nothing.
    private var mListener: FragmentInteractionListener? = null
    // Created lazily on the first account feed load, so the hosted-feed path never builds it.
    val instagramService: InstagramService by lazy { InstagramService.create() }
    // Assigned in onViewCreated; loadStart reads mData.account, so a reload arriving before
    // onViewCreated would throw UninitializedPropertyAccessException.
    private lateinit var mData: Model.RemoteContentItem
    val apiService: ApiService by lazy { ApiService.createApiService() }
    // onDestroyView uses clear rather than dispose, so the container still accepts subscriptions
    // when the view is recreated.
    private val disposables = CompositeDisposable()

    // Only the approve and decline buttons are handled, mapped to Constant.NEXT and
    // Constant.CANCEL; clicks on any other view are ignored.
    override fun onClick(view: View?) {
        if (view!!.id == buttonApprove.id) {
            onButtonPressed(Constant.NEXT)
        } else if (view.id == buttonDecline.id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    // The action and source class are ignored: any interaction starts a full reload, which stacks
    // another loading fragment.
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadStart()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = false
        // The cast to a non-null type throws if the "data" argument is missing, so the fragment
        // must be built through newInstance.
        mData = arguments?.getSerializable("data") as Model.RemoteContentItem
        recyclerViewSocial.layoutManager = GridLayoutManager(context, 2)
        // This span count must match the GridLayoutManager's 2 columns above, or the spacing
        // decoration would compute offsets for the wrong column count.
        val spanCount = 2
        val spacing = dpToPx(4)
        val includeEdge = false
        recyclerViewSocial.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))

        loadStart()
    }

    private fun loadStart() {
        showLoadingView()
        // The cleaned package name decides which loadPageFeed overload runs.
        if (context!!.packageName.cleanPackageName() == App.MOTORSPORT) {
            // this app reads its own hosted feed instead of a page feed
            loadPageFeed()
        } else {
            loadPageFeed(mData.account)
        }
    }

    fun loadPageFeed(account: String) {
        // Each subscription is kept in disposables, which are disposed when the view is destroyed.
        disposables.add(instagramService.getPageFeed(account)
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()) // "listen" on UIThread
                .subscribe({ result ->
                    recyclerViewSocial.adapter = InstagramAdapter(result.graphql.user.edge_owner_to_timeline_media.edges) { item, size, position ->
                        val data = Gson().toJson(item)
                        // The clicked item travels as a JSON string, while size and position come
                        // unchanged from the adapter callback.
                        startActivity(Intent(context, PhotoViewDetailsActivity::class.java)
                                .putExtra("data", data)
                                .putExtra("size", size)
                                .putExtra("position", position)
                                .putExtra("type", ImageFragment.INSTAGRAM)
                        )
                    }
                    showContentView()
                }, { error ->
                    showLoadingErrorView()
                }
                ))
    }


    fun loadPageFeed() {
        // The feed URL is fixed, and the adapter reads the response's items list.
        disposables.add(apiService.instagramFeedMueckeMotorsport("https://www.feed-host.example/instagram.json")
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()) // "listen" on UIThread
                .subscribe({ result ->
                    recyclerViewSocial.adapter = InstagramOldAdapter(result.items) { item, size, position ->
                        if (item.carousel_media == null || item.carousel_media.isEmpty()) {
                            // single image item
                            val data = Gson().toJson(item)
                            context!!.startActivity(Intent(context, DetailActivity::class.java)
                                    .putExtra("data", data)
                                    .putExtra("type", ImageFragment.INSTAGRAM_OLD)
                                    .putExtra("fragment", ImageFragment::class.java))
                        } else {
                            // carousel image item
                            val data = Gson().toJson(item)
                            startActivity(Intent(context, PhotoViewDetailsActivity::class.java)
                                    .putExtra("data", data)
                                    .putExtra("size", item.carousel_media.size)
                                    .putExtra("position", 0)// always send 0 position to move to first element of carousel media
                                    .putExtra("type", ImageFragment.INSTAGRAM_OLD_CAROUSEL))
                        }
                    }
                    showContentView()
                }, { error ->
                    showLoadingErrorView()
                }
                ))
    }


    // Each call adds a new LoadingFragment to frameLayoutHolder instead of replacing the previous
    // one.
    private fun showLoadingView() {
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        ft.commit()
    }

    // The error fragment is added on top of the loading fragment in the same holder, tagged with
    // Constant.INSTAGRAM.
    private fun showLoadingErrorView() {
        swipeRefreshLayout.isRefreshing = false
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.INSTAGRAM))
        ft.commit()
    }

    // Hides the whole holder, covering any loading or error fragments rather than removing them.
    internal fun showContentView() {
        swipeRefreshLayout.isRefreshing = false
        frameLayoutHolder.visibility = View.GONE
    }


    fun onButtonPressed(action: Int) {
        // This class is passed along so the listener can tell which fragment raised the action.
        mListener?.fragmentInteraction(action, this::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a host without FragmentInteractionListener fails immediately instead of
            // failing later on a button press.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A feed result arriving after the view is gone is dropped; onViewCreated loads again.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun appThemeChanger(theme: String) {

    }

    companion object {
        /**
         * Stores the item under the same "data" key that onViewCreated reads back.
         */
        fun newInstance(data: Model.RemoteContentItem): InstagramFragment {
            val args = Bundle()
            args.putSerializable("data", data)
            val fragment = InstagramFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
