/*
 * Drives the calendar screen end to end under Robolectric. startedApp prepares config and a
 * registered device, and openDetail hosts CalendarFragment in a DetailActivity. The test then
 * reads the RecyclerView by binding every row itself. Tapping a row is expected to start
 * CalendarDetailsActivity with the CalendarEntry in the "data" extra. That intent is then built
 * into a real activity so its INFO and MAP pages can be checked, with await pumping the main
 * looper until the feed, the text page and the map markers arrive.
 */
package framework.base.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import framework.base.CalendarDetailsActivity
import framework.base.R
import framework.base.model.CalendarEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The calendar (J19) as the tile "Termine" opens it, on the stand-in's ICS feed. */
@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {

    /**
     * Collects the text of every TextView under view, depth first in child order, so the returned
     * strings follow the layout order of the rows.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theFeedsEntriesComeByDateAndAnEntryOpensItsInfoAndMap() {
        startedApp()
        val activity = openDetail(CalendarFragment::class.java, "data" to "", "title" to "Termine")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewCalendar)
        // The adapter is set only once the feed has loaded, so its item count is read only after
        // waiting for it.
        await { list.adapter != null }
        val adapter = list.adapter!!
        // Each row is built by creating and binding a holder for its position rather than through
        // layout, so every entry gets a view even if it would lie off screen.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
        val summaries = listOf("Neujahrsfest", "Flohmarkt", "Frühjahrskonzert", "Helfertreffen", "Offene Sprechstunde")
        // Filtering keeps only the known summaries, in the order they appear across rows. This
        // checks both that all five are present and that they come in this date order; other row
        // texts are ignored.
        assertEquals(summaries, rows.flatMap { texts(it) }.filter { it in summaries })

        rows.first { "Frühjahrskonzert" in texts(it) }.performClick()
        // Under Robolectric the click starts nothing; the shadow records the intent, which is
        // taken here and built into an activity by hand below.
        val details = shadowOf(activity).nextStartedActivity
        assertEquals("Frühjahrskonzert", (details.getSerializableExtra("data") as CalendarEntry).summary)
        val shown = Robolectric.buildActivity(CalendarDetailsActivity::class.java, details).setup().get()
        val pager = shown.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(listOf("INFO", "MAP"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        val info = shown.supportFragmentManager.fragments.filterIsInstance<TextFragment>().single()
        // The info page fills its text after the view exists, so the wait polls the page's views
        // until the entry's description shows up.
        await { texts(info.requireView()).any { it.contains("Einlass ab 18:30 Uhr") } }
        // the MAP tab marks the place that the device's geocoder finds for the entry's address
        assertTrue(shown.supportFragmentManager.fragments.any { it is MapViewFragment })
        var map: GoogleMap? = null
        shown.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        await { map != null && map!!.markers.isNotEmpty() }
        val place = map!!.markers.single().position
        assertEquals(50.9413 to 6.9583, place.latitude to place.longitude)
        assertEquals("Stadthalle, Marktplatz 1, Exampletown", shown.findViewById<TextView>(R.id.textViewLocation).text.toString())
    }
}
