package framework.base.rest

import java.io.Serializable

/**
 * Container grouping the data classes; holds no state of its own, so each type is referenced as
 * Model.X.
 */
class Model {

    /**
     * Every field is a String with a default, so a missing field yields "" (or "0" for the two
     * valid fields) instead of null.
     */
    data class ServerStreamMediaDeprecated (
            val id: String = "",
            val urlThumbnail: String = "",
            val urlFullsize: String = "",
            val type: String = "",
            val text: String = "",
            val rating: String = "",
            val validPosition: String = "0",
            val validTimestamp: String = "0",
            val creatorId: String = "",
            val creator: String = "",
            val createdUtc: String = ""
    ) : Serializable

    data class ServerStreamMedia (
            val ID: String = "",
            val Type: String = "",
            val URL: String = "",
            val Rating: String = "",
            val UserComment: String = "",
            val CreatedUtc: String = "",
            val CreatorId: String = ""
    ) : Serializable

    /**
     * No defaults and not Serializable, so every field must be supplied.
     */
    data class NotificationItem(
            val datetime: String,
            val payload: String,
            val message: String
    )

    data class UserList(val userList: List<User> = arrayListOf()) : Serializable
}
