package framework.base.view

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditTextWithClearTest {

    @Test
    fun clearButtonEmptiesTheFieldAndTheSearchHearsEachChange() {
        val field = EditTextWithClear(RuntimeEnvironment.getApplication())
        val searches = mutableListOf<String>()
        field.setOnEditWithClearClickListener(object : EditTextWithClear.OnEditTextWithClearClickListener {
            override fun onItemClick(search: String) { searches.add(search) }
        })
        field.setText("ab")
        field.layout(0, 0, 400, 100)
        val x = 400f - field.compoundDrawables[2]!!.intrinsicWidth / 2f
        val now = SystemClock.uptimeMillis()
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50f, 0))
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50f, 0))
        assertEquals("", field.text.toString())
        assertEquals(listOf("ab", ""), searches)
        assertNull(field.compoundDrawables[2])
    }
}
