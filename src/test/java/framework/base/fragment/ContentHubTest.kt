/*
 * Checks the content hub screen, where TabFragment in DetailActivity loads a payload from hubUrl
 * and builds one pager tab per visible item. Its first tabs are TableFragment action lists whose
 * rows start intents, other screens or a voucher dialog. Shared helpers: openHub starts the
 * screen, pager waits for the adapter, and tap binds a list row and clicks it. Default shared
 * preferences carry state into the fragments between steps: stored content, the user group and
 * redeemed voucher ids. Each test runs after startedApp, so the device is registered before any
 * load.
 */
package framework.base.fragment

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import framework.base.DetailActivity
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.Serializable

/** The content hub (J3) as the tile "Programm" opens it, and its action list (J7). */
@RunWith(RobolectricTestRunner::class)
class ContentHubTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Passed to the screen as is, with its {DownloadBase} and {realm} placeholders; the article
     * row's expected url below keeps the same form.
     */
    private val hubUrl = "{DownloadBase}{realm}/content/contenthub.json"

    @Before
    fun start() = startedApp()

    /**
     * Each call builds a new DetailActivity, so it sees whatever preferences the test has written
     * since the previous call.
     */
    private fun openHub(url: String = hubUrl): DetailActivity =
        openDetail(TabFragment::class.java, "data" to "", "title" to "Programm", "payload" to "contenthub", "url" to url)

    private fun pager(activity: DetailActivity): ViewPager {
        // The pager gets its adapter only after the payload has been loaded or read from storage,
        // so the wait comes before the caller uses it.
        await { activity.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        return activity.findViewById(R.id.viewPager)
    }

    /**
     * Relies on the TabFragment being the first fragment in the activity's manager.
     */
    private fun hub(activity: DetailActivity) = activity.supportFragmentManager.fragments[0] as TabFragment

    @Test
    fun theTilesPayloadGivesOneTabPerVisibleItemByContentType() {
        val pager = pager(openHub())
        val adapter = pager.adapter!!
        // Titles are compared position by position, so the item order of the payload fixes the tab
        // order.
        assertEquals(listOf("Service", "Gutscheine", "Artikel", "Infos", "Programm", "News", "Twitter", "Hashtags", "Facebook",
            "Instagram", "Lageplan", "Videos", "Mitteilungen", "Stadtplan"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        // Several titles share a fragment class, such as TableFragment for the first two tabs.
        // getItem is called directly and builds a fresh fragment for each position; only its class
        // is compared.
        assertEquals(listOf(TableFragment::class, TableFragment::class, TextFragmentDeprecated::class, WebViewFragment::class,
            PdfViewFragment::class, RssFragment::class, TwitterFragment::class, TwitterFragment::class, FacebookFragment::class,
            InstagramFragment::class, ImageScrollFragment::class, OTTCFragment::class, NotificationFragment::class, WebViewFragment::class),
            (0 until adapter.count).map { (adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(it)::class })

        // the group-restricted item shows for its group
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_group", "visitors").commit()
        // With user_group set to visitors, a tab titled Besucher is expected as the last one,
        // after the 14 listed above.
        assertEquals("Besucher", pager(openHub()).adapter!!.let { it.getPageTitle(it.count - 1) })
    }

    @Test
    fun storedContentShowsWithoutLoadingAndAFailedLoadOffersAReload() {
        // as the start's preload stores it
        val stored = Model.RemoteContent("contenthub", listOf(Model.RemoteContentItem(label = "Gespeichert", contentType = "TEXTWITHHEADERIMAGE", content = "aus dem Speicher")))
        // The key is the payload name contenthub followed by _content, and the value is the
        // RemoteContent as Gson JSON.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("contenthub_content", Gson().toJson(stored)).commit()
        // The url names a file the server does not serve, so the Gespeichert tab can only come
        // from the stored JSON.
        assertEquals("Gespeichert", pager(openHub("{DownloadBase}{realm}/content/nowhere.json")).adapter!!.getPageTitle(0))
        // stored content whose one item is for a group the user is not in shows no tab
        val forVisitors = Model.RemoteContent("contenthub", listOf(Model.RemoteContentItem(label = "Besucher", contentType = "TEXTWITHHEADERIMAGE", visibility = "isGroupId:visitors")))
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("contenthub_content", Gson().toJson(forVisitors)).commit()
        // No user_group is set in this test, so the single stored item with visibility
        // isGroupId:visitors is filtered out, leaving zero tabs.
        assertEquals(0, pager(openHub()).adapter!!.count)
        // With the stored content gone, the following openHub calls must load from the server
        // again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("contenthub_content").commit()

        // the download host answers nothing for a wrong base; the retry loads again with the right one
        val base = Constant.BASE_DOWNLOAD
        // Constant.BASE_DOWNLOAD is a shared mutable field. The finally block restores it even if
        // the wait times out, so later loads and tests use the right base.
        Constant.BASE_DOWNLOAD = base + "nowhere/"
        val activity = try {
            // A failed load shows up as a LoadingErrorFragment among the hub's child fragments.
            openHub().also { activity -> await { hub(activity).childFragmentManager.fragments.any { it is LoadingErrorFragment } } }
        } finally {
            Constant.BASE_DOWNLOAD = base
        }
        assertEquals(null, activity.findViewById<ViewPager>(R.id.viewPager).adapter)
        // The base has already been restored when the retry runs, so this reload succeeds and
        // yields all 14 tabs.
        activity.findViewById<Button>(R.id.buttonLoadingError).performClick()
        assertEquals(14, pager(activity).adapter!!.count)
        assertEquals(View.GONE, activity.findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility)
    }

    // --- the action list: the hub's first tab

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the row showing [text] (else the first) in the [index]th action list of the hub. */
    private fun tap(activity: DetailActivity, text: String?, index: Int = 0) {
        // Both conditions are checked again on every poll because the table fragments are attached
        // only as the pager creates their pages.
        await { tables(activity).size > index && tables(activity)[index].requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).adapter != null }
        val list = tables(activity)[index].requireView().findViewById<RecyclerView>(R.id.recyclerViewTable)
        val adapter = list.adapter!!
        // Binds each row in turn until one contains text; with text null, the first row (position
        // 0) is chosen. first throws NoSuchElementException when no row matches.
        val position = (0 until adapter.itemCount).first { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            text == null || text in texts(holder.itemView)
        }
        // A fresh holder is bound for the click, since the holders made during the search are not
        // kept.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.performClick()
    }

    /**
     * Gathers the TableFragments in the child managers of every TabFragment, in manager order,
     * which is what index counts.
     */
    private fun tables(activity: DetailActivity): List<Fragment> =
        activity.supportFragmentManager.fragments.filterIsInstance<TabFragment>().flatMap { it.childFragmentManager.fragments }.filterIsInstance<TableFragment>()

    @Test
    fun rowsStartTheirIntentsAndScreens() {
        val activity = openHub()
        pager(activity)
        val started = shadowOf(activity)

        tap(activity, "E-Mail schreiben")
        // The started intent carries the mailto intent in its EXTRA_INTENT extra, as a chooser
        // does, so the action and address are read from that inner intent.
        val mail = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto", "info@sample.example"), listOf(mail.action, mail.data!!.scheme, mail.data!!.schemeSpecificPart))

        tap(activity, "Anrufen")
        // The plus sign of the phone number appears percent-encoded as %2B in the dial uri string.
        assertEquals(Intent.ACTION_DIAL to "tel:%2B49301234567", started.nextStartedActivity.let { it.action to it.dataString })

        // a map app opens the place, when the device has one
        val maps = ComponentName("maps.example", "maps.example.Maps")
        // Registers an activity with a geo VIEW filter in the shadow package manager, so a
        // handling app is found when the row is tapped.
        shadowOf(context.packageManager).addActivityIfNotPresent(maps)
        shadowOf(context.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        tap(activity, "Anfahrt")
        // The coordinates go into the query part, with 0,0 as the position of the geo uri.
        assertEquals("geo:0,0?q=50.9375,6.9603", started.nextStartedActivity.dataString)

        tap(activity, "Webseite")
        val web = started.nextStartedActivity
        // The web row opens another screen whose fragment extra is the WebViewFragment class and
        // whose data extra is the full page url.
        assertEquals(WebViewFragment::class.java, web.getSerializableExtra("fragment"))
        assertEquals("https://downloads.backend.example/sample/web/welcome.html", web.getStringExtra("data"))

        tap(activity, "Frühjahrskonzert")
        val article = started.nextStartedActivity
        // Here the fragment extra is the string RemoteContent, not a class; the payload name and
        // its url with placeholders follow.
        assertEquals(listOf("RemoteContent", "article", "{DownloadBase}{realm}/content/article.json"),
            listOf(article.getSerializableExtra("fragment"), article.getStringExtra("payload"), article.getStringExtra("url")))
    }

    @Test
    fun aVoucherIsRedeemedOnceAfterConfirmation() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // redeemed before: a voucher whose id holds this one's
        prefs.edit().putString("voucher_invalid_ids", ", kaffeebecher").commit()
        val activity = openHub()
        pager(activity)
        // Index 1 is the second action list; its first row is the voucher whose id kaffee is
        // stored after confirming.
        tap(activity, null, index = 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("Soll dieser Voucher eingelöst und entwertet werden?"))
        dialog.findViewById<Button>(R.id.buttonRight).performClick()
        // Confirming appends ", kaffee" to the stored string, keeping the earlier entry and the
        // same separator.
        await { prefs.getString("voucher_invalid_ids", "") == ", kaffeebecher, kaffee" }

        // redeemed: the list shows the voucher as used, and a second tap asks nothing
        val reopened = openHub()
        pager(reopened)
        tap(reopened, null, index = 1)
        // The latest dialog is still the one from before, so the second tap opened no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theReplacedPageIsShownAndApproveClosesIt() {
        // The row is expected to show the page at tapUrl with each {Veranstaltung} replaced by
        // Sample-Fest 2027.
        val item = Model.RemoteContentItemListItem(headline = "Teilnahmebedingungen", tapAction = "BrowserViewReplacingHtml",
            tapUrl = "https://downloads.backend.example/sample/table/teilnahme.html", browserViewReplaceOf = "{Veranstaltung}",
            browserViewReplaceBy = "Sample-Fest 2027")
        // as the table's row starts it
        val args = Bundle().apply { putSerializable("data", item); putString("url", item.tapUrl) }
        // The url goes both in the bundle and as a plain extra. The item travels serialized in the
        // bundle and as JSON in data.
        val intent = Intent(context, DetailActivity::class.java).putExtra("bundle", args).putExtra("payload", "")
            .putExtra("title", item.headline).putExtra("url", item.tapUrl).putExtra("data", Gson().toJson(item))
            .putExtra("fragment", CustomWebViewFragment::class.java as Serializable)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        val approve = activity.findViewById<Button>(R.id.buttonApprove)
        // Waiting for the approve button's visibility gives the page time to load before its html
        // is read.
        await { approve.visibility == View.VISIBLE }
        // lastLoadDataWithBaseURL holds html only when the fragment passed the edited page as data
        // rather than loading the url itself.
        val html = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Sample-Fest 2027") && !html.contains("{Veranstaltung}"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.frameLayoutHolder).visibility)
        approve.performClick()
        // Approving finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
