/*
 * Runs one vote through VotingFragment against the sample backend and checks three things: the
 * server's count, the lock on a device that has voted, and the result view of an ended poll. The
 * test reads the first poll's counts with votes before and after voting, so it can show that
 * exactly one choice gained exactly one vote. The realm preference is switched to the archive
 * realm only after the live poll is done, so the last opening reads a different poll.
 */
package framework.base.fragment

import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VotingFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns the vote counts of the first poll's choices in choice order, fetched with the stored
     * key; the !! throws if no key is stored yet.
     */
    private fun votes(realm: String) = ApiService.create(Constant.BASE_API_V2)
        .getVoting(Authorization(context).key!!, realm, "de-DE").blockingFirst()[0].choices.map { it.votesCount }

    /**
     * Clicks the right-hand button of whichever dialog opened last, so the same call confirms the
     * vote and submits the form.
     */
    private fun tapRight() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonRight).performClick()

    @Test
    fun aVoteWithItsFormIsCountedOnceAndTheEndedPollShowsItsWinner() {
        startedApp()
        val before = votes("sample")
        // as the VotingsList tile opens it
        val activity = openDetail(VotingFragment::class.java, "data" to "", "title" to "")
        val choices = activity.findViewById<RecyclerView>(R.id.recyclerViewVoting)
        // Choice rows are bound later than the activity opens, so the holder at position 0 can
        // still be null here.
        await { choices.findViewHolderForAdapterPosition(0) != null }
        choices.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RadioButton>(R.id.radioButton).performClick()
        activity.findViewById<Button>(R.id.buttonSendVoting).performClick()
        tapRight()
        // the poll's display style asks for the form; an invalid address keeps it open
        val form = ShadowDialog.getLatestDialog()
        form.findViewById<EditText>(R.id.editTextFirst).setText("Anna")
        form.findViewById<EditText>(R.id.editTextSecond).setText("Berg")
        form.findViewById<EditText>(R.id.editTextThird).setText("anna@")
        tapRight()
        assertEquals("Bitte Email-Adresse überprüfen.", ShadowToast.getTextOfLatestToast())
        assertTrue(form.isShowing)
        form.findViewById<EditText>(R.id.editTextThird).setText("anna@sample.example")
        tapRight()
        val info = activity.findViewById<TextView>(R.id.textViewVotingInfo)
        await { info.text.startsWith("Du hast bereits") }
        // Only the first choice grows: counts of 4, 7, 2 before the vote must read 5, 7, 2 after
        // it. The counts are strings, so the first one is parsed, raised by one and turned back.
        assertEquals(listOf((before[0].toInt() + 1).toString(), before[1], before[2]), votes("sample"))

        // voted on this device: the poll is not offered again
        val again = openDetail(VotingFragment::class.java, "data" to "", "title" to "")
        await { again.findViewById<TextView>(R.id.textViewVotingInfo).text.startsWith("Du hast bereits") }

        // an ended poll past its result date shows the choice with the most votes
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("realm", "sample-archive").apply()
        val ended = openDetail(VotingFragment::class.java, "data" to "", "title" to "")
        await { ended.findViewById<LinearLayout>(R.id.linearLayoutVotingResult).visibility == View.VISIBLE }
        ended.findViewById<ImageView>(R.id.imageViewVoting).performClick()
        // Tapping the result image hands its address on in the next activity's data extra, and the
        // archive poll's winner is the choice whose image is choice-b.png.
        assertTrue(shadowOf(ended).nextStartedActivity.getStringExtra("data")!!.contains("choice-b.png"))
    }
}
