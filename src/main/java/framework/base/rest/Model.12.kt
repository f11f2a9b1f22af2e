package framework.base.rest

/**
 * Holder for the REST data classes; it has no members of its own, so Model.Message and
 * Model.Voting are reached through the outer name.
 */
class Model {

    data class Message (
        var id: String = "",
        var senderId: String = "",
        var senderName: String = "",
        var senderAvatarUrl: String = "",
        var receiverId: String = "",
        var receiverName: String = "",
        var receiverAvatarUrl: String = "",
        var message: String = "",
        var sentUtc: String = ""
    )

    /**
     * Every field defaults to an empty value, so a Voting can be built with no arguments.
     * minChoices, maxChoices and the dates stay strings, so callers must parse them before
     * comparing.
     */
    data class Voting(
        var votingId: String = "",
        var tableDisplayStyle: String = "",
        var startDate: String = "",
        var endDate: String = "",
        var showResultDate: String = "",
        var votingName: String = "",
        var votingText: String = "",
        var minChoices: String = "",
        var maxChoices: String = "",
        var headerImage: String = "",
        var choices: MutableList<VotingItem> = ArrayList()
    )
}
