/*
 * Opens RssFragment on an RssConnector item for a working feed and for one the server does not
 * have. Then it drives RssAdapter alone with items whose links are present, empty or absent. In
 * the first test a click on a row queues a DetailActivity that hosts WebViewFragment with the
 * item's link. When the feed fails, a LoadingErrorFragment is added and the list gets no adapter.
 */
package framework.base.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.DetailActivity
import framework.base.R
import framework.base.rest.Model
import framework.base.adapter.RssAdapter
import framework.base.rest.rssconverter.RssItem
import framework.helper.Attributes
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RssFragmentTest {

    @Before
    fun start() = startedApp()

    /**
     * Each test opens the fragment through this helper, so the only thing that changes between
     * them is the feed URL in the item.
     */
    private fun open(url: String) = openDetail(RssFragment::class.java,
        "data" to Model.RemoteContentItem(label = "News", contentType = "RssConnector", title = "News", url = url))

    @Test
    fun showsTheFeedsItemsAndAnItemOpensItsPage() {
        val activity = open("https://www.feed-host.example/news.xml")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewRss)
        // The wait covers both the adapter and a laid-out first row, because the click below needs
        // the row's view.
        await { list.adapter != null && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(4, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Stadtparkfest am Samstag", first.findViewById<TextView>(R.id.textViewTableHeadline).text)
        first.performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, page.component!!.className)
        assertEquals(WebViewFragment::class.java, page.getSerializableExtra("fragment"))
        assertEquals("https://www.feed-host.example/news/stadtparkfest.html", page.getStringExtra("data"))
    }

    @Test
    fun aFeedThatCannotBeFetchedShowsTheLoadingError() {
        val activity = open("https://www.feed-host.example/gone.xml")
        // single with a predicate throws unless exactly one RssFragment is attached.
        val fragment = activity.supportFragmentManager.fragments.single { it is RssFragment }
        await { fragment.childFragmentManager.fragments.any { it is LoadingErrorFragment } }
        // On failure the list's adapter is never set. This tells the error case apart from a feed
        // that has no items.
        assertNull(activity.findViewById<RecyclerView>(R.id.recyclerViewRss).adapter)
    }

    @Test
    fun anItemWithAnEmptyOrNoLinkIsShownWithoutAClickAction() {
        // Three items: one with a link, one with an empty link, and one built from its title
        // alone, with no link at all.
        val items = listOf(RssItem("Stadtparkfest am Samstag", "https://www.feed-host.example/news/stadtparkfest.html"),
            RssItem("Leerer Link", ""), RssItem("Ohne Link"))
        val opened = mutableListOf<RssItem>()
        val adapter = RssAdapter(items, Attributes()) { opened += it }
        // The parent is wrapped in the app theme, so the row layout can resolve its theme
        // attributes.
        val holder = adapter.createViewHolder(FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0)
        // One holder is rebound to each position and clicked in turn. Only the first item reaches
        // the callback, which also shows that a rebind replaces the click action of the earlier
        // item.
        for (position in items.indices) {
            adapter.bindViewHolder(holder, position)
            holder.itemView.performClick()
        }
        assertEquals(listOf(items[0]), opened)
    }
}
