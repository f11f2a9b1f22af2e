// Stand-in for the PDF viewer library's PDFView (com.github.barteksc:android-pdf-viewer is not served; the
// served fork renders through pdfium, native Android code that no JVM here loads). It opens the PDF file it is
// given, reads the page count and the first page's size from the file itself, and draws each page as a blank
// sheet: no PDF renderer. Members: the ones PdfViewFragment calls, and getPageCount that a load reports.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.io.File
import java.util.zip.Inflater

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Pages of the loaded document: 0 before a load, or when the file is no readable PDF. */
    @Volatile
    var pageCount = 0
        private set

    @Volatile
    private var spacingPx = 0f

    /** Height / width of the first page (its MediaBox), A4 until a document says otherwise. */
    @Volatile
    private var pageRatio = 297f / 210f

    private val paint = Paint()

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator(private val file: File) {
        private var spacing = 0

        /** Space between pages, in dp. */
        fun spacing(spacing: Int) = apply { this.spacing = spacing }

        /** Pages are not scrolled one by one here, so snapping changes nothing. */
        fun pageSnap(pageSnap: Boolean) = this

        /** Opens the file (on the calling thread) and shows its pages. */
        fun load() {
            val pdf = try { String(file.readBytes(), Charsets.ISO_8859_1) } catch (e: Exception) { "" }
            val pages = if (pdf.startsWith("%PDF-")) countPages(pdf) else 0
            if (pages == 0) Log.e("PDFView", "load pdf error: $file is no readable PDF")
            MEDIA_BOX.find(pdf)?.destructured?.let { (x0, y0, x1, y1) ->
                val width = x1.toFloat() - x0.toFloat()
                if (width > 0) pageRatio = (y1.toFloat() - y0.toFloat()) / width
            }
            spacingPx = spacing * resources.displayMetrics.density
            pageCount = pages
            post { invalidate() }
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.LTGRAY)
        paint.color = Color.WHITE
        val pageWidth = width - 2 * spacingPx
        val pageHeight = pageWidth * pageRatio
        var top = spacingPx
        for (page in 0 until pageCount) {
            if (top > height) break
            canvas.drawRect(spacingPx, top, spacingPx + pageWidth, top + pageHeight, paint)
            top += pageHeight + spacingPx
        }
    }

    private companion object {
        val PAGE = Regex("/Type\\s*/Page(?![A-Za-z])")
        val STREAM = Regex("stream\\r?\\n(.*?)endstream", RegexOption.DOT_MATCHES_ALL)
        val MEDIA_BOX = Regex("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]")

        /** Page objects, in the file's plain text and in its compressed (object) streams. */
        fun countPages(pdf: String): Int =
            (sequenceOf(pdf) + STREAM.findAll(pdf).mapNotNull { inflate(it.groupValues[1]) })
                .sumOf { PAGE.findAll(it).count() }

        fun inflate(data: String): String? {
            val inflater = Inflater()
            inflater.setInput(data.toByteArray(Charsets.ISO_8859_1))
            val out = StringBuilder()
            val buffer = ByteArray(8192)
            try {
                while (!inflater.finished()) {
                    val n = inflater.inflate(buffer)
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                    out.append(String(buffer, 0, n, Charsets.ISO_8859_1))
                }
            } catch (e: Exception) {
                return null
            } finally {
                inflater.end()
            }
            return out.toString()
        }
    }
}
