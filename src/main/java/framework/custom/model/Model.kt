/*
 * Mark data saved as JSON: a mutable item list, each item holding a date, a mark and a class name.
 */
package framework.custom.model

object Model {

    data class SchoolData(
        val items: MutableList<SchoolDataItem> = mutableListOf()
    )

    data class SchoolDataItem(
        val date: Long = 0,
        val mark: String = "",
        val className: String = ""
    )

}
