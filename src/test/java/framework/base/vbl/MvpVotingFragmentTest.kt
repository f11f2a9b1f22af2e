/*
 * Checks MvpVotingFragment's send button against stored vote flags, one per gender, and what
 * happens when the team server cannot be reached.
 */
package framework.base.vbl

import android.preference.PreferenceManager
import android.widget.Button
import framework.base.R
import framework.base.fragment.await
import framework.base.fragment.openDetail
import framework.base.fragment.startedApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MvpVotingFragmentTest {

    @Test
    fun aStoredVoteLocksTheScreenOfItsGenderOnly() {
        startedApp()
        // as setMvp stores a successful vote for the men
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean(ConstantVbl.MALE_VOTED_2018, true).apply()
        val male = openDetail(MvpVotingFragment::class.java, "data" to ConstantVbl.MALE).findViewById<Button>(R.id.buttonSendMvp)
        val female = openDetail(MvpVotingFragment::class.java, "data" to ConstantVbl.FEMALE).findViewById<Button>(R.id.buttonSendMvp)
        // A locked screen shows a disabled button with the already-voted label.
        assertEquals(listOf(false, "bereits gewählt"), listOf(male.isEnabled, male.text.toString()))
        assertEquals(listOf(true, "Abstimmen"), listOf(female.isEnabled, female.text.toString()))
    }

    @Test
    fun unreachableTeamsEndInAnErrorInsteadOfEndlessRetries() {
        startedApp()
        // the team server (ConstantVbl.URL) is not served here
        openDetail(MvpVotingFragment::class.java, "data" to ConstantVbl.MALE)
        // The test passes once any toast shows, which means loading ended in an error message
        // instead of going on.
        await { ShadowToast.getLatestToast() != null }
    }
}
