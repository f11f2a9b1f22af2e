package framework.base.vbl

import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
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
        await { list.adapter != null }
        assertEquals(listOf("", "Lena Adam", "Mia Brandt", "Sara Conti"), list.texts(R.id.textViewTitle))
        assertEquals("(9)  WING_SPIKER", list.texts(R.id.textViewInfo)[2])
    }
}
