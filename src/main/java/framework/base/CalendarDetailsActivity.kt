/*
 * Shows one calendar entry received in the intent extra "data". Its start and end are formatted as
 * "dd-MM-yyyy HH:mm" strings and passed through a Units conversion. The converted strings then
 * feed both the header time range and the millisecond times for the add-to-calendar intent. Tab
 * labels are collected in mArrayFragments and handed, with the entry, to CalendarViewPageAdapter.
 * Theme colors come from ConfigChain maps, and the tab strip is themed and shown only when two or
 * more labels exist.
 */
package framework.base

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.tabs.TabLayout

import framework.base.constant.AppTheme
import framework.base.fragment.WebViewFragment
import framework.base.model.CalendarEntry
import framework.base.pageadapter.CalendarViewPageAdapter
import framework.helper.PseudoMarkDown
import framework.helper.Units
import framework.helper.toast

import kotlinx.android.synthetic.main.activity_calendar_details.*

import java.text.SimpleDateFormat
import java.util.Locale

class CalendarDetailsActivity : AppCompatActivity(), FragmentInteractionListener {
    private lateinit var mCalendarEntry: CalendarEntry
    /**
     * Tab labels in display order, filled in onCreate before the adapter is built; "INFO" and
     * "MAP" are each added at most once.
     */
    private val mArrayFragments = ArrayList<String>()

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    /**
     * Every fragment action is handled the same way: the action code is ignored and only the class
     * name is toasted.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        toast(this, javaClass.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_details)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        applyTheme()

        // DATA
        mCalendarEntry = intent.extras!!.get("data") as CalendarEntry

        // Title
        textViewTitle.text = mCalendarEntry.summary
        supportActionBar?.title = mCalendarEntry.summary
        // Both patterns use the default locale: "EEEE" gives the full weekday name such as Monday,
        // and "dd.MM." gives day and month such as 05.03.
        val mDateFormat = SimpleDateFormat("EEEE")
        val mDayOfMonthFormat = SimpleDateFormat("dd.MM.")
        val mTimeFormat = SimpleDateFormat("HH:mm")
        val mFullDayFormat = SimpleDateFormat("d")
        // Start and end use the same pattern, so one conversion routine can handle both and the
        // parse further down can read the results back.
        val mDateSDF = SimpleDateFormat("dd-MM-yyyy HH:mm")
        val mEndDateUTC = mDateSDF.format(mCalendarEntry.endDate) //Endedatum
        val mStartDateUTC = mDateSDF.format(mCalendarEntry.startDate) //Startdatum
        val startDate: String = mDateFormat.format(mCalendarEntry.startDate)
        val startDayOfMonth: String = mDayOfMonthFormat.format(mCalendarEntry.startDate)
        ConfigChain(this).load(ConfigChain.APPCONFIG)

        var eventTimeFrom = ""
        var eventTimeTO = ""
        var dStart = ""
        var dEnd = ""
        // Check if date Z UTC
        try {
            // The branch picks UTC or local conversion depending on whether the formatted start
            // ends in Z, compared case-insensitively.
            if (mStartDateUTC.endsWith("Z", true)) {
                dStart = Units.convertUTCtoLocalTime(mStartDateUTC)
                dEnd = Units.convertUTCtoLocalTime(mEndDateUTC)
            } else {
                dStart = Units.convertTime(mStartDateUTC)
                dEnd = Units.convertTime(mEndDateUTC)
            }
            // The last five characters are taken as the clock time, e.g. a string ending in
            // "18:30" gives "18:30"; any exception here is swallowed and leaves the defaults set
            // above.
            eventTimeFrom = dStart.substring(dStart.length - 5)
            eventTimeTO = dEnd.substring(dEnd.length - 5)
        } catch (e: Exception) {
        }

        // Date
        val textDate = if (eventTimeFrom == eventTimeTO) "$startDate,  $startDayOfMonth" else "$startDate,  $startDayOfMonth $eventTimeFrom-$eventTimeTO h"
        // Equal start and end times, which includes both staying at their defaults, show only
        // weekday and day; otherwise a range is appended, e.g. "Monday,  05.03. 18:30-20:00 h".
        textViewDate.text = textDate

        //VIEWPAGER TABS
        if (mCalendarEntry.xTicketUrl.isEmpty()) {
            // INFO is added once if the ticket URL, details URL or description is non-empty; the
            // nesting checks them in that order.
            if (mCalendarEntry.xDetailsUrl.isEmpty()) {
                if (mCalendarEntry.description.isNotEmpty()) {
                    mArrayFragments.add("INFO")
                }
            } else {
                mArrayFragments.add("INFO")
            }
        } else {
            mArrayFragments.add("INFO")
        }

        // A non-empty location both adds the MAP tab and shows the styled location text.
        if (mCalendarEntry.location.isNotEmpty()) {
            mArrayFragments.add("MAP")

            val headerLabelColor = ConfigChain(this).load(ConfigChain.APPTHEME).reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.HEADERLABELCOLOR)

            // The !! requires the content hub header label color to be present in the theme
            // config.
            PseudoMarkDown.styleTextView(mCalendarEntry.location, textViewLocation, headerLabelColor!!, this)
            textViewLocation.visibility = View.VISIBLE
        }

        // With no URL the button is hidden; otherwise it opens DetailActivity with the URL and the
        // WebViewFragment class as extras.
        if (mCalendarEntry.url.isNotEmpty()) buttonUrl.setOnClickListener {
            startActivity(Intent(this@CalendarDetailsActivity, DetailActivity::class.java).putExtra("data", mCalendarEntry.url).putExtra("fragment", WebViewFragment::class.java))
        } else buttonUrl.visibility = View.GONE

        // ADD in Calendar

        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        // The converted strings are parsed back with the device locale to get epoch milliseconds;
        // this runs during onCreate, not on click.
        val startDateObject = sdf.parse(dStart)
        val endDateObject = sdf.parse(dEnd)

        val timeInMillisStart: Long = startDateObject.time
        val timeInMillisEnd: Long = endDateObject.time

        // The ACTION_EDIT intent pre-fills a new event that the user confirms in a calendar app;
        // all-day is always false.
        buttonCalendar.setOnClickListener {
            val intent = Intent(Intent.ACTION_EDIT)
                    .setType("vnd.android.cursor.item/event")
                    .putExtra(CalendarContract.Events.TITLE, mCalendarEntry.summary)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timeInMillisStart)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, timeInMillisEnd)
                    .putExtra(CalendarContract.Events.ALL_DAY, false)
                    .putExtra(CalendarContract.Events.DESCRIPTION, mCalendarEntry.description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, mCalendarEntry.location)
            startActivity(intent)
        }
        // The adapter gets the same label list, so tab order follows the order the labels were
        // added: INFO first, then MAP.
        val viewPagerAdapter = CalendarViewPageAdapter(supportFragmentManager, mArrayFragments, mCalendarEntry)
        viewPager.adapter = viewPagerAdapter
        // With fewer than two labels the tab strip is neither themed nor made visible here.
        if (mArrayFragments.size > 1) {
            //CHECK 2OR MORE TABS
            val appTheme = ConfigChain(this).load(ConfigChain.APPTHEME)
            val headerBackgroundColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.FOREGROUNDCOLOR)!!
            val  borderColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BORDERCOLOR)!!

            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            // The segmented control's foreground color is used for both normal and selected text,
            // so the selected tab is told apart only by the border-colored indicator.
            tabLayout.setTabTextColors(headerBackgroundColor, headerBackgroundColor)
            tabLayout.setSelectedTabIndicatorColor(borderColor)
            tabLayout.setupWithViewPager(viewPager)
            tabLayout.visibility = View.VISIBLE
        }
    }

    // applies the primary theme color to toolbar, navigation bar and status bar
    private fun applyTheme() {
        val appTheme = ConfigChain(this).load(ConfigChain.APPTHEME)
        val primaryColor = appTheme.getMap(AppTheme.THEMEDEFAULTS).getColor(AppTheme.PRIMARYCOLOR)

        //toolbar
        setBackgroundColor(toolbar, primaryColor)

        //navigationbar
        setNavigationBarBackgroundColor(window, primaryColor)

        //statusbar
        setStatusBarBackgroundColor(window, primaryColor)
    }
}
