/*
 * Follows a reminder from the article screen through its scheduled alarm and posted notification,
 * its re-arming after a boot broadcast, and the reminder list that reopens and deletes it, then
 * checks the article's markup styling and link handling. Screens are built through openDetail
 * after startedApp. article polls the TabFragment's child fragments until a TextFragmentDeprecated
 * shows text. Reminders are read back from the reminder preference as JSON with Gson. Alarms and
 * notifications are inspected through Robolectric's shadows.
 */
package framework.base.fragment

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.base.DetailActivity
import framework.base.R
import framework.base.model.ReminderData
import framework.base.rest.Model
import framework.helper.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat

/** The article (J4) adds a reminder, its alarm posts the notification, the reminder list (J20) opens and deletes it. */
@RunWith(RobolectricTestRunner::class)
class ArticleReminderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms = shadowOf(alarmManager)
    /**
     * The placeholders are left unresolved; the test expects article_url to be stored as this
     * exact string.
     */
    private val articleUrl = "{DownloadBase}{realm}/content/article.json"

    private fun article(activity: DetailActivity): TextFragmentDeprecated {
        lateinit var page: TextFragmentDeprecated
        await {
            val pages = (activity.supportFragmentManager.fragments[0] as TabFragment).childFragmentManager.fragments
            // The let assigns page only when a text fragment exists, so requireView runs only
            // after that; the wait ends once the page's text is non-empty.
            pages.filterIsInstance<TextFragmentDeprecated>().firstOrNull()?.let { page = it } != null && page.requireView().findViewById<TextView>(R.id.textViewText).text.isNotEmpty()
        }
        return page
    }

    private fun bottomButton(page: TextFragmentDeprecated) = page.requireView().findViewById<Button>(R.id.buttonBottom)

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonRight).performClick()

    private fun reminders() = Gson().fromJson(prefs.getString("reminder", ""), ReminderData.ReminderList::class.java).items

    private fun reminderList(): DetailActivity {
        val activity = openDetail(ReminderFragment::class.java, "data" to "", "title" to "Erinnerungen")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewReminder)
        // Measuring and laying the list out at 480 by 800 gives it child views, so getChildAt(0)
        // has a row to click.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        return activity
    }

    @Test
    fun aReminderAddedInTheArticleIsNotifiedListedOpenedAndDeleted() {
        startedApp()
        // as the action list's row "Frühjahrskonzert" opens it
        val page = article(openDetail(TabFragment::class.java, "data" to "", "payload" to "article", "url" to articleUrl))
        val text = page.requireView().findViewById<TextView>(R.id.textViewText).text.toString()
        // Passing the text as the message prints the whole article on failure; no ** marks may be
        // left in it.
        assertTrue(text, text.contains("Das Sample-Orchester spielt") && !text.contains("**"))

        assertEquals(context.getString(R.string.reminder_add), bottomButton(page).text)
        bottomButton(page).performClick()
        confirm()
        assertEquals(context.getString(R.string.reminder_remove), bottomButton(page).text)
        val reminder = reminders().single()
        // The stored reminder keeps the article's id, its title and the payload key that is used
        // to reopen it.
        assertEquals(listOf("konzert-2027-02", "Frühjahrskonzert", "article"), listOf(reminder.id, reminder.title, reminder.keyToOpen))
        assertEquals(articleUrl, prefs.getString("article_url", ""))

        // the alarm fires 15 minutes (the config's TimespanForReminder) before the event and posts the notification
        val event = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2027-02-06T18:00:00").time
        val alarm = alarms.peekNextScheduledAlarm()!!
        // 15 minutes is 15 * 60 * 1000 = 900000 ms, subtracted from the parsed event time.
        assertEquals(event - 15 * 60 * 1000, alarm.triggerAtTime)
        // Sending the alarm's PendingIntent and then idling the main looper runs the receiver that
        // posts the notification.
        alarm.operation!!.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val posted = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(context.getString(R.string.reminder_notification, "15"), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Frühjahrskonzert", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // after a reboot the future reminder is armed again, a past one is not
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation) }
        prefs.edit().putString("reminder", Gson().toJson(ReminderData.ReminderList((reminders() +
            ReminderData.ReminderEntry("alt", "2020-01-05T14:30:00", 1578234600000, "Vergangen", "article", 2)).toMutableList()))).commit()
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // After the boot, the expected alarm time is the event time itself.
        assertEquals(listOf(event), alarms.scheduledAlarms.map { it.triggerAtTime })
        // Restores the single reminder, so the list shows one row for the next step.
        prefs.edit().putString("reminder", Gson().toJson(ReminderData.ReminderList(mutableListOf(reminder)))).commit()

        // the reminder list opens the article; removing the last reminder there empties the list
        val list = reminderList()
        list.findViewById<RecyclerView>(R.id.recyclerViewReminder).getChildAt(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        val again = article(Robolectric.buildActivity(DetailActivity::class.java, opened).setup().get())
        bottomButton(again).performClick()
        confirm()
        assertEquals(0, reminders().size)
        // A fresh reminder list is built so the empty-state text is read after the deletion.
        assertEquals(View.VISIBLE, reminderList().findViewById<View>(R.id.textViewNoReminder).visibility)
    }

    @Test
    fun theArticlesMarksAreStyledAndItsLinkOpensInTheApp() {
        startedApp()
        // The dollar sign checks that $ survives markup parsing, both inside the URL and in the
        // text.
        val url = "https://downloads.backend.example/sample/events/konzert.html?preis=5$"
        // as the start's preload stores it
        prefs.edit().putString("article_content", Gson().toJson(Model.RemoteContent("article", listOf(Model.RemoteContentItem(
            label = "Preise", contentType = "TEXTWITHHEADERIMAGE",
            content = "#Preise in $#\nKarten **ab 5 $**, __3 $ ermäßigt__ an der [Kasse \\ Abendkasse]($url)"))))).commit()
        val activity = openDetail(TabFragment::class.java, "data" to "", "payload" to "article", "url" to articleUrl)
        val view = article(activity).requireView().findViewById<TextView>(R.id.textViewText)
        val text = view.text as Spanned
        assertFalse(text.toString(), text.contains("#"))
        assertTrue(text.toString(), text.contains("Karten ab 5 $, 3 $ ermäßigt an der Kasse \\ Abendkasse"))
        // The single RelativeSizeSpan, from the heading, must end before the body text starts.
        assertTrue(text.getSpanEnd(text.getSpans(0, text.length, RelativeSizeSpan::class.java).single()) <= text.indexOf("Karten"))

        // Clicking the link span starts a screen carrying WebViewFragment with the full URL as its
        // data.
        text.getSpans(0, text.length, URLSpan::class.java).single().onClick(view)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(WebViewFragment::class.java, url), listOf(web.getSerializableExtra("fragment"), web.getStringExtra("data")))
    }

    @Test
    fun theAlarmWithoutATimePostsNothing() {
        // The intent carries a title and a message but no time, and the receiver is expected to
        // post nothing.
        AlarmReceiver().onReceive(context, Intent(context, AlarmReceiver::class.java).putExtra("title", "t").putExtra("message", "m"))
        assertEquals(0, shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).size())
    }
}
