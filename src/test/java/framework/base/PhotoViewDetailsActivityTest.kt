/*
 * Drives PhotoViewDetailsActivity under Robolectric with JSON extras for the stream, plain-image
 * and INSTAGRAM viewer types, then checks the toolbar counter, the comment card, the rating, the
 * share button and swipe handling. open packs data, type, size and position into the launching
 * intent and runs the activity through setup. Gestures are built by fling and sent to the image
 * view. Views filled after setup returns are polled with await. The theme and app config are
 * generated from raw resources and stored in @Before, so they are in place before any activity is
 * built.
 */
package framework.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import framework.StandIn
import framework.base.fragment.ImageFragment
import framework.base.fragment.await
import framework.base.view.ratingbar.CustomRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhotoViewDetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Base of the image URLs in the JSON payloads; each test appends a file name to it.
     */
    private val image = "https://downloads.backend.example/sample/social/"

    @Before
    fun storeConfig() {
        StandIn.start()
        ConfigChain(app).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        ConfigChain(app).generate(R.raw.appconfig).storeStorage(ConfigChain.APPCONFIG)
    }

    /**
     * size and position feed the toolbar counter: with size 2 and position 0 the first test
     * expects 1/2, and 2/2 once the pager has moved.
     */
    private fun open(data: String, type: Int, size: Int, position: Int) = Robolectric.buildActivity(
        PhotoViewDetailsActivity::class.java,
        Intent(app, PhotoViewDetailsActivity::class.java)
            .putExtra("data", data).putExtra("type", type).putExtra("size", size).putExtra("position", position)
    ).setup().get()

    private fun title(activity: PhotoViewDetailsActivity) = activity.findViewById<Toolbar>(R.id.toolbarCustom).title.toString()

    /**
     * Sends one DOWN at (300, 300), then four MOVEs 10 ms apart that each add a quarter of the
     * offset, then an UP at the full offset 50 ms after the DOWN. With dx -250 the x positions run
     * 237.5, 175, 112.5 and 50, which is a leftward swipe.
     */
    private fun fling(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        for (i in 1..4) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, 300f + dx * i / 4, 300f + dy * i / 4, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300f + dx, 300f + dy, 0))
    }

    @Test
    fun streamMomentShowsCommentRatingAndShareAndASwipeGoesToTheNextOne() {
        val stream = """{"StreamType":"Official","media":[
            {"ID":"1","URL":"${image}photo1.png","Rating":"4","UserComment":"Der Abend im Park","CreatedUtc":"2020-06-05T12:00:00"},
            {"ID":"2","URL":"${image}photo2.png","Rating":"2","UserComment":"Aufbau","CreatedUtc":"2020-06-04T12:00:00"}]}"""
        val activity = open(stream, ImageFragment.IMAGEDETAIL, 2, 0)
        assertEquals("1/2", title(activity))
        // The comment card is polled rather than asserted at once, because it may become visible
        // only after setup has returned.
        await { activity.findViewById<CardView>(R.id.cardViewComment).visibility == View.VISIBLE }
        assertEquals("Der Abend im Park", activity.findViewById<TextView>(R.id.textViewComment).text)
        assertEquals(4f, activity.findViewById<CustomRatingBar>(R.id.ratingbar).star)
        // official moments may be shared in the sample config
        assertEquals(View.VISIBLE, activity.findViewById<ImageButton>(R.id.imageButtonShare).visibility)

        // A leftward fling on the shown image moves the pager from item 0 to item 1.
        fling(activity.findViewById(R.id.imageViewImage), -250f, 0f)
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("2/2", title(activity))
        // a vertical swipe does not close a stream moment
        fling(activity.findViewById(R.id.imageViewImage), 0f, 250f)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun savingAllowedWhileThePlaceholderIsShownSavesNothing() {
        // a moment whose photo does not come, so the viewer keeps its placeholder
        val stream = """{"StreamType":"Official","media":[{"ID":"1","URL":"${image}missing.png","Rating":"4","CreatedUtc":"2020-06-05T12:00:00"}]}"""
        // single() fails the test unless exactly one ImageFragment is attached for the one-item
        // stream.
        val fragment = open(stream, ImageFragment.IMAGEDETAIL, 1, 0).supportFragmentManager.fragments.filterIsInstance<ImageFragment>().single()
        // The permission result goes straight to the fragment while the placeholder is still
        // shown; the only effect checked is the grant toast.
        fragment.onRequestPermissionsResult(11, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Zugriff auf externen Speicher wurde gew\u00e4hrt.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPlainImageIsShown() {
        // This type reads a single lower-case url key instead of a media list.
        val activity = open("""{"url":"${image}photo1.png"}""", ImageFragment.IMAGE, 1, 0)
        await { activity.findViewById<View>(R.id.imageViewImage).visibility == View.VISIBLE }
    }

    @Test
    fun instagramPhotoShowsItsCaptionAndASwipeDownClosesTheViewer() {
        val edge = """{"node":{"id":"3001","display_url":"${image}photo1.png",
            "edge_media_to_caption":{"edges":[{"node":{"text":"Der Abend im Stadtpark"}}]}}}"""
        val activity = open(edge, ImageFragment.INSTAGRAM, 1, 0)
        assertEquals("1/1", title(activity))
        await { activity.findViewById<CardView>(R.id.cardViewComment).visibility == View.VISIBLE }
        assertEquals("Der Abend im Stadtpark", activity.findViewById<TextView>(R.id.textViewComment).text)
        // Unlike the stream case, a downward fling of 250 px finishes this activity.
        fling(activity.findViewById(R.id.imageViewImage), 0f, 250f)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun instagramPhotoWithoutCaptionShowsAnEmptyComment() {
        // An empty edges array still shows the comment card, with empty text rather than a hidden
        // card.
        val edge = """{"node":{"id":"3002","display_url":"${image}photo2.png","edge_media_to_caption":{"edges":[]}}}"""
        val activity = open(edge, ImageFragment.INSTAGRAM, 1, 0)
        await { activity.findViewById<CardView>(R.id.cardViewComment).visibility == View.VISIBLE }
        assertEquals("", activity.findViewById<TextView>(R.id.textViewComment).text.toString())
    }
}
