package framework.base.util

import framework.base.model.CalendarEntry
import framework.helper.DateHelper
import java.io.BufferedReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads an iCalendar feed (RFC 5545) into CalendarEntry items, one for each VEVENT: start and end
 * (DTEND, else DURATION, else the start; a whole day for DATE values), summary, description,
 * location, url, rrule, created and the links X-DETAILS-URL and X-TICKET-URL.
 */
class CalendarIcsConverter(private val reader: BufferedReader) {

    /**
     * The events sorted by start. With sectionHeaders each month's events follow a header entry
     * whose sectionHeaderText names the month, e.g. "Juni 2027".
     */
    fun parseFromString(sectionHeaders: Boolean): List<CalendarEntry> {
        val events = ArrayList<CalendarEntry>()
        var event: CalendarEntry? = null
        var duration = 0L
        var nested = 0 // depth of components inside the VEVENT (VALARM), whose properties are not the event's
        for (line in unfold()) {
            // Quoted colons are skipped: in X;P="a:b":v the value is "v".
            val colon = separator(line, ':')
            // A line without a colon outside quotes is ignored.
            if (colon < 0) continue
            // Splits at ';' only where an even number of quotes follows, i.e. outside quoted
            // parameter values.
            val head = line.substring(0, colon).split(Regex(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
            val name = head[0].uppercase()
            // Parameter names are upper-cased and surrounding quotes are stripped; a repeated
            // parameter keeps its last value.
            val params = head.drop(1).associate { it.substringBefore("=").uppercase() to it.substringAfter("=").trim('"') }
            // Everything after the first separator, so a URL value keeps its own colons.
            val value = line.substring(colon + 1)
            // A local copy that the compiler can smart-cast in the branches below.
            val current = event
            when {
                // A new VEVENT resets everything; an earlier one left without END:VEVENT is
                // dropped.
                name == "BEGIN" && value.equals("VEVENT", true) -> { event = CalendarEntry(); duration = 0L; nested = 0 }
                // Properties outside a VEVENT, such as VTIMEZONE's, are ignored.
                current == null -> {}
                name == "BEGIN" -> nested++
                name == "END" && nested > 0 -> nested--
                name == "END" && value.equals("VEVENT", true) -> {
                    val start = current.startDate
                    // An event without a readable DTSTART is dropped.
                    if (start != null) {
                        // DTEND wins, then a non-zero DURATION, then one day for a DATE start,
                        // else the start itself. PT1H30M ends 5,400,000 ms after the start.
                        if (current.endDate == null) current.endDate = Date(start.time + if (duration != 0L) duration else if (current.wholeDay) DAY else 0L)
                        events.add(current)
                    }
                    event = null
                }
                nested > 0 -> {}
                name == "DTSTART" -> {
                    current.start = value
                    current.startDate = date(value, params)
                    current.wholeDay = isDate(value, params)
                }
                name == "DTEND" -> { current.end = value; current.endDate = date(value, params) }
                // Used only when the event has no DTEND; "P0D" acts as if no DURATION were given.
                name == "DURATION" -> duration = duration(value)
                name == "CREATED" -> current.created = date(value, params)
                name == "SUMMARY" -> current.summary = text(value)
                name == "DESCRIPTION" -> current.description = text(value)
                name == "LOCATION" -> current.location = text(value)
                name == "URL" -> current.url = value
                name == "RRULE" -> current.rrule = value
                name == "X-DETAILS-URL" -> current.xDetailsUrl = text(value)
                name == "X-TICKET-URL" -> current.xTicketUrl = text(value)
            }
        }
        // The month headers below rely on events being in start order.
        events.sort()
        if (!sectionHeaders) return events

        val withHeaders = ArrayList<CalendarEntry>()
        // Month names follow the device's language and the device's time zone.
        val monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        var previous: CalendarEntry? = null
        for (entry in events) {
            if (!DateHelper.isSameMonth(entry, previous)) {
                // The header's start and end are the event's start, so it stays with its month.
                withHeaders.add(CalendarEntry().apply {
                    startDate = entry.startDate
                    endDate = entry.startDate
                    sectionHeaderText = monthFormat.format(entry.startDate)
                })
            }
            withHeaders.add(entry)
            previous = entry
        }
        return withHeaders
    }

    /** The content lines: a line starting with a space or tab continues the one before. */
    private fun unfold(): List<String> {
        val lines = ArrayList<String>()
        // Drops only the one leading space or tab of a folded line; blank lines are skipped.
        reader.lineSequence().forEach { line ->
            if ((line.startsWith(" ") || line.startsWith("\t")) && lines.isNotEmpty()) lines[lines.size - 1] += line.substring(1)
            else if (line.isNotBlank()) lines.add(line)
        }
        return lines
    }

    /** Index of the first c outside double quotes (parameter values may hold ':' and ';'), or -1. */
    private fun separator(line: String, c: Char): Int {
        var quoted = false
        line.forEachIndexed { i, ch ->
            if (ch == '"') quoted = !quoted
            else if (ch == c && !quoted) return i
        }
        return -1
    }

    /**
     * Any 8-character value, in the form yyyyMMdd, counts as a DATE even without VALUE=DATE.
     */
    private fun isDate(value: String, params: Map<String, String>) = params["VALUE"].equals("DATE", true) || value.length == 8

    /** A DATE or DATE-TIME value: UTC with a trailing Z, in its TZID, else in the device's zone; null when unreadable. */
    private fun date(value: String, params: Map<String, String>): Date? {
        // Locale.US keeps parsing to ASCII digits whatever the device locale.
        val format = SimpleDateFormat(if (isDate(value, params)) "yyyyMMdd" else "yyyyMMdd'T'HHmmss", Locale.US)
        format.timeZone = when {
            value.endsWith("Z", true) -> TimeZone.getTimeZone("UTC")
            // TimeZone.getTimeZone returns GMT for an unknown TZID.
            params["TZID"] != null -> TimeZone.getTimeZone(params["TZID"])
            else -> TimeZone.getDefault()
        }
        return try {
            // The Z is removed because the pattern has none; unparseable input yields null.
            format.parse(value.trimEnd('Z', 'z'))
        } catch (e: Exception) {
            null
        }
    }

    /** A DURATION such as "PT1H30M", "P2D" or "-P1W" in milliseconds; 0 when unreadable. */
    private fun duration(value: String): Long {
        // A value that does not match returns 0. "P" alone matches with every part empty and also
        // gives 0.
        val match = Regex("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?").matchEntire(value.trim()) ?: return 0L
        val (sign, weeks, days, hours, minutes, seconds) = match.destructured
        val n = { s: String -> s.toLongOrNull() ?: 0L }
        // P2D: (0 * 7 + 2) * 24 h = 2880 min = 172,800,000 ms; "-P1W" gives -604,800,000.
        val ms = (((n(weeks) * 7 + n(days)) * 24 + n(hours)) * 60 + n(minutes)) * 60_000 + n(seconds) * 1000
        return if (sign == "-") -ms else ms
    }

    /** A TEXT value with its escapes (\n, \, \; \\) undone. */
    private fun text(value: String) = Regex("\\\\([nN,;\\\\])").replace(value) {
        // "\n" and "\N" become a newline; "\,", "\;" and "\\" lose their backslash.
        if (it.groupValues[1].equals("n", true)) "\n" else it.groupValues[1]
    }

    companion object {
        /**
         * 86,400,000 ms; added for an all-day event without an end.
         */
        private const val DAY = 24 * 60 * 60 * 1000L
    }
}
