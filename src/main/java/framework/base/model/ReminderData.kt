/*
 * Holds reminder types: a wrapper around a mutable list of entries, and a serializable entry whose
 * notification id and disabled flag can change after creation.
 */
package framework.base.model

import java.io.Serializable

class ReminderData {
    data class ReminderList(
        val items: MutableList<ReminderEntry> = arrayListOf()
    )

    data class ReminderEntry(
        val id: String = "",
        val timeStampUTC: String = "",
        val timeStampUTCInMs: Long,
        val title: String = "",
        val keyToOpen: String = "",
        var notificationId: Int,
        var disabled: Boolean = false
    ) : Serializable
}
