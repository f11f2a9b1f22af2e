package framework.base.util

import android.graphics.Bitmap
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageTransformationTest {

    @Test
    fun tallImageIsScaledToTheViewsWidth() {
        val view = ImageView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 300, 100)
        val scaled = ImageTransformation.getTransformation(view).transform(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888))
        assertEquals(300, scaled.width)
        assertEquals(1200, scaled.height)
    }
}
