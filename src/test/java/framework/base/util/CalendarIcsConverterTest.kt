/*
 * Feeds hand-built iCalendar text to CalendarIcsConverter and checks the entries it returns. The
 * checks cover order, month headers, times, fallback ends, whole days, folding, escapes and alarm
 * text. Locale and time zone are set to Germany and Berlin before each test and put back
 * afterwards, because header text and local dates depend on them. parse wraps event bodies in a
 * calendar with CRLF line ends, and ms gives expected instants in UTC.
 */
package framework.base.util

import framework.base.model.CalendarEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.BufferedReader
import java.io.StringReader
import java.util.Locale
import java.util.TimeZone

class CalendarIcsConverterTest {

    private val locale = Locale.getDefault()
    private val zone = TimeZone.getDefault()

    @Before
    fun german() {
        Locale.setDefault(Locale.GERMANY)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
    }

    @After
    fun restore() {
        Locale.setDefault(locale)
        TimeZone.setDefault(zone)
    }

    private fun parse(vararg events: String, headers: Boolean = true): List<CalendarEntry> {
        // Bodies are split on any line break and joined with CRLF, so a line beginning with a
        // space stays a folded continuation for the parser to undo.
        val ics = (listOf("BEGIN:VCALENDAR", "VERSION:2.0") + events.flatMap { ("BEGIN:VEVENT\n$it\nEND:VEVENT").lines() } +
                "END:VCALENDAR").joinToString("\r\n")
        return CalendarIcsConverter(BufferedReader(StringReader(ics))).parseFromString(headers)
    }

    /**
     * Reads the timestamp as UTC and returns epoch milliseconds; the format's own zone keeps the
     * Berlin default out.
     */
    private fun ms(utc: String) = java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(utc).time

    @Test
    fun twoEventsOnTwoDaysComeSortedUnderTheirMonthsHeaders() {
        val entries = parse(
            "DTSTART:20270206T180000Z\nDTEND:20270206T203000Z\nSUMMARY:Konzert\nLOCATION:Stadthalle\\, Marktplatz 1",
            "DTSTART;TZID=Europe/Berlin:20270115T180000\nDTEND;TZID=Europe/Berlin:20270115T210000\nSUMMARY:Fest\nX-TICKET-URL:https://tickets.example/fest"
        )
        // Headers and events alternate. January comes first although Fest was passed second, so
        // entries are sorted by start.
        assertEquals(listOf("Januar 2027", "", "Februar 2027", ""), entries.map { it.sectionHeaderText })
        val (fest, konzert) = entries[1] to entries[3]
        assertEquals("Fest", fest.summary)
        // 18:00 in Berlin in January is 17:00 UTC.
        assertEquals(ms("20270115T170000"), fest.startDate!!.time)
        assertEquals(ms("20270115T200000"), fest.endDate!!.time)
        assertEquals("https://tickets.example/fest", fest.xTicketUrl)
        assertEquals("Stadthalle, Marktplatz 1", konzert.location)
        assertEquals(ms("20270206T203000"), konzert.endDate!!.time)
        // without headers only the events
        assertEquals(listOf("Fest", "Konzert"), parse(
            "DTSTART:20270206T180000Z\nSUMMARY:Konzert", "DTSTART:20270115T170000Z\nSUMMARY:Fest", headers = false).map { it.summary })
    }

    @Test
    fun missingEndFollowsDurationOrTheStartAndAWholeDayLastsOneDay() {
        val entries = parse(
            "DTSTART:20270210T180000Z\nDURATION:PT1H30M\nSUMMARY:Treffen",
            "DTSTART:20270217T160000Z\nSUMMARY:Sprechstunde",
            "DTSTART;VALUE=DATE:20270223\nSUMMARY:Flohmarkt",
            "SUMMARY:ohne Beginn",
            headers = false
        )
        // The event without DTSTART is dropped.
        assertEquals(listOf("Treffen", "Sprechstunde", "Flohmarkt"), entries.map { it.summary })
        assertEquals(ms("20270210T193000"), entries[0].endDate!!.time)
        assertEquals(entries[1].startDate, entries[1].endDate)
        assertTrue(entries[2].wholeDay)
        assertFalse(entries[0].wholeDay)
        // A date value starts at midnight in Berlin: 23 February 00:00 local is 22 February 23:00
        // UTC, and the whole day lasts 24 hours.
        assertEquals(ms("20270222T230000"), entries[2].startDate!!.time)
        assertEquals(24 * 3600 * 1000L, entries[2].endDate!!.time - entries[2].startDate!!.time)
    }

    @Test
    fun foldedEscapedTextIsJoinedAndAnAlarmsTextStaysOut() {
        val entry = parse(
            "DTSTART:20270206T180000Z\nSUMMARY:Konzert\nDESCRIPTION:Einlass ab 18:30 Uhr\\; Karten\\nan der Abend\r\n kasse\n" +
                "BEGIN:VALARM\nTRIGGER:-PT30M\nDESCRIPTION:Erinnerung\nEND:VALARM\nURL;VALUE=URI:https://example.org/a",
            headers = false
        ).single()
        // The escaped semicolon and newline are unescaped, and the fold joins Abend and kasse
        // without its leading space. The alarm's DESCRIPTION does not replace the event's.
        assertEquals("Einlass ab 18:30 Uhr; Karten\nan der Abendkasse", entry.description)
        assertEquals("https://example.org/a", entry.url)
    }
}
