/*
 * Shows a list of users fetched from the matchmaking endpoint, sorted by surname and then first
 * name, and each row opens a matchmaking detail screen. onActivityCreated connects the
 * RecyclerView to an adapter that shares mUserList. loadContent then fetches on an IO thread and
 * refills that same list on the main thread. refreshMatchmakingIndicator overlays the accepted or
 * denied state kept in shared preferences and redraws the list; it runs after each load and on
 * every resume. Loading and error fragments appear in frameLayoutHolder, which is hidden once
 * content arrives.
 */
package framework.chat

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.MatchmakingListAdapter
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.Attributes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Lists matchmaking users sorted by name and opens a DetailActivity for the tapped user.
 */
class MatchmakingListFragment : Fragment(), FragmentInteractionListener {

    private lateinit var mAttributes: Attributes
    /**
     * The adapter holds this same instance, so the list is cleared and refilled in place rather
     * than replaced.
     */
    private val mUserList: MutableList<Model.UserLogin> = ArrayList()
    private var mShowFavorites = false
    val apiService by lazy { ApiService.create(Constant.BASE_API_V2) }
    private val disposables = CompositeDisposable()
    private var viewModel: User? = null

    /**
     * Any action from a child fragment, whatever its code or class, triggers a full reload.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.matchmaking_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The flag is read from the nested "bundle" of newInstance or from DetailActivity's
        // extras. A missing "favorites" key reads as false.
        mShowFavorites = (arguments?.getBundle("bundle") ?: arguments)?.getBoolean("favorites", false)!!

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The orientation comes from the local manager, which defaults to vertical and so matches
        // the manager set on the list.
        val dividerItemDecoration = DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).context, layoutManager.orientation)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).addItemDecoration(dividerItemDecoration)

        mAttributes = Attributes()

        // The click position indexes mUserList directly, so it refers to the sorted order the
        // adapter shows.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).adapter = MatchmakingListAdapter(R.layout.item_table_complex, mUserList, mAttributes)
        { position ->
            startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("user", mUserList[position])
                    .putExtra("data", "")
                    .putExtra("fragment", MatchmakingFragment::class.java))
        }

        loadContent()
    }

    fun loadContent() {
        showLoadingView()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val userId = preferences.getString("user_id", "")
        // This throws if the context or the stored key is null; a missing user id or realm is sent
        // as an empty string.
        val token = Authorization(context!!).key

        // Each call adds its subscription, and onDestroyView drops all that are still pending.
        disposables.add(apiService.getMatchmakingList(token!!, preferences.getString("realm", ""), userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mUserList.clear()
                mUserList.addAll(it)
                // compareBy puts null names first; for example ("Ng","Ann"), ("Ng","Bo") and
                // ("Oh","Al") end up in that order.
                mUserList.sortWith(compareBy({ it.lastname }, { it.firstname }))
                refreshMatchmakingIndicator()
                showContentView()
            }, {
                showLoadingErrorView(Constant.ERROR, true)
            }))
    }

    // Marks users found in the stored denied (2) or accepted (1) matchmaking sets
    private fun refreshMatchmakingIndicator() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val matchmakingDeniedList = preferences.getStringSet("matchmaking_denied", LinkedHashSet())
        val matchmakingAcceptedList = preferences.getStringSet("matchmaking_accepted", LinkedHashSet())

        // Ids are uppercased before the lookup, so stored entries match only in upper case. The
        // accepted check runs second, so an id in both sets ends as 1, and users in neither set
        // keep their current value.
        mUserList.forEachIndexed { index, item ->
            if (matchmakingDeniedList.indexOf(item.userId!!.toUpperCase()) != -1) {
                mUserList[index].matchMakingMatched = 2
            }
            if (matchmakingAcceptedList.indexOf(item.userId!!.toUpperCase()) != -1) {
                mUserList[index].matchMakingMatched = 1
            }
        }
        // This also runs from onResume before any load has finished, when the list may still be
        // empty.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).adapter!!.notifyDataSetChanged()
    }

    /**
     * Returns the stored favourite ids, or an empty set when none were saved.
     */
    fun loadData(): Set<String> {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getStringSet("user_favorites", null) ?: LinkedHashSet()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the composite usable if the view is created again.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        refreshMatchmakingIndicator()
    }

    companion object {
        fun newInstance(bundle: Bundle): MatchmakingListFragment {
            val fragment = MatchmakingListFragment()
            fragment.arguments = Bundle().apply {
                // The caller's bundle is nested under "bundle", the key onActivityCreated checks
                // first.
                putBundle("bundle", bundle)
            }
            return fragment
        }
    }

    /**
     * Each call adds another LoadingFragment to frameLayoutHolder without removing earlier ones.
     */
    private fun showLoadingView() = childFragmentManager
        .beginTransaction()
        .add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        .commit()

    private fun showLoadingErrorView(type: Int, netError: Boolean) = childFragmentManager
        .beginTransaction()
        .add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type, netError))
        .commit()

    private fun showContentView() {
        // Hides the whole overlay holder instead of removing its fragments.
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }

    override fun appThemeChanger(theme: String) {
    }
}
