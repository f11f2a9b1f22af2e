/*
 * Plays a YouTube video full screen. The URL passed in the "data" extra is reduced to a video id
 * by a regex, YouTubeExtractor resolves that id to streams off the main thread, and the first
 * stream's URL is loaded into the MyVideoView. The playback position is saved in onPause, restored
 * from the instance-state bundle on recreation, and applied both on resume and when the player
 * becomes prepared. After the window gains focus, a handler hides the system bars one second
 * later, and losing focus cancels that pending hide.
 */
package framework.base

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.MediaController

import androidx.appcompat.app.AppCompatActivity

import framework.base.view.MyVideoView
import framework.helper.dpToPx
import framework.helper.toast
import framework.helper.youtube.YouTubeExtraction
import framework.helper.youtube.YouTubeExtractor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

/**
 * this activity,  enables us to load and run a youtube video link
 */

class YoutubeActivity : AppCompatActivity() {
    companion object {
        private const val KEY_SAVED_POSITION = "saved_position"
        /**
         * This is held in the companion object, so the last parsed id is shared by every instance
         * of this activity.
         */
        private var GRID_YOUTUBE_ID: String = ""
    }

    private val extractor = YouTubeExtractor.Builder().build()
    private var mUrl: String? = null
    private var savedPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        // Without the extra, or when no id is found, nothing is loaded and the video view stays
        // empty.
        if (intent.hasExtra("data")) {
            val youTubeUrl: String = intent.getStringExtra("data")!!

            GRID_YOUTUBE_ID = getYoutubeId(youTubeUrl)
            if (GRID_YOUTUBE_ID.isNotEmpty()) {

                extractor.extract(GRID_YOUTUBE_ID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result -> bindVideoResult(result) }, { error -> onError(error) })

                if (savedInstanceState != null)
                    // The position is read before the player is prepared, so the prepared listener
                    // can seek to it.
                    savedPosition = savedInstanceState.getInt(KEY_SAVED_POSITION, 0)

                val mediaController = MediaController(this)

                // The left and right padding are converted from dp, while the bottom value of 50
                // is passed as raw pixels.
                mediaController.setPadding(100.dpToPx(), 0, 100.dpToPx(), 50)
                findViewById<MyVideoView>(R.id.videoView).setMediaController(mediaController)
                findViewById<MyVideoView>(R.id.videoView).setOnPreparedListener {
                    findViewById<MyVideoView>(R.id.videoView).seekTo(savedPosition)
                    // It is reset after use so that a later prepare starts from the beginning.
                    savedPosition = 0
                    findViewById<MyVideoView>(R.id.videoView).start()
                }
                // Returning true tells the player that the error was handled, so no default error
                // reporting follows and the activity just closes.
                findViewById<MyVideoView>(R.id.videoView).setOnErrorListener { _, _, _ ->
                    finish()
                    true
                }

            }
        }

    }

    fun getYoutubeId(youTubeUrl: String): String {
        val pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
        val compiledPattern = Pattern.compile(pattern)
        val matcher = compiledPattern.matcher(youTubeUrl)
        if (matcher.find()) {
            return matcher.group()

        } else {
            return ""
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, before the asynchronous extraction has set a URI,
        // and again after every pause with the position saved in onPause.
        findViewById<MyVideoView>(R.id.videoView).seekTo(savedPosition)
        findViewById<MyVideoView>(R.id.videoView).start()
    }

    override fun onPause() {
        super.onPause()
        // Taken while the player still holds it, so onResume and a recreation go on from here.
        savedPosition = findViewById<MyVideoView>(R.id.videoView).currentPosition
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves savedPosition, which onPause sets, so that onCreate can read it back under
        // KEY_SAVED_POSITION.
        outState.putInt(KEY_SAVED_POSITION, savedPosition)
    }

    private fun onError(t: Throwable) {
        t.printStackTrace()
        toast(this@YoutubeActivity, "It failed to extract. So sad")
    }

    private fun bindVideoResult(result: YouTubeExtraction) {
        // Only the first entry of videoStreams is played.
        val videoUrl = result.videoStreams.first().url
        Log.d("OnSuccess", "Got a result with the best url: " + videoUrl)
        // Once video frames start rendering, the player's actual width and height are passed to
        // setVideoSize. Returning false reports the info as not handled.
        findViewById<MyVideoView>(R.id.videoView).setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                findViewById<MyVideoView>(R.id.videoView).setVideoSize(mp.videoWidth, mp.videoHeight)
            }
            false
        }
        findViewById<MyVideoView>(R.id.videoView).setVideoURI(Uri.parse(videoUrl))
    }


    /**
     * Every message hides the system bars, whatever its what value. delayedHide posts with what 0
     * so that the same value can cancel it.
     */
    private val mHideHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            hideSystemUI()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Waits one second after focus returns before hiding the bars.
            delayedHide(1000)
        } else {
            mHideHandler.removeMessages(0)
        }
    }

    private fun hideSystemUI() {
        // Immersive sticky mode lets a swipe show the bars briefly before they hide again. The
        // layout flags keep the content laid out as if the bars were already hidden.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    @Suppress("InlinedApi")
    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Schedules a call to hideSystemUI() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeMessages(0)
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis.toLong())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
