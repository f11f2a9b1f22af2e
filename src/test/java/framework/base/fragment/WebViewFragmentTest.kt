/*
 * Checks how WebViewFragment shows a remote content item. It covers the page load and its header
 * image, sub-resource errors that do not fail the page, a page error that keeps the loading error,
 * the login prompt for restricted pages, and the handover of PDFs. The webView helper waits until
 * a URL has been handed to the WebView and returns the view with its fragment. Each test then
 * calls the client's callbacks itself, in the order a browser would: errors first, onPageFinished
 * last.
 */
package framework.base.fragment

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import framework.base.R
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/** A WebView never finishes a page under Robolectric: these tests play its client's calls themselves. */
@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {

    /**
     * Each test starts from a started app, so the tests do not depend on their order.
     */
    @Before
    fun start() = startedApp()

    private val page = "https://downloads.backend.example/sample/web/welcome.html"

    /**
     * Returns once a URL has been handed to the WebView; single() throws unless the activity holds
     * exactly one WebViewFragment.
     */
    private fun webView(item: Model.RemoteContentItem): Pair<WebView, WebViewFragment> {
        val activity = openDetail(WebViewFragment::class.java, "data" to item)
        val webView = activity.findViewById<WebView>(R.id.webView)
        // the header probe found a web page, so the WebView was set up and told to load it
        await { shadowOf(webView).lastLoadedUrl != null }
        return webView to activity.supportFragmentManager.fragments.single { it is WebViewFragment } as WebViewFragment
    }

    @Test
    fun loadsTheItemsPageUnderItsHeaderImageAndShowsItWhenFinished() {
        val (webView, fragment) = webView(Model.RemoteContentItem(label = "Infos", contentType = "WebViewWithHeaderImage",
            url = page, image = "{DownloadBase}{realm}/images/header.png", imageWidth = "600", imageHeight = "200"))
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // With an image given, the header view is visible.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<ImageView>(R.id.imageViewWebHead).visibility)
        // an image of the page that fails to load does not fail the page
        val image = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "isForMainFrame") false else Uri.parse("$page/missing.png") } as WebResourceRequest
        shadowOf(webView).webViewClient.onReceivedError(webView, image, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "not found"
        })
        shadowOf(webView).webViewClient.onPageFinished(webView, page)
        // Once the page finishes, the loading holder is gone, so the failed image did not count as
        // a failure of the page.
        assertEquals(View.GONE, fragment.requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility)
    }

    @Test
    fun aPageThatFailsKeepsTheLoadingErrorAfterItFinishes() {
        // its header image comes without a size
        val (webView, fragment) = webView(Model.RemoteContentItem(label = "Infos", contentType = "WebViewWithHeaderImage",
            url = page, image = "{DownloadBase}{realm}/images/header.png"))
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", page)
        shadowOf(webView).webViewClient.onPageFinished(webView, page)
        // The loading error arrives as a child fragment, so the test waits for it before checking
        // that the holder stays visible.
        await { fragment.childFragmentManager.fragments.any { it is LoadingErrorFragment } }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility)
    }

    @Test
    fun aLoginOnlyPageAsksToLogInWhenItIsTurnedTo() {
        val activity = openDetail(WebViewFragment::class.java, "data" to Model.RemoteContentItem(label = "Intern",
            contentType = "WebViewWithHeaderImage", url = page, visibility = "IsLoggedIn:TRUE"))
        // as the content hub's pager shows a page that it made off-screen
        @Suppress("DEPRECATION")
        activity.supportFragmentManager.fragments.single { it is WebViewFragment }.userVisibleHint = true
        assertEquals("Für den folgenden Inhalt müssen Sie eingeloggt sein.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewMessage).text)
    }

    @Test
    fun aPdfIsHandedToThePdfViewerInItsPlace() {
        // as an RSS item or a followed link hands its address on
        val pdf = "https://downloads.backend.example/sample/docs/programm.pdf"
        val activity = openDetail(WebViewFragment::class.java, "data" to pdf)
        // A PDF address makes the fragment finish its own activity and start one carrying
        // PdfViewFragment, with the address as src.
        await { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewFragment::class.java, next.getSerializableExtra("fragment"))
        assertEquals(pdf, next.getStringExtra("src"))
    }
}
