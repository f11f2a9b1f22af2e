/*
 * Converts dp to pixels and reformats date strings with SimpleDateFormat.
 * elapsedTimeToHumanReadableString compares a "yyyy-MM-dd'T'HH:mm:ss" timestamp with the current
 * time and returns a German relative phrase. The other date methods parse a string in one time
 * zone and format it in another. Most of them print parse errors and fall back to an empty result,
 * while the two convert methods let the exception propagate.
 */
package framework.helper

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object Units {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 10 dp at
     * density 2.625 gives 26.25 + 0.5, which is 26.
     */
    fun getPixelsFromDp(activity: AppCompatActivity, dp: Int): Int {
        val scale = activity.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Reads the density through the application context rather than the given context.
     */
    fun getPixelsFromDp(context: Context, dp: Int): Int {
        val scale = context.applicationContext.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    fun elapsedTimeToHumanReadableString(givenDateString: String): String {

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN)
        var seconds = 0

        if (givenDateString != "") {

            // The current time goes through the same format and back, so both dates lose their
            // milliseconds and use the same default time zone.
            val currentTimeString = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN).format(Date())

            var givenDate: Date? = null
            var currentDate: Date? = null
            try {
                currentDate = sdf.parse(currentTimeString)
            } catch (exception: ParseException) {
                exception.printStackTrace()
            }

            try {
                givenDate = sdf.parse(givenDateString)
            } catch (exception: ParseException) {
                exception.printStackTrace()
            }

            // If either parse failed, seconds stays 0 and the method returns an empty string.
            if (givenDate != null && currentDate != null) {

                val diff:Long = currentDate.time - givenDate.time
                seconds = TimeUnit.MILLISECONDS.toSeconds(diff).toInt()
            }
        }

        // A zero or negative difference, such as a timestamp in the future, also gives an empty
        // string.
        if (seconds > 0) {

            if (seconds < 2 * 60) { // 0 - 2 Minuten
                return "gerade eben"
            } else if (seconds < 60 * 60) {
                // Whole minutes are truncated, so 600 seconds gives "vor 10 Minuten".
                return "vor " + seconds / (60 ) + " Minuten"
            } else if (seconds >= 60 * 60 && seconds < 2 * 60 * 60) {
                return "vor 1 Stunde"
            } else if (seconds < 24 * 60 * 60) {
                return "vor " + seconds / (60 * 60) + " Stunden"
            } else if (seconds >= 24 * 60 * 60 && seconds < 2 * 24 * 60 * 60) {
                return "vor 1 Tag"
            } else if (seconds < 30 * 24 * 60 * 60) {
                // Months are counted as 30 days: 3,000,000 seconds is about 34.7 days, which falls
                // in the next branch as "vor 1 Monat".
                return "vor " + seconds / (24 * 60 * 60) + " Tagen"
            } else if (seconds >= 30 * 24 * 60 * 60 && seconds < 2 * 30 * 24 * 60 * 60) {
                return "vor 1 Monat"
            } else if (seconds < 12 * 30 * 24 * 60 * 60) {
                return "vor " + seconds / (30 * 24 * 60 * 60) + " Monaten"
            } else {
                return "vor > 1 Jahr"
            }
        } else {
            return ""
        }
    }

    /**
     * Parses leniently in the device's default zone and formats the same instant at a fixed
     * GMT+04:00 offset; on a UTC device, 10:00:00 comes out as 14:00:00.
     */
    fun parseTimeStampToIsoDateString(str: String): String {

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        sdf.isLenient = true


        var date: Date? = null
        try {
            date = sdf.parse(str)
        } catch (exception: ParseException) {
            exception.printStackTrace()
        }

        val myFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN)

        date?.apply {
            myFormat.timeZone = TimeZone.getTimeZone("GMT+04:00")
            // This return inside apply leaves the whole function, so the empty string below is
            // only reached when parsing failed.
            return myFormat.format(date)
        }

        return ""
    }

    fun parseTimeStampToIsoDateStringGeneric(str: String): String {

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN)
        // Keeps the first 19 characters, the length of a "yyyy-MM-dd'T'HH:mm:ss" value; a shorter
        // input makes substring throw.
        val exactTimeStamp = str.substring(0, 19)
        sdf.isLenient = true

        var date: Date? = null
        try {
            date = sdf.parse(exactTimeStamp)
        } catch (exception: ParseException) {
            exception.printStackTrace()
        }

        return ""
    }

    /**
     * Reads "dd-MM-yyyy HH:mm" as UTC and returns it formatted in the device's default zone; a
     * ParseException is not caught.
     */
    @Throws(Exception::class)
    fun convertUTCtoLocalTime(utcTime: String): String {
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val date = sdf.parse(utcTime)
        val sdfLocal = SimpleDateFormat("dd-MM-yyyy HH:mm")
        val asUTC  = "convertUTCtoLocalTime : The Date in the UTC time zone(UTC) " + sdfLocal.format(date)
        println(asUTC)
        val tz = TimeZone.getDefault()
        sdfLocal.timeZone = tz
        val asLTZ = sdfLocal.format(date)
        val asLTZMessage = "convertUTCtoLocalTime : The Date in the LocalTime Zone time zone " + sdfLocal.format(date)
        println(asLTZMessage)

        return asLTZ
    }

    /**
     * Parsing and formatting both use the default zone, so the clock time is unchanged; the
     * default lenient parser only normalizes out-of-range fields.
     */
    @Throws(Exception::class)
    fun convertTime(utcTime: String): String {
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        sdf.timeZone = TimeZone.getDefault()
        val date = sdf.parse(utcTime)
        val sdfLocal = SimpleDateFormat("dd-MM-yyyy HH:mm")
        val asUTC  = "convertUTCtoLocalTime : The Date in the UTC time zone(UTC) " + sdfLocal.format(date)
        println(asUTC)
        val tz = TimeZone.getDefault()
        sdfLocal.timeZone = tz
        val asLTZ = sdfLocal.format(date)
        val asLTZMessage = "convertUTCtoLocalTime : The Date in the LocalTime Zone time zone " + sdfLocal.format(date)
        println(asLTZMessage)

        return asLTZ
    }



}
