/*
 * Displays calendar entries in a RecyclerView, where an entry with non-empty section header text
 * acts as a section heading and every other entry as a dated event. It also supplies the
 * sticky-header callbacks that HeaderItemDecoration uses. The decoration asks
 * getHeaderPositionForItem for the heading above a position, then uses getHeaderLayout and
 * bindHeaderData to draw it, and isHeader is the one test both paths share. Every row uses the
 * same item layout; the ViewHolder hides the event views for headings, and tapping any row passes
 * its entry to the listener.
 */
package framework.base.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.CalendarEntry
import framework.helper.HeaderItemDecoration
import framework.helper.Units

import java.text.SimpleDateFormat

class CalendarAdapter(private val items: List<CalendarEntry>, private val listener: (CalendarEntry) -> Unit) :
    RecyclerView.Adapter<CalendarAdapter.ViewHolder>(), HeaderItemDecoration.StickyHeaderInterface {
    /**
     * Walks backward from the given position until isHeader matches and returns that index. With
     * headings at 0 and 4, position 6 checks 6, 5 and 4, then returns 4; if no heading is found
     * down to 0, the result stays 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var itemPos = itemPosition
        var headerPosition = 0
        do {
            if (this.isHeader(itemPos)) {
                headerPosition = itemPos
                break
            }
            itemPos -= 1
        } while (itemPos >= 0)
        return headerPosition
    }

    override fun bindHeaderData(header: View, headerPosition: Int) {
        val headlineTextView: TextView = header.findViewById(R.id.textViewCalendarSub)
        // The header view comes from getHeaderLayout's item_calendar_title, which must contain
        // textViewCalendarSub.
        headlineTextView.text = items[headerPosition].sectionHeaderText
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return items[itemPosition].sectionHeaderText.isNotEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar, parent, false)
        return ViewHolder(itemView, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.item_calendar_title
    }

    class ViewHolder(itemView: View, private val listener: (CalendarEntry) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n", "SimpleDateFormat")
        fun bindItems(item: CalendarEntry) {
            // The listener is reattached on every bind, so a recycled holder reports its current
            // entry, headings included.
            itemView.setOnClickListener { listener(item) }

            // A recycled view may have been hidden by an earlier heading bind, so all four views
            // are made visible before this row's case hides what it does not need.
            itemView.findViewById<TextView>(R.id.textViewCalendarSub).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewCalendarIndicator).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textViewCalendarHeadline).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.VISIBLE

            if (item.sectionHeaderText.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.textViewCalendarSub).text = item.sectionHeaderText
                itemView.findViewById<TextView>(R.id.textViewCalendarIndicator).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.textViewCalendarHeadline).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.GONE
            } else {
                // The open indicator shows only when at least one of these five detail fields is
                // non-empty.
                if (item.description.isEmpty() && item.location.isEmpty() && item.url.isEmpty() && item.xDetailsUrl.isEmpty() && item.xTicketUrl.isEmpty()) {
                    itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.imageViewOpenIndicator).visibility = View.VISIBLE
                }

                try {
                    val sdfDay = SimpleDateFormat("EEEE")
                    val sdfDayMonth = SimpleDateFormat("dd.MM.")
                    val sdfTime = SimpleDateFormat("HH:mm")
                    val sdfTimeIndicator = SimpleDateFormat("d")
                    val sdfAll = SimpleDateFormat("dd-MM-yyyy HH:mm")
                    // The formatters use the default locale and time zone; sdfAll produces
                    // "dd-MM-yyyy HH:mm" text, which is what the Units helpers receive.
                    val endTimeFormatted = sdfAll.format(item.endDate)

                    val timeFormatted = sdfAll.format(item.startDate)
                    val dayFormatted = sdfDay.format(item.startDate)
                    val dayMonthFormatted = sdfDayMonth.format(item.startDate)

                    var startTimeString = ""
                    var endTimeString = ""
                    try {
                        val convertedToLocal: String
                        val endTimeStringComplete: String
                        if (timeFormatted.endsWith("Z", true)) {
                            convertedToLocal = Units.convertUTCtoLocalTime(timeFormatted)
                            endTimeStringComplete = Units.convertUTCtoLocalTime(endTimeFormatted)
                        } else {
                            convertedToLocal = Units.convertTime(timeFormatted)
                            endTimeStringComplete = Units.convertTime(endTimeFormatted);
                        }

                        // the last five characters hold the time (HH:mm)
                        startTimeString = convertedToLocal.substring(convertedToLocal.length - 5)
                        // A failure on the end time alone still keeps the start time.
                        try {
                            endTimeString = endTimeStringComplete.substring(endTimeStringComplete.length - 5)
                        } catch (e: Exception) {
                            // end time stays empty
                        }
                    } catch (e: Exception) {
                        // start and end time stay empty
                    }

                    // If start and end strings are equal, for example both empty after a failed
                    // conversion, only the weekday and date are shown; otherwise a range such as
                    // 09:00-11:30 h is appended.
                    var headline = "$dayFormatted,  $dayMonthFormatted"
                    if (startTimeString != endTimeString) {
                        headline = "$dayFormatted,  $dayMonthFormatted $startTimeString-$endTimeString h"
                    }
                    itemView.findViewById<TextView>(R.id.textViewCalendarHeadline).text = headline
                    // Shows the day of month without padding, for example 7 rather than 07.
                    itemView.findViewById<TextView>(R.id.textViewCalendarIndicator).text = sdfTimeIndicator.format(item.startDate)
                } catch (e: Exception) {
                    // On failure, the headline and indicator keep whatever text the recycled view
                    // last held.
                    e.printStackTrace()
                }
                // The summary is set outside the try, so it appears even when date formatting
                // fails.
                itemView.findViewById<TextView>(R.id.textViewCalendarSub).text = item.summary
            }
        }
    }
}
