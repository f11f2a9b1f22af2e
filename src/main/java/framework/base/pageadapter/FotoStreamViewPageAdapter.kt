/*
 * Pages through a list of photo streams with one PhotoStreamCustomFragment per stream. The
 * stream's title serves as the tab label, and the list size is the page count.
 */
package framework.base.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import framework.base.fragment.PhotoStreamCustomFragment
import framework.base.rest.Model

class FotoStreamViewPageAdapter(
    fragmentManager: FragmentManager,
    private val content: List<Model.PhotoStream>
) :
    FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return PhotoStreamCustomFragment.newInstance(content.get(position))
    }

    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return content.get(position).title
    }
}
