/*
 * Supplies the pages of a calendar entry's pager. Each label in content selects a fragment: the
 * entry's description as text, its location on a map, or an error page. The same label is also
 * used as the tab title.
 */
package framework.base.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.MapViewFragment
import framework.base.fragment.TextFragment
import framework.base.model.CalendarEntry

class CalendarViewPageAdapter(
    fragmentManager: FragmentManager,
    private val content: ArrayList<String>,
    private val calendarEntry: CalendarEntry
) :
    FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        val item = content.get(position)

        // Both sides are upper-cased before comparing, so "Map" and "map" both select the map
        // page. Unknown labels fall through to the same error fragment as "ERROR".
        return when (item.toUpperCase()) {
            "INFO".toUpperCase() -> {
                TextFragment.newInstance(calendarEntry.description)
            }
            "MAP".toUpperCase() -> {
                MapViewFragment.newInstance(calendarEntry.location)
            }
            "ERROR".toUpperCase() -> {
                FragmentNotFoundErrorFragment.newInstance()
            }
            else -> {
                FragmentNotFoundErrorFragment.newInstance()
            }
        }
    }

    /**
     * The page count equals the number of labels, so positions passed to getItem and getPageTitle
     * stay within content.
     */
    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return content.get(position)
    }

}
