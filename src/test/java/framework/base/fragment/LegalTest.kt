/*
 * Checks the legal screens against the raw text resources they display. TabLegalFragment shows
 * three tabs whose pages hold the imprint, terms and privacy texts. TermsViewFragment shows the
 * single resource passed as content in a bundle. The app theme is stored before any activity is
 * built.
 */
package framework.base.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class LegalTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads a raw resource fully as text; this is the content each screen is expected to show
     * exactly.
     */
    private fun raw(id: Int) = app.resources.openRawResource(id).bufferedReader().use { it.readText() }

    @Before
    fun storeTheme() {
        ConfigChain(app).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
    }

    @Test
    fun legalDocsTabsShowImprintTermsAndPrivacy() {
        // as the LegalDocs tile opens it
        val intent = Intent(app, DetailActivity::class.java).putExtra("data", "")
            .putExtra("fragment", TabLegalFragment::class.java as Serializable).putExtra("title", "")
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val pages = listOf("Impressum" to R.raw.imprint_de_de, "Nutzungsbedingungen" to R.raw.terms_de_de,
            "Datenschutz" to R.raw.privacy_de_de)
        // Exactly three tabs, one per pair in pages, in the same order.
        assertEquals(pages.size, tabs.tabCount)
        pages.forEachIndexed { i, (title, text) ->
            tabs.getTabAt(i)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i, pager.currentItem)
            assertEquals(title, tabs.getTabAt(i)!!.text)
            // instantiateItem gives the page fragment for position i from the pager's adapter;
            // requireView needs its view to exist already.
            val page = pager.adapter!!.instantiateItem(pager, i) as Fragment
            assertEquals(raw(text), page.requireView().findViewById<TextView>(R.id.textViewContent).text.toString())
        }
    }

    @Test
    fun legalEntryOpensItsTextInDetailActivity() {
        // as the settings' and the side menu's privacy entries open it
        val bundle = Bundle()
        // The resource id travels as an int under content in the bundle extra, and the fragment
        // reads its text from it.
        bundle.putInt("content", R.raw.privacy_de_de)
        val intent = Intent(app, DetailActivity::class.java).putExtra("bundle", bundle).putExtra("data", "")
            .putExtra("title", app.getString(R.string.data_protection))
            .putExtra("fragment", TermsViewFragment::class.java as Serializable)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        assertEquals(raw(R.raw.privacy_de_de), activity.findViewById<TextView>(R.id.textViewContent).text.toString())
    }
}
