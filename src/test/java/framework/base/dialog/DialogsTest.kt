package framework.base.dialog

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import framework.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun decisionButtonsShowWhenNamedAndReportTheirSide() {
        val answers = mutableListOf<Int>()
        val only = DecisionDialog(activity) { answers.add(it) }.generate().setButtonRightName("ok").setMessage("m")
        only.show()
        assertEquals(View.GONE, only.dialog.findViewById<Button>(R.id.buttonLeft).visibility)
        only.dialog.findViewById<Button>(R.id.buttonRight).performClick()
        assertFalse(only.dialog.isShowing)

        val both = DecisionDialog(activity) { answers.add(it) }.generate().setButtonLeftName("no").setButtonRightName("yes")
        both.show()
        both.dialog.findViewById<Button>(R.id.buttonLeft).performClick()
        assertEquals(listOf(DecisionDialog.RIGHT, DecisionDialog.LEFT), answers)
    }

    @Test
    fun listButtonsPassTheirTagAndCancelPassesNothing() {
        val tags = mutableListOf<String>()
        fun open() = ListDialog(activity) { tags.add(it) }.generate().setTitle("t")
                .addButton("camera", "Kamera").addButton("photo", R.string.cancel).addCancelButton().also { it.show() }
        fun ListDialog.tap(index: Int) = dialog.findViewById<LinearLayout>(R.id.linearLayoutButtons).getChildAt(index).performClick()

        open().tap(1)
        val dialog = open()
        dialog.tap(2)
        assertFalse(dialog.dialog.isShowing)
        assertEquals(listOf("photo"), tags)
    }
}
