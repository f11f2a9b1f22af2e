/*
 * Converts date strings to Date values and back, and compares dates by calendar day or by month.
 * No state is shared between calls, because each method builds its own SimpleDateFormat or
 * Calendar. Parsing reads the input as UTC, while formatDateFromString writes its result in the
 * device's default time zone.
 */
package framework.helper

import framework.base.model.CalendarEntry

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateHelper {

    /// liefert das Datum im übergebenen Format
    fun getFormattedDate(inputDate: Date?, dateFormat: String): String {
        return SimpleDateFormat(dateFormat).format(inputDate)
    }

    ///wandelt den String in ein Date Objekt um, default ist vom UTC format
    fun getDateFromString(inputFormat: String, inputDate: String): Date? {
        // Stays null when parsing fails, so the caller gets null instead of an exception.
        var date: Date? = null
        val dateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
        // Input without an explicit zone is read as UTC; for example, "2020-01-01 10:00" with
        // pattern "yyyy-MM-dd HH:mm" becomes 10:00 UTC.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try {
            date = dateFormat.parse(inputDate)
        } catch (e: ParseException) {
        }
        return date
    }
    /*
        wandelt das Date in einen String um
     */
    fun formatDateFromString(inputFormat: String, outputFormat: String, inputDate: String): String {
        val dateFormat = SimpleDateFormat(inputFormat, Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // Unlike getDateFromString, this method does not catch a ParseException, so it reaches the
        // caller.
        val parsed = dateFormat.parse(inputDate) // => Date
        val outputDateFormat = SimpleDateFormat(outputFormat, Locale.getDefault())
        // Output uses the device's zone, so 10:00 UTC is written as 11:00 in a UTC+1 zone.
        outputDateFormat.timeZone = TimeZone.getDefault()
        return outputDateFormat.format(parsed)
    }


    /**
     * Returns true only when thisDate falls on an earlier calendar day than comparedToDate, both
     * read in the default zone. Time of day is ignored, so two instants on the same day give
     * false. A null comparedToDate also gives false.
     */
    fun isBeforeDay(thisDate: Date, comparedToDate: Date?): Boolean {
        if (comparedToDate == null) return false

        val calendar = Calendar.getInstance()
        calendar.time = thisDate
        val thisYear = calendar.get(Calendar.YEAR)
        val dayOfYearThisDate = calendar.get(Calendar.DAY_OF_YEAR)

        calendar.time = comparedToDate
        val dayOfYearComparedDate = calendar.get(Calendar.DAY_OF_YEAR)
        val year = calendar.get(Calendar.YEAR)

        // An earlier year wins regardless of day of year; for example, 31 Dec 2020 (day 366)
        // counts as before 1 Jan 2021 (day 1).
        if (thisYear < year) return true

        return thisYear == year && dayOfYearThisDate < dayOfYearComparedDate
    }

    /**
     * Returns true when both entries' start dates share the same year and month in the default
     * zone. A null second entry, or any exception thrown while reading the dates, gives false.
     */
    fun isSameMonth(firstItem: CalendarEntry, secondItem: CalendarEntry?): Boolean {
        try {
            if (secondItem == null)
                return false

            val firstCal = Calendar.getInstance()
            firstCal.time = firstItem.startDate
            val firstMonth = firstCal.get(Calendar.MONTH)
            val firstYear = firstCal.get(Calendar.YEAR)

            // Reusing the Calendar works because the first date's month and year were already
            // copied into locals.
            firstCal.time = secondItem.startDate
            val secondMonth = firstCal.get(Calendar.MONTH)
            val secondYear = firstCal.get(Calendar.YEAR)

            if (firstYear == secondYear && firstMonth == secondMonth)
                return true
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
        return false
    }
}
