package framework.base

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

/**
 * Probes a URL for its response headers before a page is shown (WebViewFragment tells a PDF from
 * a web page by the Content-Type). Blocking: call it off the main thread.
 */
class ResponseHeaderUtil {

    /** The headers a HEAD request for [url] answers (redirects followed), one value per name; empty when it fails. */
    fun getHeaders(url: String): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            try {
                connection.responseCode
                for ((name, values) in connection.headerFields) {
                    // the status line comes under a null name
                    if (name != null) headers[name] = values.joinToString(", ")
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e("ResponseHeaderUtil", "No headers for $url", e)
        }
        return headers
    }
}
