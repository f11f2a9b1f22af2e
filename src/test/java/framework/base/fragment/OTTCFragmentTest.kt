/*
 * Opens OTTCFragment for a hub item whose URL points at a movie list and whose account carries a
 * token, then taps rows and reads what follows: a started player activity, a login dialog or a
 * ticket dialog. The lazily built activity is shared by tap, started and dialogTitle within one
 * test, and is created at the first tap, after the Before method has run. The last test drives
 * OTTAdapter directly, without the fragment, to check that a reused row shows only the teaser and
 * click of the movie bound last.
 */
package framework.base.fragment

import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.DetailActivity
import framework.base.R
import framework.base.VideoFullScreenActivity
import framework.base.YoutubeActivity
import framework.base.adapter.OTTAdapter
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The sample hub's Videos item: five movies (Vimeo, YouTube, a plain file, two behind a login, one of them a ticket). */
@RunWith(RobolectricTestRunner::class)
class OTTCFragmentTest {

    @Before
    fun start() = startedApp()

    /**
     * lazy delays openDetail until first use, so startedApp in the Before method has already run.
     * JUnit builds a new test object for each test, so no activity is carried from one test to the
     * next.
     */
    private val activity by lazy {
        openDetail(OTTCFragment::class.java, "data" to Model.RemoteContentItem(label = "Videos", contentType = "OTTConnector",
            url = "https://downloads.backend.example/sample/ott/movies.json", account = "token=sample-vimeo-token"))
    }

    private fun tap(position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewOttc)
        await { list.adapter != null }
        // Scrolling first makes the row at this position get laid out, so its holder exists; rows
        // 3 and 4 can lie below the visible area.
        list.scrollToPosition(position)
        await { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun started(): Pair<String, String?> {
        // The player is started only after the movie's link is resolved, so the helper waits for a
        // queued intent. nextStartedActivity also removes the intent from the queue, so each call
        // returns the next one.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        // Players receive their link in the "url" extra, and the "data" extra is used when that is
        // absent. For row 1, for example, the pair is YoutubeActivity's class name and the watch
        // link.
        return intent.component!!.className to (intent.getStringExtra("url") ?: intent.getStringExtra("data"))
    }

    private fun dialogTitle(): String {
        // getLatestDialog is null until a dialog has been created, hence the safe call inside the
        // wait.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewTitle).text.toString()
    }

    @Test
    fun theCatalogueShowsAndEachFreeMovieReachesItsPlayer() {
        tap(0)
        // The adapter is certain to exist here because tap(0) waited for it. The count of five
        // covers the three free movies and the two behind the login.
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.recyclerViewOttc).adapter!!.itemCount)
        // Vimeo: the HLS link of the video's files, asked with the item's token
        assertEquals(VideoFullScreenActivity::class.java.name to "https://player.vimeo.com/external/100001.m3u8", started())
        tap(1)
        assertEquals(YoutubeActivity::class.java.name to "https://www.youtube.com/watch?v=ytSample01", started())
        tap(2)
        assertEquals(VideoFullScreenActivity::class.java.name to "https://downloads.backend.example/sample/ott/interview.mp4", started())
    }

    @Test
    fun aMovieBehindTheLoginAsksToLogInFirst() {
        tap(3)
        assertEquals("Anmeldung erforderlich", dialogTitle())
        // The right button of the login dialog starts DetailActivity. The test reads the class it
        // was asked to host from the "fragment" extra.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonRight).performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, login.component!!.className)
        assertEquals(LoginFragment::class.java, login.getSerializableExtra("fragment"))
    }

    @Test
    fun aTicketThatCannotBeConfirmedKeepsTheMovieClosed() {
        // With a user name and an id stored, tapping row 4 leads to the ticket dialog, where the
        // test without them saw the login dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("username", "Anna Berg").putString("user_id", "u-1001").apply()
        tap(4)
        assertEquals("Ticket erforderlich", dialogTitle())
        // While the ticket dialog is open, no player has been queued.
        assertNull(shadowOf(activity).nextStartedActivity)
        // this variant has no ticket site: more information opens nothing (an empty address finds no app)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonRight).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aRecycledMovieRowShowsOnlyItsOwnTeaserAndClick() {
        val teasers = "https://downloads.backend.example/sample/social"
        val opened = mutableListOf<String>()
        // Movie "c" is built from its id alone, so it has neither a link nor a teaser. The click
        // callback records the id of each movie it opens.
        val adapter = OTTAdapter(mutableListOf(Model.OTTMovie("a", "https://player.vimeo.com/video/100001", teaserUrl = "$teasers/gone.png"),
            Model.OTTMovie("b", "https://player.vimeo.com/video/100002", teaserUrl = "$teasers/photo1.png"), Model.OTTMovie("c"))) { opened += it.id }
        // in a window, where the row's posted loads run
        val parent = FrameLayout(RuntimeEnvironment.getApplication()).also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it) }
        // The row is added to the parent that is in the window, so the work it posts while binding
        // actually runs.
        val holder = adapter.createViewHolder(parent, 0).also { parent.addView(it.itemView) }
        val teaser = holder.itemView.findViewById<ImageView>(R.id.imageViewTableOtt)
        adapter.bindViewHolder(holder, 0)
        // The first teaser URL names an image the server does not have, and the row hides the
        // teaser view for it.
        await { teaser.visibility == View.GONE }
        adapter.bindViewHolder(holder, 1)
        // Rebinding the same holder to a movie with a teaser must make the view visible again and
        // fill it, so a reused row does not stay hidden.
        await { teaser.visibility == View.VISIBLE && teaser.drawable != null }
        // no teaser and no movie
        adapter.bindViewHolder(holder, 2)
        holder.itemView.performClick()
        // Binding "c" must clear the drawable left from "b". The click after it reaches no
        // callback, and the clicks are the only ones in the test, so opened stays empty.
        assertNull(teaser.drawable)
        assertEquals(emptyList<String>(), opened)
    }
}
