/*
 * Shows the legal texts in a pager. The page position, not the content list, decides which raw
 * resource (imprint, terms or privacy) a TermsViewFragment receives and which German tab title
 * appears. Content only sets the page count.
 */
package framework.base.pageadapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import framework.base.R
import framework.base.fragment.TermsViewFragment
import framework.helper.getResId

class LegalViewPageAdapter(fragmentManager: FragmentManager, private val content: List<String>) :
    FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        val arguments = Bundle()

        // The resource name is resolved to an id in R.raw through getResId. Positions beyond
        // PRIVACY have no named resource.
        arguments.putInt(
            "content", getResId(
                if (position == IMPRINT) "imprint_de_de" else if (position == TERMS) "terms_de_de" else if (position == PRIVACY) "privacy_de_de" else "",
                R.raw::class.java
            )
        )

        return TermsViewFragment.newInstance(arguments)
    }

    override fun getCount(): Int {
        return content.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        if (position == IMPRINT) return "Impressum"

        if (position == TERMS) return "Nutzungsbedingungen"

        if (position == PRIVACY) return "Datenschutz"

        // Positions beyond the three known pages get an empty title.
        return ""
    }

    /**
     * Positions 0, 1 and 2 fix the page order as imprint, terms, privacy. TERMS and PRIVACY have
     * private setters, so only this class can change them.
     */
    companion object {
        val IMPRINT: Int = 0
        var TERMS = 1
            private set
        var PRIVACY = 2
            private set
    }
}
