/*
 * Robolectric tests of UserListFragment, the user directory, and of UserListAdapter, which shows
 * users in rows under letter headers. The fragment tests sign in, open the fragment through
 * openDetail and read the row titles with texts, which returns headers and names in a single list
 * in display order. Favourites come from the user_favorites preference set and the realm from the
 * realm preference, and both are written before the fragment opens. The adapter test binds a
 * header into a view holder that held a user and checks that a click reports no selection.
 */
package framework.chat

import android.preference.PreferenceManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.fragment.await
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.startedApp
import framework.base.adapter.UserListAdapter
import framework.helper.Attributes
import android.widget.FrameLayout
import framework.base.fragment.texts
import framework.base.rest.Model
import framework.base.view.EditTextWithClear
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserListFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theDirectoryListsTheUsersInSectionsSearchesThemAndOpensAProfile() {
        signIn("anna")
        // as the action list's USERSLIST row opens it
        val activity = openDetail(UserListFragment::class.java, "data" to "", "theme" to "")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewUserList)
        // Rows arrive asynchronously, so the titles are read only once the adapter holds any item.
        await { list.adapter!!.itemCount > 0 }
        // Each letter header comes before the users whose last name starts with it, and each user
        // appears as last name, comma, first name.
        assertEquals(listOf("A", "Adler, Clara", "B", "Berg, Anna", "C", "Cole, Ben"), list.texts(R.id.textViewTableHeadline))

        val search = activity.findViewById<EditTextWithClear>(R.id.editTextSearch)
        search.setText("organiser")
        // The search matches more than the shown names: the word is in no title, yet one user
        // stays with their header, and the filter applies without waiting.
        assertEquals(listOf("B", "Berg, Anna"), list.texts(R.id.textViewTableHeadline))
        search.setText("cole")
        // After the search the header sits at position 0 and the user at 1, so the wait is for
        // that row to be laid out before it is clicked.
        await { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val profile = shadowOf(activity).nextStartedActivity
        // The click starts a new activity, and its intent carries the fragment class and the whole
        // user object as serializable extras.
        assertEquals(UserFragment::class.java, profile.getSerializableExtra("fragment"))
        assertEquals("u-1002", (profile.getSerializableExtra("user") as Model.User).userId)
    }

    @Test
    fun theFavouritesModeListsOnlyTheFavouritesOrSaysThereAreNone() {
        signIn("anna")
        // as the action list's UsersBuddies row opens it
        val none = openDetail(UserListFragment::class.java, "data" to "", "favorites" to true)
        // With no user_favorites set, the favourites mode shows this error text instead of rows.
        await { none.findViewById<TextView>(R.id.textViewLoadingError)?.text == context.getString(R.string.error_no_favorites) }

        // apply updates the in-memory preferences at once, so the next openDetail already sees one
        // favourite id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("user_favorites", setOf("u-1003")).apply()
        val buddies = openDetail(UserListFragment::class.java, "data" to "", "favorites" to true)
        val list = buddies.findViewById<RecyclerView>(R.id.recyclerViewUserList)
        await { list.adapter!!.itemCount > 0 }
        // The single favourite id gives one header and one row.
        assertEquals(listOf("A", "Adler, Clara"), list.texts(R.id.textViewTableHeadline))
    }

    @Test
    fun aLetterHeaderBoundIntoARecycledUserRowSelectsNoOne() {
        // No signIn is needed, because the adapter is built by hand with two users and never calls
        // the backend.
        startedApp()
        val selected = mutableListOf<Int>()
        val adapter = UserListAdapter(R.layout.item_table_complex, listOf(Model.User(firstname = "Clara", lastname = "Adler"),
            Model.User(lastname = "B")), Attributes()) { selected += it }
        val holder = adapter.createViewHolder(FrameLayout(context), 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        holder.itemView.performClick()
        assertEquals(emptyList<Int>(), selected)
    }

    @Test
    fun aUserWithoutALastNameIsListedUnderAnEmptyHeader() {
        signIn("anna")
        // a realm whose directory holds a user who gave no last name
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("realm", "sample-guests").apply()
        val list = openDetail(UserListFragment::class.java, "data" to "").findViewById<RecyclerView>(R.id.recyclerViewUserList)
        await { list.adapter!!.itemCount > 0 }
        // A user with no last name gets an empty header and a title that begins with the comma,
        // and sorts before the lettered sections.
        assertEquals(listOf("", ", Dana", "F", "Fuchs, Eva"), list.texts(R.id.textViewTableHeadline))
    }
}
