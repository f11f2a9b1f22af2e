/*
 * Checks that ImageScrollFragment, opened with a RemoteContentItem in the data extra, loads the
 * item's tall image into imageViewScrollImage. The image is expected at the view's width, with its
 * height following the picture's 1:4 ratio.
 */
package framework.base.fragment

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import framework.base.R
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageScrollFragmentTest {

    @Before
    fun start() = startedApp()

    @Test
    fun showsTheItemsTallImage() {
        val item = Model.RemoteContentItem(label = "Lageplan", contentType = "ImageVerticalScroll",
            image = "{DownloadBase}{realm}/images/plan.png")
        val activity = openDetail(ImageScrollFragment::class.java, "data" to item)
        val image = activity.findViewById<ImageView>(R.id.imageViewScrollImage)
        // The image arrives asynchronously, so await pumps the main looper until a drawable is
        // set.
        await { image.drawable != null }
        // the tall image fills the view's width and keeps its aspect ratio (plan.png is 300 x 1200)
        val shown = (image.drawable as BitmapDrawable).bitmap
        // With plan.png at 300 by 1200, a view of width w should show a bitmap of w by 4w; for
        // example, a 480 wide view gives 480 by 1920.
        assertEquals(image.width to image.width * 4, shown.width to shown.height)
    }
}
