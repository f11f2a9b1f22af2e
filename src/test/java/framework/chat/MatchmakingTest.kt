/*
 * Follows Anna's matchmaking list into a match's profile. Accepting or denying there stores the
 * user's id in a preference set, and the list marks the row. decide opens the first row's profile
 * from the intent the list started, clicks a button, then pauses and resumes the list so it shows
 * the new mark. restart also drops the cached preferences, so the list must read what was written
 * to disk.
 */
package framework.chat

import android.app.QueuedWork
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import framework.base.DetailActivity
import framework.base.R
import framework.base.fragment.await
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class MatchmakingTest {

    @Test
    fun aMatchOpensItsProfileWhereAcceptAndDenyAreStoredAndMarkedInTheList() {
        signIn("anna")
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // as the action list's USERMATCHMAKING row opens it: Ben offers what Anna seeks
        val matches = Robolectric.buildActivity(DetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            DetailActivity::class.java).putExtra("fragment", MatchmakingListFragment::class.java as Serializable)
            .putExtra("theme", "").putExtra("data", "")).setup()
        val list = matches.get().findViewById<RecyclerView>(R.id.recyclerViewUserList)
        await { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Cole, Ben"), list.texts(R.id.textViewTableHeadline))

        fun decide(button: Int) {
            await { list.findViewHolderForAdapterPosition(0) != null }
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val profile = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(matches.get()).nextStartedActivity)
                .setup().get()
            profile.findViewById<Button>(button).performClick()
            assertTrue(profile.isFinishing)
            matches.pause().resume()
        }
        decide(R.id.buttonMatchmakingAccept)
        assertEquals(setOf("U-1002"), prefs.getStringSet("matchmaking_accepted", null))
        assertEquals(listOf("interessant"), list.texts(R.id.textViewChatNewMessageIndicator))
        decide(R.id.buttonMatchmakingDeny)
        // Denying stores the id in the denied set, and the row's mark changes to match.
        assertEquals(setOf("U-1002"), prefs.getStringSet("matchmaking_denied", null))
        assertEquals(listOf("uninteressant"), list.texts(R.id.textViewChatNewMessageIndicator))

        // after a restart the list reads what is stored: the last choice, each time
        fun restart() {
            // Pending apply writes are flushed first, then the shared-preferences cache is cleared
            // by reflection, so the next read comes from disk.
            QueuedWork.waitToFinish()
            ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
            matches.pause().resume()
        }
        restart()
        assertEquals(listOf("uninteressant"), list.texts(R.id.textViewChatNewMessageIndicator))
        decide(R.id.buttonMatchmakingAccept)
        restart()
        // After accepting again and restarting, the mark follows the last choice, not the first
        // one stored.
        assertEquals(listOf("interessant"), list.texts(R.id.textViewChatNewMessageIndicator))
    }

    @Test
    fun aProfileOpenedWithoutAUserOffersNoChoice() {
        signIn("anna")
        val profile = openDetail(MatchmakingFragment::class.java, "data" to "")
        // With empty data there is no user to decide on, and the accept button is hidden.
        assertEquals(View.GONE, profile.findViewById<Button>(R.id.buttonMatchmakingAccept).visibility)
    }
}
