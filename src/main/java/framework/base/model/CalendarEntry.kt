/*
 * Holds one calendar event's dates, text fields and links as a mutable, serializable bean whose
 * natural ordering follows startDate, so entry lists sort chronologically.
 */
package framework.base.model

import java.io.Serializable
import java.util.Date

/**
 * カレンダーのエントリーを表すクラス。開始日時で並び替えられる
 */
class CalendarEntry : Comparable<CalendarEntry>, Serializable {
    var startDate: Date? = null
    var endDate: Date? = null
    var created: Date? = null
    var wholeDay: Boolean = false
    var start: String = ""
    var end: String = ""
    var description: String = ""
    var location: String = ""
    var summary: String = ""
    var rrule: String = ""
    var sectionHeaderText: String = ""
    var xDetailsUrl: String = ""
    var url: String = ""
    var xTicketUrl: String = ""


    override operator fun compareTo(other: CalendarEntry): Int {
        return try {
            // If either entry's startDate is null, the !! or Date.compareTo throws, and the catch
            // logs it and reports the pair as equal.
            getStartDateForCompare()!!.compareTo(other.getStartDateForCompare())
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    private fun getStartDateForCompare(): Date? {
        return startDate
    }
}
