/*
 * Checks that a tag Anna offers through TagFragment puts her into Clara's matchmaking list, and
 * that deleting the tag takes her out again. matchesOfClara signs Clara in before asking the
 * server, so the stored user changes with every check. That is why Anna is signed in again before
 * each use of the tag screen.
 */
package framework.base.tag

import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.texts
import framework.base.fragment.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TagFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Signing in first sets the key and user_id that the request reads; returns the ids of the
     * matching users.
     */
    private fun matchesOfClara(): List<String> {
        signIn("clara")
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // the call MatchmakingListFragment makes
        return ApiService.create(Constant.BASE_API_V2).getMatchmakingList(Authorization(context).key!!, "sample",
            prefs.getString("user_id", "")).blockingFirst().map { it.userId }
    }

    @Test
    fun anOfferedTagShowsInMatchmakingOfAUserSeekingItUntilDeleted() {
        assertEquals(emptyList<String>(), matchesOfClara())

        signIn("anna")
        // as the own profile's offering button opens it
        val tags = openDetail(TagFragment::class.java, "data" to "", "type" to TagFragment.OFFERING, "title" to "")
        val own = tags.findViewById<RecyclerView>(R.id.recyclerViewTags)
        await { tags.findViewById<RecyclerView>(R.id.recyclerViewTagsSuggestion).adapter!!.itemCount > 0 }
        tags.findViewById<EditText>(R.id.editTextTag).setText("shuttle")
        tags.findViewById<Button>(R.id.buttonAdd).performClick()
        // A chip shows the tag, two spaces and a cross.
        await { own.texts(R.id.textViewTag).contains("shuttle  ✕") }
        val offered = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("set_tags_offering", null)!!
        assertEquals(setOf("shuttle"), offered)
        // After the tag is added, the only match is u-1001.
        assertEquals(listOf("u-1001"), matchesOfClara())

        signIn("anna")
        val again = openDetail(TagFragment::class.java, "data" to "", "type" to TagFragment.OFFERING, "title" to "")
        val list = again.findViewById<RecyclerView>(R.id.recyclerViewTags)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder is created and bound by hand so the test can click the first chip no matter
        // how the list is laid out; the click removes that tag.
        val chip = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        chip.itemView.performClick()
        await { list.adapter!!.itemCount == 0 }
        // Deleting updates the stored offering set as well as the server; the next line checks the
        // server.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("set_tags_offering", null)!!.contains("shuttle"))
        assertEquals(emptyList<String>(), matchesOfClara())
    }
}
