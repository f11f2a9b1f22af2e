/*
 * Runs chats through ChatFragment, ApiChat, ChatHelper and ChatListAdapter against the sample chat
 * backend. Users are switched with signIn between steps, so every request uses the key of the user
 * signed in last. chatList starts an ApiChat load and waits for its callback, which gives the test
 * the same list the app receives. ChatHelper then judges from such a list whether new messages are
 * waiting.
 */
package framework.chat

import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import framework.base.ApiChat
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.texts
import framework.base.fragment.await
import framework.base.fragment.startedApp
import framework.base.adapter.ChatListAdapter
import framework.helper.Attributes
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The callback runs later, so the local is read only after it has been set; the list belongs
     * to whoever is signed in.
     */
    private fun chatList(): List<Model.Chat> {
        var chats: List<Model.Chat>? = null
        ApiChat(context) { _, list -> chats = list }.loadContent()
        await { chats != null }
        return chats!!
    }

    @Test
    fun twoUsersChatAndTheOtherSeesTheMessageAndTheBadge() {
        signIn("anna")
        val text = "Bis Samstag am Einlass!"
        // the channel as UserFragment's chat button names it
        val anna = openDetail(ChatFragment::class.java, "data" to "", "channelId" to "U-1001/U-1002")
        // Anna sends only after the first load has hidden the holder.
        await { anna.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility == View.GONE }
        anna.findViewById<EditText>(R.id.editTextMessage).setText(text)
        anna.findViewById<Button>(R.id.buttonSendMessage).performClick()
        await { anna.findViewById<RecyclerView>(R.id.recyclerViewChat).texts(R.id.textViewMessageSender).contains(text) }

        signIn("ben")
        // Ben sees the channel from his side, with the ids reversed and in lower case, hence the
        // case-insensitive match.
        val chat = chatList().single { it.id.equals("u-1002/u-1001", true) }
        assertEquals(1, chat.messagesUnread)
        val helper = ChatHelper()
        helper.newMessageAvailable(context, chatList())
        assertTrue(helper.newMessagesAvailable)

        val ben = openDetail(ChatFragment::class.java, "data" to "", "channelId" to chat.id)
        // Opening the chat reads the message, so a freshly loaded list no longer counts as new.
        await { ben.findViewById<RecyclerView>(R.id.recyclerViewChat).texts(R.id.textViewMessageReceiver).contains(text) }
        helper.newMessageAvailable(context, chatList())
        assertFalse(helper.newMessagesAvailable)
    }

    @Test
    fun anEmptyConversationTakesTheFirstPolledMessage() {
        signIn("anna")
        val anna = openDetail(ChatFragment::class.java, "data" to "", "channelId" to "U-1001/U-1003")
        val list = anna.findViewById<RecyclerView>(R.id.recyclerViewChat)
        await { anna.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility == View.GONE }
        assertEquals(0, list.adapter!!.itemCount)

        // Clara writes from her phone meanwhile
        signIn("clara")
        // Sends straight to the server with Clara's key, from U-1003 to U-1001, while Anna's
        // screen stays open.
        ApiService.create(Constant.BASE_CHAT_V2).sendMessage(Authorization(context).key!!, "sample", "U-1003", "U-1001",
            JSONObject().put("message", "Hallo Anna!").toString()).blockingFirst()
        signIn("anna")
        // Moving the main looper on by five seconds lets the screen's timed poll run with Anna
        // signed in again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await { list.texts(R.id.textViewMessageReceiver) == listOf("Hallo Anna!") }
        // Once the message arrives, the conversation is also stored in the chat_list preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("chat_list", "")!!.contains("U-1001/U-1003"))
    }

    @Test
    fun aSectionHeaderBoundIntoARecycledChatRowOpensNoChat() {
        startedApp()
        val opened = mutableListOf<Int>()
        // Row 0 is a chat and row 1 a section header; binding the header into the holder last used
        // for the chat must drop the chat's click action.
        val adapter = ChatListAdapter(R.layout.item_table_complex, listOf(Model.Chat("u-1002/u-1001", "Ben Cole", "2024-05-01T12:00:00", "chat"),
            Model.Chat("", "Gruppen", "", "section")), Attributes()) { opened += it }
        val holder = adapter.createViewHolder(FrameLayout(context), 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals(emptyList<Int>(), opened)
    }

    @Test
    fun aFailedFirstLoadOffersAReload() {
        signIn("anna")
        // nothing answers on the chat host's address
        val base = Constant.BASE_CHAT_V2
        // Nothing answers on port 1 of localhost, so the first load fails. The base is a shared
        // mutable field, so finally restores it even if opening throws.
        Constant.BASE_CHAT_V2 = "https://127.0.0.1:1/"
        val anna = try {
            openDetail(ChatFragment::class.java, "data" to "", "channelId" to "U-1001/U-1002")
        } finally {
            Constant.BASE_CHAT_V2 = base
        }
        await { anna.findViewById<Button>(R.id.buttonLoadingError) != null }
    }
}
