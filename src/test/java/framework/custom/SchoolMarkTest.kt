/*
 * Robolectric test of SchoolMarkFragment. A tap on the add button opens a dialog, the mark typed
 * into it is saved with the save button, and the list then shows it in brackets after a space. The
 * list is read right after the click with no waiting, so the save reaches the list synchronously.
 */
package framework.custom

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.fragment.openDetail
import framework.base.fragment.startedApp
import framework.base.fragment.texts
import framework.custom.fragment.SchoolMarkFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SchoolMarkTest {

    @Test
    fun aMarkWithAPlusIsSaved() {
        startedApp()
        val activity = openDetail(SchoolMarkFragment::class.java, "data" to "")
        activity.findViewById<View>(R.id.floatingButtonMarkAdd).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextMark).setText("2+")
        dialog.findViewById<Button>(R.id.buttonSave).performClick()
        assertEquals(listOf(" [2+]"), activity.findViewById<RecyclerView>(R.id.recyclerViewSchoolMark).texts(R.id.textViewMark))
    }
}
