package framework.helper.youtube

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import java.io.IOException

/**
 * Asks YouTube's player endpoint for a video's streams, as YouTube's own Android app does, and keeps
 * those that carry video and sound in one file with a plain URL (a MediaPlayer can open them), highest
 * first.
 */
class YouTubeExtractor private constructor(private val client: OkHttpClient) {

    class Builder {
        fun build() = YouTubeExtractor(OkHttpClient())
    }

    companion object {
        private const val PLAYER_URL = "https://www.youtube.com/youtubei/v1/player"
        private const val CLIENT_NAME = "ANDROID"
        private const val CLIENT_VERSION = "19.09.37"
    }

    /** Fails with an IOException when the video can't be played or has no such stream. */
    fun extract(videoId: String): Single<YouTubeExtraction> = Single.fromCallable {
        val body = JSONObject()
            .put("videoId", videoId)
            .put("context", JSONObject().put("client", JSONObject().put("clientName", CLIENT_NAME).put("clientVersion", CLIENT_VERSION)))
        val request = Request.Builder()
            .url(PLAYER_URL)
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
            .build()
        val text = client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("YouTube answered ${response.code()}")
            response.body()!!.string()
        }
        val player = JSONObject(text)
        val status = player.optJSONObject("playabilityStatus")
        if (status?.optString("status") != "OK") throw IOException(status?.optString("reason") ?: "not playable")
        val formats = player.optJSONObject("streamingData")?.optJSONArray("formats")
        val streams = (0 until (formats?.length() ?: 0)).map { formats!!.getJSONObject(it) }
            .filter { it.optString("url").isNotEmpty() }
            .sortedByDescending { it.optInt("height") }
            .map { VideoStream(it.getString("url")) }
        if (streams.isEmpty()) throw IOException("no stream for $videoId")
        YouTubeExtraction(streams)
    }
}
