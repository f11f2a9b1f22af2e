package framework.chat

import android.content.Context
import android.preference.PreferenceManager

import com.google.gson.Gson

import framework.base.rest.Model
import framework.helper.parseStringToDate

/**
 * Tells whether a chat list from the backend holds messages the user has not seen yet: a chat with
 * unread messages whose last message is newer than the last one ChatFragment showed for that
 * channel (the "chat_list" it stores). The home screen and the action list show their badge by it.
 */
class ChatHelper {

    var newMessagesAvailable = false
        private set

    fun newMessageAvailable(context: Context, chatList: List<Model.Chat>) {
        val json = PreferenceManager.getDefaultSharedPreferences(context).getString("chat_list", null)
        // With nothing stored, every chat with unread messages counts as new.
        val seen = if (json == null) Model.ChatList() else Gson().fromJson(json, Model.ChatList::class.java)
        newMessagesAvailable = chatList.any { chat ->
            val lastSeen = seen.chatList.firstOrNull { it.id.equals(chat.id, true) }?.let { parseStringToDate(it.lastMessageUtc) }
            // Channel ids are compared ignoring case. A chat counts as new when it has unread
            // messages and either was not seen, has an unparsable seen date, or has a last message
            // after the seen one. An unparsable date of the chat itself also counts as new, since
            // null != false.
            chat.messagesUnread > 0 && (lastSeen == null || parseStringToDate(chat.lastMessageUtc)?.after(lastSeen) != false)
        }
    }
}
