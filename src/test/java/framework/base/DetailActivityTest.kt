package framework.base

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.TextFragmentRework
import framework.base.fragment.VoucherFragment
import framework.base.fragment.openDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {

    @Before
    fun storeTheme() {
        ConfigChain(RuntimeEnvironment.getApplication()).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
    }

    @Test
    fun showsTheFragmentWithTitleAndExtrasAsArguments() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
            .putExtra("fragment", LoadingErrorFragment::class.java as Serializable)
            .putExtra("title", "Fotos")
            .putExtra("type", Constant.PHOTOSTREAM)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()

        assertEquals("Fotos", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(activity.getString(R.string.error_loading_photos), activity.findViewById<TextView>(R.id.textViewLoadingError).text)
    }

    @Test
    fun finishActionClosesIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
            .putExtra("fragment", LoadingErrorFragment::class.java as Serializable)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        activity.fragmentInteraction(DetailActivity.FINISH, LoadingErrorFragment::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theVoucherPagesButtonsCloseIt() {
        val approved = openDetail(VoucherFragment::class.java)
        approved.findViewById<Button>(R.id.buttonApprove).performClick()
        assertTrue(approved.isFinishing)
        val declined = openDetail(VoucherFragment::class.java)
        declined.findViewById<Button>(R.id.buttonDecline).performClick()
        assertTrue(declined.isFinishing)
    }

    @Test
    fun aTextPageGivenOnlyItsContentShowsItWithNoLoadingViewOverIt() {
        val activity = openDetail(TextFragmentRework::class.java, "content" to "Hallo")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hallo", activity.findViewById<TextView>(R.id.textViewText).text.toString())
        assertEquals(listOf(R.id.relativeLayoutRoot), activity.findViewById<ViewGroup>(R.id.frameLayoutHolder).let { holder -> (0 until holder.childCount).map { holder.getChildAt(it).id } })
    }

    class Host : FragmentActivity(), FragmentInteractionListener {
        val actions = ArrayList<Pair<Int, Class<*>>>()
        override fun fragmentInteraction(action: Int, fragmentClass: Class<*>) { actions.add(action to fragmentClass) }
        override fun appThemeChanger(theme: String) {}
    }

    @Test
    fun loadingErrorRetryReachesTheActivitysListener() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LoadingErrorFragment.newInstance(Constant.WEBVIEW)).commitNow()
        host.findViewById<Button>(R.id.buttonLoadingError).performClick()
        assertEquals(listOf(Constant.RETRY to LoadingErrorFragment::class.java), host.actions)
    }
}
