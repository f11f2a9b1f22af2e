/*
 * Maps tab labels of a server stream's detail screen to fragments. The moments page and the map
 * page both receive the same stream, and every other label gets an error page. The labels also
 * serve as tab titles, and their count is the page count.
 */
package framework.base.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import framework.base.fragment.FragmentNotFoundErrorFragment
import framework.base.fragment.MapViewFragment
import framework.base.fragment.PhotoStreamDetailsFragment
import framework.base.rest.Model

/**
 * This adapter creates the fragments for the image page
 */
class FotoViewPageAdapter(
    fragmentManager: FragmentManager,
    private val content: ArrayList<String>,
    private val serverStream: Model.ServerStream
) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Returns either the PhotoStreamDetails, MapViewFragment or an error fragment
     */
    override fun getItem(position: Int): Fragment {
        val item = content.get(position)

        // Both sides are upper-cased, so labels match case-insensitively. "INFO" maps to the same
        // error fragment as unknown labels.
        return when (item.toUpperCase()) {
            "MOMENTS".toUpperCase() -> {
                PhotoStreamDetailsFragment.newInstance(serverStream)
            }
            "MAP".toUpperCase() -> {
                MapViewFragment.newInstance(serverStream)
            }
            "INFO".toUpperCase() -> {
                FragmentNotFoundErrorFragment.newInstance()
            }
            else -> {
                FragmentNotFoundErrorFragment.newInstance()
            }
        }
    }

    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return content.get(position)
    }
}
