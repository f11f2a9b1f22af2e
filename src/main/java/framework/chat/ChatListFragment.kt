/*
 * Lists the user's chats from the chat service, with a holder frame over the list for the loading,
 * empty and error views. loadContent fetches on the io scheduler with the stored realm, user id
 * and authorization key. On the main thread it refills mChatList, which the adapter shares, and
 * redraws the list. The holder shows the loading view only while no chats are held yet, an empty
 * or error view when none arrive, and is hidden once chats exist. Each load disposes the previous
 * request, so only the latest answer reaches the list.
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
import framework.base.adapter.ChatListAdapter
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.helper.Attributes

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The user's chats ({REALM}/chat/{USERID}/list/updates) in the order the backend gives them, each
 * with its unread badge; a chat opens its conversation in ChatFragment. Opened by the CHATLIST row.
 */
class ChatListFragment : Fragment(), FragmentInteractionListener {

    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_CHAT_V2) }
    var disposable: Disposable? = null
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private val mChatList = mutableListOf<Model.Chat>()

    override fun appThemeChanger(theme: String) {
    }

    // the retry of the error view
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chat_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view.findViewById<RecyclerView>(R.id.recyclerViewChatList)) {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
            // The click reads mChatList when it fires, so a position picks the chat from the
            // latest load. The data extra is sent as an empty string.
            adapter = ChatListAdapter(R.layout.item_table_complex, mChatList, Attributes()) { position ->
                startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("channelId", mChatList[position].id)
                    .putExtra("title", mChatList[position].title)
                    .putExtra("data", "")
                    .putExtra("fragment", ChatFragment::class.java))
            }
        }
    }

    // Reloads on every return, so a chat just read loses its badge.
    override fun onResume() {
        super.onResume()
        loadContent()
    }

    fun loadContent() {
        // Reloads after the first one keep the current rows visible instead of covering them with
        // the loading view.
        if (mChatList.isEmpty()) showHolder(LoadingFragment.newInstance())
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Cancels a request still running, so an older answer cannot overwrite a newer one.
        disposable?.dispose()
        // A missing key is sent as an empty string. A missing realm or user id also reads as an
        // empty string through the defaults, so the request is made either way.
        disposable = apiService.getChatList(Authorization(requireContext()).key ?: "",
            preferences.getString("realm", "")!!, preferences.getString("user_id", "")!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                mChatList.clear()
                mChatList.addAll(list)
                // A full redraw, since every row may have changed.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewChatList).adapter!!.notifyDataSetChanged()
                // An empty answer shows the CHATS placeholder with the retry flag off.
                if (list.isEmpty()) showHolder(LoadingErrorFragment.newInstance(Constant.CHATS, false))
                else requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
            }, {
                // Any failure shows the ERROR view with the retry flag on.
                showHolder(LoadingErrorFragment.newInstance(Constant.ERROR, true))
            })
    }

    private fun showHolder(fragment: Fragment) {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.VISIBLE
        // replace swaps out whatever holder fragment is there, so the loading, empty and error
        // views never stack.
        childFragmentManager.beginTransaction().replace(R.id.frameLayoutHolder, fragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends any request still running when the fragment goes away.
        disposable?.dispose()
    }
}
