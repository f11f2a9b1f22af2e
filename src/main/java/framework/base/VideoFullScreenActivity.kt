package framework.base

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController

import androidx.appcompat.app.AppCompatActivity

import framework.base.view.MyVideoView
import framework.helper.toast

/**
 * Plays the video at the "url" extra full screen, with the player's controls; a video that can't be
 * played is reported and closes the screen.
 */
class VideoFullScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the same full-screen player layout as YoutubeActivity
        setContentView(R.layout.activity_youtube)
        // Hides the status and navigation bars and lays the player out under them; with
        // IMMERSIVE_STICKY a swipe shows them only for a while.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)

        val videoView = findViewById<MyVideoView>(R.id.videoView)
        videoView.setMediaController(MediaController(this))
        // Playback starts only once the video is ready.
        videoView.setOnPreparedListener { videoView.start() }
        videoView.setOnErrorListener { _, _, _ ->
            toast(this, getString(R.string.error_loading_video_file))
            finish()
            // True marks the error as handled, so VideoView shows no error dialog of its own.
            true
        }
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("url") ?: ""))
    }
}
