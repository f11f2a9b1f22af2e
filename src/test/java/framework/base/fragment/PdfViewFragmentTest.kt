/*
 * Opens PdfViewFragment in two ways: with a content item whose URL holds {DownloadBase} and
 * {realm} markers, and with a plain "src" link to a file the server does not have. The first test
 * waits for the PDFView to report two pages and checks that the file is stored in the app's
 * private "pdf" directory. The second test waits for the retry snackbar.
 */
package framework.base.fragment

import android.content.Context
import com.github.barteksc.pdfviewer.PDFView
import framework.base.R
import framework.base.rest.Model
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfViewFragmentTest {

    @Before
    fun start() = startedApp()

    @Test
    fun downloadsCachesAndShowsTheItemsPdf() {
        val item = Model.RemoteContentItem(label = "Programm", contentType = "WebViewWithHeaderImage",
            url = "{DownloadBase}{realm}/docs/programm.pdf")
        val activity = openDetail(PdfViewFragment::class.java, "data" to item)
        val pdfView = activity.findViewById<PDFView>(R.id.pdfView)
        await { pdfView.pageCount == 2 }
        // The file is stored under the last segment of its URL. File.length returns 0 for a
        // missing file, so this check also fails when the file was never written.
        assertTrue(File(activity.getDir("pdf", Context.MODE_PRIVATE), "programm.pdf").length() > 0)
    }

    @Test
    fun aPdfThatCannotBeFetchedOffersRetry() {
        // as WebViewFragment hands a PDF link on
        val activity = openDetail(PdfViewFragment::class.java, "src" to "https://downloads.backend.example/sample/docs/missing.pdf")
        await { snackbarText(activity) == activity.getString(R.string.error_loading_data) }
    }
}
