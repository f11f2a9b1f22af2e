/*
 * Opens NotificationFragment in a detail activity after startedApp prepares the app, once with the
 * stored authorization left as it is and once with an authorization value the server refuses. The
 * first test checks the row count and, after a manual measure and layout, the message of the top
 * row. The second test waits for the retry snackbar.
 */
package framework.base.fragment

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationFragmentTest {

    @Before
    fun start() = startedApp()

    @Test
    fun showsTheRealmsNotificationsNewestFirst() {
        val activity = openDetail(NotificationFragment::class.java, "data" to "")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewNotification)
        await { list.adapter != null }
        assertEquals(3, list.adapter!!.itemCount)
        // RecyclerView creates view holders only during layout, so the list gets a fixed 1080 by
        // 1920 size and is laid out before position 0 is looked up. Without this step,
        // findViewHolderForAdapterPosition would return null and the !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Das Konzert auf der Hauptbühne beginnt in 30 Minuten.", first.findViewById<TextView>(R.id.textViewNotificationMessage).text)
    }

    @Test
    fun aRefusedRequestOffersRetry() {
        // The preference is written before openDetail starts the fragment, so the request it sends
        // carries this value instead of the one startedApp stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("authorization", "Basic unknown").apply()
        val activity = openDetail(NotificationFragment::class.java, "data" to "")
        await { snackbarText(activity) == activity.getString(R.string.error_loading_data) }
    }
}
