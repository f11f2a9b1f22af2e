package framework.base.fragment

import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import framework.base.PhotoStreamDetailsActivity
import framework.base.R
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PhotoStreamFragmentTest {

    @Test
    fun theStreamsWithMomentsAreListedWithTheAdAndAStreamOpensItsMoments() {
        startedApp()
        // as the StreamsList tile opens it
        val activity = openDetail(PhotoStreamFragment::class.java, "data" to "", "title" to "Fotostreams")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream)
        await { list.adapter != null }
        // the ad at the configured position 1, its row without a title
        assertEquals(listOf("Main stage", null, "Official photos", "Fan corner 2020", "Season opening 2019"),
            list.texts(R.id.textViewTitle))
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // each stream's stars are its average vote, none without votes
        assertEquals(listOf(4f, 0f, 4f, 4.5f), (0 until adapter.itemCount).mapNotNull { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
                .itemView.findViewById<RatingBar>(R.id.ratingBar)?.rating })

        adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView.performClick()
        val details = Robolectric.buildActivity(PhotoStreamDetailsActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        await { details.findViewById<RecyclerView>(R.id.recyclerViewSocial)?.adapter?.itemCount == 3 }
        assertEquals("3 Momente", details.findViewById<TextView>(R.id.textViewPhotoCount).text.toString())
        // the moments grid and the map of the stream's place
        assertEquals(2, details.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun theByYearTabsHoldTheStreamsNamingTheirYear() {
        startedApp()
        // as the StreamsListTabbed tile opens it
        val activity = openDetail(TabPhotoStreamFragment::class.java, "data" to "", "title" to "Fotos nach Jahr")
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        await { pager.adapter != null }
        val tabs = pager.adapter!!
        // a tab for each year from this one back to 2017
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) downTo 2017).map { "$it" }, (0 until tabs.count).map { tabs.getPageTitle(it) })
        pager.currentItem = tabs.count - 3
        // the page the pager shows for the 2019 tab
        val tab = activity.supportFragmentManager.fragments.single() as TabPhotoStreamFragment
        fun page() = tab.childFragmentManager.fragments.singleOrNull { (it.arguments?.get("fotoStream") as? Model.PhotoStream)?.title == "2019" }?.view
        await { page() != null }
        val page = page()!!
        await { page.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).adapter != null }
        assertEquals(listOf("Season opening 2019"), page.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream)
            .texts(R.id.textViewTitle).filterNotNull())
    }
}
