package framework.base.rest

import java.io.Serializable

// Nested data holders for Instagram images, chat lists and chats.
class Model {

    /**
     * This is the only holder that does not implement Serializable, so it cannot be written into a
     * serialized ChatList or Chat.
     */
    data class InstagramImage(
        var width: String = "",
        var height: String = "",
        var url: String = ""
    )

    /**
     * Implements java.io.Serializable, so every Chat it holds must be Serializable too; Chat is,
     * and the default list is an ArrayList, which is also Serializable.
     */
    data class ChatList(
        var chatList: MutableList<Chat> = arrayListOf()
    ) : Serializable

    data class Chat(
        var id: String = "",
        var title: String = "",
        var subTitle: String = "",
        var lastMessageUtc: String = "",
        var lastSenderId: String = "",
        var chatType: String = "",
        var messagesTotal: Int = 0,
        var messagesUnread: Int = 0,
        var teaserImageUrl: String = ""
    ) : Serializable {
        // Leaves subtitle, sender, counters and teaser image empty.
        constructor(id: String, title: String, lastMessageUtc: String, chatType: String) : this(
            id,
            title,
            "",
            lastMessageUtc,
            "",
            chatType,
            0,
            0,
            ""
        )
    }
}
