/*
 * Shared constants in a companion object, read as Constant.NAME without an instance: result codes,
 * base addresses, numbered identifiers and reload intervals.
 */
package framework.base.constant

class Constant {

    companion object {


        val ERROR = 0

        var TAG = "FrameworkV2"


        /**
         * Declared var, so these base addresses can be reassigned at runtime.
         */
        var BASE_API = "https://api.backend.example/v2/"
        var BASE_DOWNLOAD = "https://downloads.backend.example/"

        var BASE_API_V2 = "https://http-api.backend.example/v1.0/app/"
        var BASE_CHAT = "https://chat-api.backend.example/api/"
        var BASE_CHAT_V2 = "https://chat-api.backend.example/api/"

        /**
         * With ERROR, these result codes are 0 to 3.
         */
        val NEXT  = 1

        val CANCEL = 2

        val RETRY  = 3


        //
        //ID OF PLUGIN
        //
        val WEBVIEW = 1
        val TEXTVIEW = 2
        val FACEBOOK = 3
        val TWITTER = 4
        val PHOTOSTREAM = 5
        val RSS = 6
        val USERS = 7
        val FAVORITES = 8
        val CHATS = 9
        val INSTAGRAM = 10
        val VOTING = 11


        // Milliseconds
        val REMOTECONTENT_RELOAD_TIME = 120000
        /**
         * 10000 ms is 10 seconds, against 120000 ms, or 2 minutes, above.
         */
        val REMOTECONTENT_RELOAD_TIME_DEBUG = 10000
    }
}
