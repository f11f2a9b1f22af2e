/*
 * Opens ReminderFragment in a DetailActivity after reminders have been written, as JSON, to the
 * "reminder" preference. It checks the order of the rows, how past reminders look and the text
 * shown when the list is empty. The config and the theme are generated before each test, so they
 * exist before any activity is built.
 */
package framework.base.fragment

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.base.Config
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.model.ReminderData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class ReminderFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun storeConfig() {
        Config(context, Config.STORAGE).generate(R.raw.appconfig)
        ConfigChain(context).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
    }

    /**
     * With no entries the preference is left unwritten, which is the empty case. commit writes
     * synchronously, so the fragment reads the list when it starts.
     */
    private fun open(vararg entries: ReminderData.ReminderEntry): DetailActivity {
        if (entries.isNotEmpty()) PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("reminder", Gson().toJson(ReminderData.ReminderList(entries.toMutableList()))).commit()
        val intent = Intent(context, DetailActivity::class.java).putExtra("data", "")
            .putExtra("fragment", ReminderFragment::class.java as Serializable)
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun listsStoredRemindersByIdAndGreysPastOnes() {
        // The entries are passed with id "2" first. The assertions below find id "1" at child 0,
        // so the rows are sorted by id, not kept in the stored order. The date string of "2" lies
        // in the far future and that of "1" in the past.
        val activity = open(
            ReminderData.ReminderEntry("2", "2099-03-01T10:00:00", 4076301600000, "Zukunft", "article", 2),
            ReminderData.ReminderEntry("1", "2020-01-05T14:30:00", 1578234600000, "Vergangen", "article", 1)
        )
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewReminder)
        // measure(0, 0) passes unspecified specs. The layout at 480 by 800 makes the list create
        // its child views, so getChildAt returns rows.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textViewNoReminder).visibility)
        val past = list.getChildAt(0)
        assertEquals("Vergangen", past.findViewById<TextView>(R.id.textViewReminderHeadline).text)
        // A past reminder gets the grey text color. Its open indicator is INVISIBLE, not GONE, so
        // it still takes up its space in the row.
        assertEquals(ContextCompat.getColor(context, R.color.grey), past.findViewById<TextView>(R.id.textViewReminderHeadline).currentTextColor)
        assertEquals(View.INVISIBLE, past.findViewById<View>(R.id.imageViewOpenIndicator).visibility)
        val future = list.getChildAt(1)
        assertEquals("Zukunft", future.findViewById<TextView>(R.id.textViewReminderHeadline).text)
        assertEquals(View.VISIBLE, future.findViewById<View>(R.id.imageViewOpenIndicator).visibility)
    }

    @Test
    fun noRemindersShowsTheEmptyText() {
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textViewNoReminder).visibility)
        // Even with nothing stored, the list gets an adapter, and its count is 0.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerViewReminder).adapter!!.itemCount)
    }
}
