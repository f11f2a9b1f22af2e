/*
 * Covers the photo streams in three ways: the plain list with its ad row and the details screen it
 * opens, the tabbed list by year, and the two adapters alone with input that has no image. The
 * first test follows a row click into PhotoStreamDetailsActivity, which Robolectric builds from
 * the queued intent. Then it reloads the stream through fragmentInteraction and counts the moments
 * again. Every test calls startedApp itself, because the class has no Before method.
 */
package framework.base.fragment

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import framework.base.PhotoStreamDetailsActivity
import framework.base.R
import framework.base.constant.Constant
import framework.base.adapter.FotoDetailsAdapter
import framework.base.adapter.FotoStreamAdapter
import framework.helper.Attributes
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        // The unchecked cast lets createViewHolder and bindViewHolder accept a plain ViewHolder
        // for every view type the adapter returns.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // each stream's stars are its average vote, none without votes
        assertEquals(listOf(4f, 0f, 4f, 4.5f), (0 until adapter.itemCount).mapNotNull { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
                .itemView.findViewById<RatingBar>(R.id.ratingBar)?.rating })

        // A new holder bound to position 0 is clicked rather than one from the list, and the click
        // queues the details intent.
        adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView.performClick()
        // Robolectric does not start the activity from the intent on its own, so the details
        // activity is built and set up from the queued intent.
        val details = Robolectric.buildActivity(PhotoStreamDetailsActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        await { details.findViewById<RecyclerView>(R.id.recyclerViewSocial)?.adapter?.itemCount == 3 }
        assertEquals("3 Momente", details.findViewById<TextView>(R.id.textViewPhotoCount).text.toString())
        // a fragment's interaction reloads the stream, which keeps its three moments
        details.fragmentInteraction(Constant.NEXT, PhotoStreamDetailsFragment::class.java)
        // The reload counts as finished once the activity's disposable reports disposed, and only
        // then is the moment count read again.
        await { details.disposable!!.isDisposed }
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
        // Index count - 3 is the third-last title in the list above, which is two years after the
        // earliest one: the tab that page() looks for.
        pager.currentItem = tabs.count - 3
        // the page the pager shows for the 2019 tab
        val tab = activity.supportFragmentManager.fragments.single() as TabPhotoStreamFragment
        // The ViewPager keeps the pages next to the current one alive, so there can be several
        // child fragments. The page is picked by the title of the PhotoStream in its "fotoStream"
        // argument. singleOrNull returns null until exactly one page matches.
        fun page() = tab.childFragmentManager.fragments.singleOrNull { (it.arguments?.get("fotoStream") as? Model.PhotoStream)?.title == "2019" }?.view
        await { page() != null }
        val page = page()!!
        await { page.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream).adapter != null }
        // filterNotNull drops rows whose title is null, such as an ad row, so only the stream
        // titles are compared.
        assertEquals(listOf("Season opening 2019"), page.findViewById<RecyclerView>(R.id.recyclerViewPhotoStream)
            .texts(R.id.textViewTitle).filterNotNull())
    }

    @Test
    fun anAdWithoutItsDrawableAndAMomentWithoutAUrlShowNoImage() {
        startedApp()
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The ad item names a drawable the app does not have. The adapter must then leave the ad's
        // ImageView empty.
        val streams = FotoStreamAdapter(listOf(Model.ServerStream("AD", "no_such_ad", "https://downloads.backend.example/sample/ads/photostream.html")), Attributes()) {}
        val ad = streams.createViewHolder(parent, streams.getItemViewType(0)).also { streams.bindViewHolder(it, 0) }
        assertNull(ad.itemView.findViewById<ImageView>(R.id.imageViewAd).drawable)

        val opened = mutableListOf<Int>()
        // The second media item has no URL. Binding it after the first reuses the holder that has
        // the first image.
        val moments = FotoDetailsAdapter(listOf(Model.ServerStreamMedia(URL = "https://downloads.backend.example/sample/moments/stage-1.png"),
            Model.ServerStreamMedia())) { _, position -> opened += position }
        val moment = moments.createViewHolder(parent, 0)
        moments.bindViewHolder(moment, 0)
        moments.bindViewHolder(moment, 1)
        // After the rebind to the item without a URL, a click must reach no callback, so opened
        // stays empty.
        moment.itemView.findViewById<ImageView>(R.id.imageViewFotoDetails).performClick()
        assertEquals(emptyList<Int>(), opened)
    }
}
