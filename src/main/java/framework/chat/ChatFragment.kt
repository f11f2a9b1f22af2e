/*
 * Shows one chat channel's messages in a list, polls the chat service for new ones while the
 * fragment is resumed, and sends typed messages. onActivityCreated reads the channel id and wires
 * the list, the adapter over mMessageList and the send button. onResume then loads the whole
 * conversation (INITIATE) and starts a repeating AUTO poll through handler, which onPause removes.
 * loadContent either replaces mMessageList or appends newer messages, then stores the newest
 * message time for the channel in the "chat_list" preference. Every network subscription goes into
 * disposables, which are cleared with the view.
 */
package framework.chat

import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.MessageAdapter
import framework.base.constant.App
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.view.EditTextWithClear
import framework.helper.Attributes
import framework.helper.cleanPackageName
import framework.helper.parseStringToDate
import framework.helper.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.EOFException
import java.net.UnknownHostException
import org.json.JSONObject
import retrofit2.HttpException

class ChatFragment : Fragment(), FragmentInteractionListener {

    companion object {
        /**
         * These are the two modes of loadContent. INITIATE shows the loading overlay, replaces the
         * list and can show the error view. AUTO only appends newer messages and shows nothing on
         * errors other than EOFException.
         */
        val INITIATE = 0
        val AUTO = 1

        /**
         * Wraps the given bundle under "bundle". onActivityCreated reads "channelId" from that
         * inner bundle and falls back to the top-level arguments.
         */
        fun newInstance(bundle: Bundle): ChatFragment {
            val args = Bundle()
            args.putBundle("bundle", bundle)

            val fragment = ChatFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mAttributes: Attributes
    /**
     * The same list instance is handed to MessageAdapter, so it is only changed in place.
     * Reassigning it would leave the adapter showing the old list.
     */
    private var mMessageList: MutableList<Model.Message> = mutableListOf()
    /**
     * Whatever the action or class, an interaction triggers a full reload with the loading
     * overlay.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent(INITIATE)
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    private lateinit var channelId: String
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        channelId = (arguments?.getBundle("bundle") ?: arguments)?.getString("channelId") as String

        if (this::channelId.isInitialized) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<Button>(R.id.buttonSendMessage).setOnClickListener {
                if (requireView().findViewById<EditTextWithClear>(R.id.editTextMessage).text.toString()
                        .isNotEmpty()
                ) {
                    sendMessage(
                        requireView().findViewById<EditTextWithClear>(R.id.editTextMessage).text.toString()
                    )
                }
            }

            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            mAttributes = Attributes()
            // Bubble text colours depend on the app variant. Any other package leaves Attributes
            // at its defaults.
            when (requireContext().packageName.cleanPackageName()) {
                App.TAKEAWAY, App.TAKEAWAYSUMMER -> {
                    mAttributes.textColorReceiver = R.color.textcolor_default
                    mAttributes.textColorSender = R.color.textcolor_default
                }

                App.HORIZONT -> {
                    mAttributes.textColorReceiver = R.color.white
                    mAttributes.textColorSender = R.color.textcolor_default
                }

                App.KNOW_HOW_BOERSE -> {
                    mAttributes.textColorReceiver = R.color.white
                    mAttributes.textColorSender = R.color.textcolor_default
                }
            }

            // The adapter gets the stored user id, or an empty string if none is stored, together
            // with the shared message list.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).adapter =
                MessageAdapter(
                    pref.getString("user_id", ""),
                    mAttributes,
                    mMessageList
                ) { }
        }
    }

    /**
     * Built on first use, so the chat client is created only when a load or send happens.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_CHAT_V2)
    }

    fun loadContent(flag: Int) {
        if (flag == INITIATE) {
            showLoadingView()
        }
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val deviceToken = Authorization(requireContext()).getKey()
        // Needs a stored authorization key: a null key throws before any request is made. The
        // realm comes from preferences.
        disposables.add(apiService.getChat(deviceToken!!, pref.getString("realm", ""), channelId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                when (flag) {
                    INITIATE -> {
                        mMessageList.clear()
                        mMessageList.addAll(list)
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).adapter!!.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)
                            .scrollToPosition(mMessageList.size - 1)
                        showContentView()
                    }
                    AUTO -> {
                        // In an empty conversation every polled message is new.
                        val lastLiveDate = mMessageList.lastOrNull()?.let { parseStringToDate(it.sentUtc) }
                        list.forEach { message ->
                            val newLiveDate = parseStringToDate(message.sentUtc)
                            // Each polled message is compared with the last message held before
                            // this poll, not with one just appended. Example: last held 10:00,
                            // poll returns 09:58, 10:00, 10:01; only 10:01 is added, since after()
                            // is strict.
                            if (lastLiveDate == null || newLiveDate!!.after(lastLiveDate)) {
                                mMessageList.add(message)
                                // Notifying each insert at lastIndex rebinds only the new rows,
                                // not the whole list.
                                requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).adapter!!.notifyItemInserted(
                                    mMessageList.lastIndex
                                )
                            }
                        }
                    }
                }

                // The stored "chat_list" JSON keeps the last message time per channel; a missing
                // entry starts from an empty list rather than failing. An empty conversation has
                // no time to keep.
                if (mMessageList.isEmpty()) return@subscribe
                val chatListJson = pref.getString("chat_list", null)
                var chatList = Model.ChatList(mutableListOf())
                if (chatListJson != null) {
                    chatList = Gson().fromJson(chatListJson, Model.ChatList::class.java)
                }
                // indexInList matches the channel id ignoring case. A found entry gets the new
                // time; otherwise an entry with empty other fields is appended. Either way the
                // whole list is written back as JSON.
                val index = indexInList(channelId, chatList)
                if (index >= 0) {
                    chatList.chatList[index].lastMessageUtc = mMessageList.last().sentUtc
                } else {
                    chatList.chatList.add(
                        Model.Chat(
                            channelId,
                            "",
                            mMessageList.last().sentUtc,
                            ""
                        )
                    )
                }
                val jsonString = Gson().toJson(chatList)
                pref.edit().putString("chat_list", jsonString).apply()

            }, { throwable ->
                when (throwable) {
                    is HttpException -> if (flag == INITIATE) {
                        showLoadingErrorView()
                    }
                    is UnknownHostException -> if (flag == INITIATE) {
                        showLoadingErrorView()
                    }
                    is EOFException -> {
                        showContentView()
                    }
                    else -> if (flag == INITIATE) {
                        showLoadingErrorView()
                    }
                }
            }))
    }

    /**
     * Returns the first position whose id equals chatId ignoring case, or -1 when none does; the
     * caller treats a negative index as absent.
     */
    fun indexInList(chatId: String, chatList: Model.ChatList): Int {
        chatList.chatList.forEachIndexed { index, chat ->
            if (chat.id.equals(chatId, true)) {
                return index
            }
        }
        return -1
    }

    fun sendMessage(message: String) {
        // The button stays disabled until the request succeeds or fails, so repeated taps don't
        // send again in the meantime.
        requireView().findViewById<Button>(R.id.buttonSendMessage).isEnabled = false

        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val deviceToken = Authorization(requireContext()).getKey()

        // Both ids are upper-cased because String.replace is case-sensitive. Example: channel
        // "ab/cd" and user "cd" give "AB/CD", then "AB/", then "AB".
        val senderID = pref.getString("user_id", "")!!.toUpperCase()
        // The receiver is the part before the first "/" for zero-prefixed channels, otherwise the channel id without the sender
        val receiverId = if (channelId.startsWith("00000000-")) {
            channelId.toUpperCase().split("/").first()
        } else {
            channelId.toUpperCase().replace(senderID.toUpperCase(), "").replace("/", "")
        }

        val json = JSONObject()
        // The body is a JSON object with a single "message" field, passed as a string.
        json.put("message", message)

        disposables.add(apiService.sendMessage(
            deviceToken!!,
            pref.getString("realm", ""),
            senderID,
            receiverId,
            json.toString()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success the whole conversation is reloaded with the loading overlay rather
                // than appended locally. The input is then cleared and the button re-enabled.
                loadContent(INITIATE)
                requireView().findViewById<EditTextWithClear>(R.id.editTextMessage).setText("")
                requireView().findViewById<Button>(R.id.buttonSendMessage).isEnabled = true
            }, { throwable ->
                requireContext().toast("error: ${throwable.message}")
                requireView().findViewById<Button>(R.id.buttonSendMessage).isEnabled = true
            }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every pending load, poll and send is dropped with the view its callbacks touch; onResume
        // loads again.
        disposables.clear()
    }

    /**
     * This handler drives the poll on the thread that created it. delay is in milliseconds, so
     * AUTO runs every 5 seconds.
     */
    var handler = Handler()
    var delay = 5000
    lateinit var runnable: Runnable
    override fun onResume() {
        // The runnable reposts itself after each poll, so polling goes on until onPause removes
        // it.
        runnable = object : Runnable {
            override fun run() {
                loadContent(AUTO)
                handler.postDelayed(this, delay.toLong())
            }
        }

        if (this::channelId.isInitialized) {
            loadContent(INITIATE)
            // The first AUTO poll runs delay milliseconds after the INITIATE load starts.
            handler.postDelayed(runnable, delay.toLong())
        }

        super.onResume()
    }

    override fun onPause() {
        // Removing the pending runnable stops the chain. A request already in flight still
        // completes unless the view is destroyed.
        handler.removeCallbacks(runnable)
        super.onPause()
    }

    private fun showLoadingView() {
        val transaction = childFragmentManager.beginTransaction()
        // Adds a loading fragment into frameLayoutHolder. showContentView later hides the holder
        // instead of removing this fragment.
        transaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }

    private fun showLoadingErrorView() {
        val transaction = childFragmentManager.beginTransaction()
        // The error fragment is created with Constant.ERROR and added into the same holder as the
        // loading fragment.
        val errorFragment = LoadingErrorFragment.newInstance(Constant.ERROR)
        transaction.add(R.id.frameLayoutHolder, errorFragment)
        transaction.commit()
    }

    private fun showContentView() {
        // Hiding the holder reveals the message list under it, whatever overlay fragments it
        // contains.
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }
}
