/*
 * Shows a searchable list of chat users grouped under initial-letter headers, optionally narrowed
 * to favorites kept in shared preferences. loadContent fetches users from the REST service, and
 * buildUserList filters, sorts and sections them into mSectionedUserList. The adapter built in
 * onActivityCreated reads that list directly. Search text re-filters the cached mUserList into the
 * same list. A frame holder overlays loading and error child fragments on the list and is hidden
 * once content is ready.
 */
package framework.chat

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.UserListAdapter
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.view.EditTextWithClear
import framework.helper.Attributes
import framework.helper.hideKeyboard

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

class UserListFragment : Fragment(),
    EditTextWithClear.OnEditTextWithClearClickListener,
    TextView.OnEditorActionListener,
    FragmentInteractionListener {

    /**
     * Holds the user-list request so onDestroyView can drop its callbacks.
     */
    private val disposables = CompositeDisposable()

    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_CHAT_V2) }

    private lateinit var mAttributes: Attributes

    /**
     * Last fetched users, kept sorted and, in favorites mode, already narrowed; search and
     * onResume work from this copy.
     */
    private var mUserList = mutableListOf<Model.User>()

    /**
     * Rows the adapter displays: users interleaved with header entries made by addSection.
     */
    private var mSectionedUserList = mutableListOf<Model.User>()

    private var mShowFavorites: Boolean = false

    companion object {

        /**
         * The caller's bundle is nested under "bundle", which onActivityCreated unwraps.
         */
        fun newInstance(bundle: Bundle): UserListFragment {
            val arguments = Bundle()
            arguments.putBundle("bundle", bundle)
            val fragment = UserListFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Any interaction reloads from the server, whatever the action or class.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is consumed; other actions return false and keep their default
        // handling.
        when(actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                hideKeyboard()
                return true
            }
        }
        return false
    }

    override fun onItemClick(search: String) {
        val temp = mutableListOf<Model.User>()
        temp.addAll(mUserList)
        val users = mutableListOf<Model.User>()
        temp.forEach {
            // Matches case-insensitively on any of four fields. An empty search matches every user
            // with at least one non-null field, because contains("") is true. The result keeps
            // mUserList's sorted order.
            if (it.firstname?.contains(search, true) == true ||
                it.lastname?.contains(search, true) == true ||
                it.property1?.contains(search, true) == true ||
                it.property2?.contains(search, true) == true) {
                users.add(it)
            }
        }
        // The adapter holds a reference to mSectionedUserList, so it is refilled in place rather than
        // reassigned; a new list would leave the adapter showing stale rows.
        mSectionedUserList.clear()
        mSectionedUserList.addAll(addSection(users))
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList)
            .adapter?.notifyDataSetChanged()
    }

    // Inserts a header entry holding the upper-cased initial whenever the first letter of the last name changes
    private fun addSection(list: List<Model.User>): List<Model.User> {
        val sectioned = mutableListOf<Model.User>()
        // For last names Adams, allen, Baker the output is header A, Adams, allen, header B,
        // Baker. The comparison ignores case, so allen stays under A.
        list.forEachIndexed { index, user ->
            if (index == 0) {
                // A null or empty lastname gives an empty initial, so users without one share a
                // header with no letter.
                sectioned.add(
                    Model.User(
                    lastname = user.lastname.orEmpty().take(1).toUpperCase(Locale.getDefault())
                ))
            } else if (!user.lastname.orEmpty().take(1).equals(list[index - 1].lastname.orEmpty().take(1), true)) {
                // Each header is a Model.User built with only lastname given, holding the initial.
                sectioned.add(
                    Model.User(
                    lastname = user.lastname.orEmpty().take(1).toUpperCase(Locale.getDefault())
                ))
            }
            sectioned.add(user)
        }
        return sectioned
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // newInstance nests the caller's bundle under "bundle"; DetailActivity hands the extras as they are.
        val bundle = arguments?.getBundle("bundle") ?: arguments
        // Needs the fragment to have arguments; with none the non-null assertion throws here.
        mShowFavorites = bundle?.getBoolean("favorites", false)!!

        requireView().findViewById<EditTextWithClear>(R.id.editTextSearch).setOnEditWithClearClickListener(this)
        requireView().findViewById<EditTextWithClear>(R.id.editTextSearch).setOnEditorActionListener(this)

        // Built only to read its orientation for the divider; the RecyclerView gets its own
        // instance above.
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).layoutManager =
            LinearLayoutManager(
                context, RecyclerView.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
            requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).context,
            layoutManager.orientation)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList)
            .addItemDecoration(dividerItemDecoration)
        mAttributes = Attributes()
        // The click position indexes the sectioned list, so header rows are also passed as the
        // "user" extra.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).adapter =
            UserListAdapter(R.layout.item_table_complex, mSectionedUserList, mAttributes) { position ->
                startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("user", mSectionedUserList[position])
                    .putExtra("data", "")
                    .putExtra("fragment", UserFragment::class.java)
                )
            }

        loadContent()
    }

    fun loadContent() {
        showLoadingView()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The request needs a stored authorization key and sends the "realm" preference, or an
        // empty string if unset. Results arrive on the main thread.
        disposables.add(apiService.getUserList(Authorization(context!!).key!!,
            preferences.getString("realm", ""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ list ->
                mUserList.clear()
                mUserList.addAll(list)
                // A failed request shows the error view with refresh enabled, unlike the
                // empty-list cases in buildUserList.
                buildUserList() }, { error ->
                showLoadingErrorView(Constant.ERROR, true)  }))
    }

    private fun buildUserList() {
        if (mShowFavorites) {
            val favoriteUsers = mutableListOf<Model.User>()
            val favorites = loadData()
            mUserList.forEach { user ->
                if (favorites.contains(user.userId!!.toLowerCase(Locale.getDefault()))) {
                    favoriteUsers.add(user)
                }
            }
            // Non-favorites are dropped from the cache itself. Later rebuilds therefore work only
            // from users that were favorites at the previous build.
            mUserList.clear()
            mUserList.addAll(favoriteUsers)
        }
        when {
            mUserList.isEmpty() -> {
                if (mShowFavorites) {
                    showLoadingErrorView(Constant.FAVORITES, false)
                } else {
                    showLoadingErrorView(Constant.USERS, false)
                }
            }
            else -> {
                // compareBy orders null last names before any text, and equal last names by first
                // name.
                mUserList.sortWith(compareBy({ it.lastname }, { it.firstname }))
                mSectionedUserList.clear()
                mSectionedUserList.addAll(addSection(mUserList))
                showContentView()
            }
        }
        // Runs in both branches, so the adapter is refreshed even when the error view is shown.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).adapter!!.notifyDataSetChanged()
    }

    fun loadData(): Set<String> {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key yields an empty set, so favorites mode then shows the favorites-empty
        // view.
        var data = preferences.getStringSet("user_favorites", null)
        if (data == null) {
            data = mutableSetOf()
        }
        return data
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing stops every pending request from calling back into the fragment after its view
        // is destroyed; onActivityCreated loads again when the view is created again.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the current favorites on return, for example after a favorite is changed in
        // the detail screen, without a new request. An empty cache is skipped so the loading or
        // error view stays.
        if (mUserList.isNotEmpty()) {
            buildUserList()
        }
    }

    private fun showLoadingView() {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        // Each call adds a new child fragment to the holder.
        childFragmentManager.beginTransaction()
            .add(R.id.frameLayoutHolder, LoadingFragment.newInstance()).commit()
    }
    private fun showLoadingErrorView(type: Int, refresh: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        childFragmentManager.beginTransaction()
            .add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type, refresh)).commit()
    }

    private fun showContentView() {
        // Hiding the holder reveals the list beneath it.
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }
}
