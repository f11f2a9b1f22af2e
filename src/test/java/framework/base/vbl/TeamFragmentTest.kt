package framework.base.vbl

import android.os.Parcel
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.startedApp
import framework.base.fragment.texts
import framework.base.fragment.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamFragmentTest {

    @Test
    fun theRosterListsTheTeamsPlayers() {
        signIn(null)
        // as the action list's teamviewer row opens it
        val team = openDetail(TeamFragment::class.java, "data" to "sample-team", "payload" to "")
        val list = team.findViewById<RecyclerView>(R.id.recyclerViewTeam)
        // The adapter is set only once the roster has loaded.
        await { list.adapter != null }
        assertEquals(listOf("", "Lena Adam", "Mia Brandt", "Sara Conti"), list.texts(R.id.textViewTitle))
        // Row 2 is Mia Brandt: her number in parentheses, two spaces, then her position.
        assertEquals("(9)  WING_SPIKER", list.texts(R.id.textViewInfo)[2])
    }

    @Test
    fun thePlayerShowsItsInfoRowsOnceAndItsScreenStateParcels() {
        startedApp()
        // as the roster's tap opens it, with a player whose roster entry brings one info row
        val player = VblModel.Player("p-2", "Mia Brandt", "9", bodySize = "183", playerInfoList = mutableListOf(VblModel.PlayerInfo("Verein", "Sample Volleys")))
        val fragments = openDetail(PlayerFragment::class.java, "data" to player, "logo" to "").supportFragmentManager
        val shown = fragments.fragments.single()
        // the user leaves and comes back: the view is made again from the same arguments
        fragments.beginTransaction().detach(shown).commitNow()
        fragments.beginTransaction().attach(shown).commitNow()
        // Still six rows after the second view is made, so rows are not added again; the arguments
        // must also parcel without throwing.
        assertEquals(6, shown.requireView().findViewById<LinearLayout>(R.id.linearLayoutPlayerInfoHolder).childCount)
        // as Android parcels the arguments in the saved state when the user leaves the app
        Parcel.obtain().writeBundle(shown.requireArguments())
    }
}
