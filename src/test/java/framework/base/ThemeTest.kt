package framework.base

import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeTest {

    @Test
    fun lightColoursAreThoseOfHalfBrightnessOrMore() {
        assertTrue(Color.WHITE.isLight())
        assertTrue(isLight(Color.YELLOW))
        assertTrue(isLight(Color.rgb(128, 128, 128)))
        assertFalse(isLight(Color.rgb(127, 127, 127)))
        assertFalse(isLight(Color.rgb(0, 92, 175)))
        assertFalse(Color.RED.isLight())
    }

    @Test
    fun textViewAllLeavesButtonsAsTheyAre() {
        val context = RuntimeEnvironment.getApplication()
        val inner = LinearLayout(context).apply { addView(TextView(context)) }
        val root = LinearLayout(context).apply { addView(inner); addView(Button(context)) }
        val text = inner.getChildAt(0) as TextView
        val button = root.getChildAt(1) as Button
        button.setTextColor(Color.BLACK)

        setTextColorTextViewAll(root, Color.RED)
        assertEquals(Color.RED, text.currentTextColor)
        assertEquals(Color.BLACK, button.currentTextColor)

        setTextColorAll(root, Color.BLUE)
        assertEquals(Color.BLUE, text.currentTextColor)
        assertEquals(Color.BLUE, button.currentTextColor)
    }
}
