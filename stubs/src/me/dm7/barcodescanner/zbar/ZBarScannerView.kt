// Stand-in for the zbar scanner library's ZBarScannerView (me.dm7.barcodescanner:zbar 1.9.8 is served, but its
// view drives the device camera and decodes with native code, which a JVM cannot load). The camera here sees
// the picture the run names with -Dscanner.image=<png file>: startCamera decodes it with the pure-Java
// com.google.zxing decoder and hands the code it holds, in one of the formats set, to the result handler on
// the main thread, once per setResultHandler. A picture without such a code, or none named, gives no result,
// as a camera that sees no code.
package me.dm7.barcodescanner.zbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.File
import javax.imageio.ImageIO

class ZBarScannerView(context: Context?) : FrameLayout(context) {

    interface ResultHandler {
        fun handleResult(rawResult: Result?)
    }

    private var formats: List<BarcodeFormat> = BarcodeFormat.values().toList()
    private var resultHandler: ResultHandler? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setFormats(formats: List<BarcodeFormat>) {
        this.formats = formats
    }

    fun setResultHandler(resultHandler: ResultHandler?) {
        this.resultHandler = resultHandler
    }

    fun startCamera() {
        val picture = System.getProperty("scanner.image") ?: return
        val result = decode(File(picture)) ?: return
        handler.post {
            val receiver = resultHandler
            resultHandler = null
            receiver?.handleResult(result)
        }
    }

    fun stopCamera() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun decode(file: File): Result? {
        val image = ImageIO.read(file) ?: return null
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))
        val reader = MultiFormatReader()
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats.map { it.format }))
        return try {
            val read = reader.decodeWithState(bitmap)
            Result(read.text, formats.first { it.format == read.barcodeFormat })
        } catch (e: NotFoundException) {
            null
        }
    }
}
