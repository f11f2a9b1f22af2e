/*
 * Opens YoutubeActivity with a YouTube link in its data extra, then checks the stream URI given to
 * its video view, the position kept across recreation, and the toast shown for a video that cannot
 * be played. Each test waits with await for the URI or the toast, since neither is set yet when
 * setup returns.
 */
package framework.base

import android.content.Intent
import framework.StandIn
import framework.base.fragment.await
import framework.base.view.MyVideoView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class YoutubeActivityTest {

    @Before
    fun startStandIn() = StandIn.start()

    private fun open(url: String): YoutubeActivity {
        // as OTTCFragment opens a YouTube movie
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeActivity::class.java).putExtra("data", url)
        return Robolectric.buildActivity(YoutubeActivity::class.java, intent).setup().get()
    }

    @Test
    fun playsTheHighestStreamYouTubeGivesForTheLinksVideo() {
        // The extra list parameter does not change the result; the expected URI carries the video
        // id and itag 22.
        val videoView = open("https://www.youtube.com/watch?v=ytSample01&list=q").findViewById<MyVideoView>(R.id.videoView)
        await { shadowOf(videoView).videoURIString != null }
        assertEquals("https://rr1.googlevideo.example/videoplayback?id=ytSample01&itag=22", shadowOf(videoView).videoURIString)
    }

    @Test
    fun aRotationGoesOnFromWhereTheVideoWas() {
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeActivity::class.java)
            .putExtra("data", "https://www.youtube.com/watch?v=ytSample01")
        val controller = Robolectric.buildActivity(YoutubeActivity::class.java, intent).setup()
        val videoView = controller.get().findViewById<MyVideoView>(R.id.videoView)
        await { shadowOf(videoView).videoURIString != null }
        // played up to 42 s
        videoView.seekTo(42000)
        // recreate rebuilds the activity, and the new video view must report the same 42000 ms
        // that was set before.
        assertEquals(42000, controller.recreate().get().findViewById<MyVideoView>(R.id.videoView).currentPosition)
    }

    @Test
    fun anUnavailableVideoIsReported() {
        // A short link with a t parameter for a video that cannot be played; the failure shows
        // only as a toast.
        open("https://youtu.be/gone123?t=5")
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("It failed to extract. So sad", ShadowToast.getTextOfLatestToast())
    }
}
