/*
 * Opens IndoorMapFragment in a DetailActivity the way a table row would, with a
 * RemoteContentItemListItem in the item extra, and checks both the row texts and the PinView zoom.
 * open prepares only the Picasso provider and the theme. Each test stores its own APPCONFIG first,
 * and that config decides whether the map is shown or the activity finishes.
 */
package framework.base.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.os.Looper
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.rest.Model
import framework.base.view.PinView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.Serializable
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IndoorMapFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    // as the table's INDOORMAP row starts it
    private fun open(): DetailActivity {
        // Robolectric creates no manifest provider itself; Picasso.get() takes its context from this one
        Robolectric.setupContentProvider(PicassoProvider::class.java, "framework.base.com.squareup.picasso")
        ConfigChain(context).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        // tapPayload 520,180 is the pin position in image pixels, which the test later expects as
        // the map's center.
        val item = Model.RemoteContentItemListItem(headline = "Hallenplan", subTitle = "Stand 12", text = "Halle 1", image = "{DownloadBase}{realm}/table/halle.png", tapAction = "IndoorMap", tapPayload = "520,180")
        val intent = Intent(context, DetailActivity::class.java).putExtra("payload", "").putExtra("data", "").putExtra("item", item)
            .putExtra("fragment", IndoorMapFragment::class.java as Serializable)
        // visible() attaches the window, so the PinView gets the real width and height the canvas
        // below is sized from.
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().visible().get()
    }

    @Test
    @Config(qualifiers = "xhdpi") // the map zooms to at most the screen's density
    fun showsTheRowAndZoomsToItsPin() {
        ConfigChain(context).generate(R.raw.appconfig).storeStorage(ConfigChain.APPCONFIG)
        val activity = open()
        assertEquals("Hallenplan", activity.findViewById<TextView>(R.id.textViewHead).text)
        assertEquals("Stand 12", activity.findViewById<TextView>(R.id.textViewSub).text)
        assertEquals("Halle 1", activity.findViewById<TextView>(R.id.textViewText).text)

        // the map draws itself step by step: ready on its first frame after decoding, then the zoom to the pin
        val map = activity.findViewById<PinView>(R.id.scaledImageView)
        val canvas = Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888))
        // Up to 50 rounds of 100 ms, each advancing the main looper and drawing once, since the
        // view becomes ready and applies its zoom only while drawing.
        for (i in 0 until 50) {
            if (map.isReady && map.scale == 2.0f) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            map.draw(canvas)
        }
        // With the xhdpi qualifier the density is 2.0, so this is the largest zoom the map allows.
        assertEquals(2.0f, map.scale)
        assertEquals(PointF(520f, 180f), map.center)
    }

    @Test
    fun closesWithoutAConfiguredMap() {
        // APPCONFIG is stored from the theme resource, so no map is configured and the activity is
        // expected to finish during setup.
        ConfigChain(context).generate(R.raw.apptheme).storeStorage(ConfigChain.APPCONFIG)
        assertTrue(open().isFinishing)
    }
}
