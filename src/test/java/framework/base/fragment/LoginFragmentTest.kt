/*
 * Drives LoginFragment through its form: submit fills the name and password fields and taps the
 * login button on a fresh DetailActivity. A successful login finishes the activity and leaves user
 * data in the default shared preferences. The next LoginFragment reads that data and offers
 * logging out. Failures show their message in a snackbar and keep the activity open.
 */
package framework.base.fragment

import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import framework.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    /**
     * Reads the same default preferences the app writes, so the stored login can be checked
     * directly.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun start() = startedApp()

    private fun submit(name: String, password: String) = openDetail(LoginFragment::class.java, "data" to "").also {
        it.findViewById<EditText>(R.id.editTextUsername).setText(name)
        it.findViewById<EditText>(R.id.editTextPassword).setText(password)
        it.findViewById<Button>(R.id.buttonLoginLogout).performClick()
    }

    @Test
    fun logsInTheHeldUserStoresThemAndLogsOut() {
        val activity = submit("anna@sample.example", "anna-pass")
        await { activity.isFinishing }
        // The login is typed as an email address, yet the stored username is anna, so the name is
        // not stored as typed.
        assertEquals("anna", prefs.getString("username", ""))
        assertEquals("u-1001", prefs.getString("user_id", ""))
        assertEquals("visitors", prefs.getString("user_group", ""))
        assertEquals(setOf("photography", "catering"), prefs.getStringSet("set_tags_offering", null))
        assertTrue(prefs.getBoolean("contact_allowed", false))

        // A second screen shows the log out label because the preferences now hold the user.
        val loggedIn = openDetail(LoginFragment::class.java, "data" to "")
        val button = loggedIn.findViewById<Button>(R.id.buttonLoginLogout)
        assertEquals(loggedIn.getString(R.string.log_out), button.text)
        button.performClick()
        // Logging out stores empty strings rather than removing the keys, since the null default
        // is not returned.
        assertEquals("", prefs.getString("username", null))
        assertEquals("", prefs.getString("user_id", null))
        assertTrue(loggedIn.isFinishing)
    }

    @Test
    fun missingNameAndWrongPasswordShowTheirErrors() {
        // An empty name is rejected with the check_username message.
        val empty = submit("", "anna-pass")
        await { snackbarText(empty) == empty.getString(R.string.check_username) }

        val wrong = submit("anna", "wrong")
        await { snackbarText(wrong) == wrong.getString(R.string.check_mail_password) }
        // After a wrong password the screen stays open and no username is stored.
        assertFalse(wrong.isFinishing)
        assertEquals("", prefs.getString("username", ""))
    }
}
