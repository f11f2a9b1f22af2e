/*
 * Runs a scan from start to end without a camera. The test writes a QR image of a fixed code to a
 * temporary PNG and points the "scanner.image" system property at it. It opens QRScanFragment,
 * follows the intent it queues into NoteFragment and saves a note, then saves again on the stored
 * entry. StandIn, the theme and the user preferences are set up before each test, and the property
 * is cleared after it. stored() reads the saved list back from the "qr_note" preference as pairs
 * of scan result and note.
 */
package framework.base.fragment

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import framework.StandIn
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.model.QRCodeData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.Serializable
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QRScanTest {
    /**
     * TemporaryFolder creates a new folder for each test and deletes it, together with the PNG in
     * it, afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val code = "https://www.musterfirma.example/produkt/42"

    @Before
    fun setUp() {
        StandIn.start()
        ConfigChain(app).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        prefs.edit().putString("realm", "sample").putString("username", "eva").apply()
    }

    @After
    fun noPicture() {
        // Clearing the property keeps later tests in the same JVM from reading a picture that no
        // longer exists.
        System.clearProperty("scanner.image")
    }

    /**
     * Gson parses the JSON under "qr_note" into a QRCodeList. Pairing each entry's scan result
     * with its note lets one assertion check both fields and the entry count.
     */
    private fun stored() = Gson().fromJson(prefs.getString("qr_note", ""), QRCodeData.QRCodeList::class.java)
        .items.map { it.scanResult to it.note }

    /**
     * Builds a DetailActivity from the intent, types the note and taps save, then waits until the
     * activity finishes.
     */
    private fun saveNote(intent: Intent, note: String) {
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.editTextNote).setText(note)
        activity.findViewById<Button>(R.id.buttonSave).performClick()
        // Saving finishes the activity only after the note has been sent, and that happens off the
        // main thread. The loop idles the main looper every 20 ms, for up to ten seconds, so
        // posted callbacks run. The assertion after it fails if the activity never finished.
        val end = System.currentTimeMillis() + 10000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("the stand-in took the note", activity.isFinishing)
    }

    @Test
    fun scannedCodeGetsANoteThatIsSentAndStored() {
        // The writer gives a 240 by 240 module matrix. The loop paints each set module black (RGB
        // 0) and each clear one white, so ImageIO can store it as an ordinary PNG.
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val picture = folder.newFile("code.png")
        ImageIO.write(image, "png", picture)
        System.setProperty("scanner.image", picture.path)
        // The camera permission is granted beforehand, so the scanner reads the picture at once
        // instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        // as the home screen's camera button opens it
        val scanner = Robolectric.buildActivity(DetailActivity::class.java, Intent(app, DetailActivity::class.java)
            .putExtra("data", "").putExtra("fragment", QRScanFragment::class.java as Serializable)).setup().get()
        // Idling the main looper runs the work the scanner posted, which ends with the note screen
        // being queued.
        shadowOf(Looper.getMainLooper()).idle()
        val noteIntent = shadowOf(scanner).nextStartedActivity
        assertEquals(NoteFragment::class.java, noteIntent.getSerializableExtra("fragment"))

        saveNote(noteIntent, "Prospekt mitnehmen")
        assertEquals(listOf(code to "Prospekt mitnehmen"), stored())

        // the stored entry opened again (as the scan list opens it) is replaced, not added
        val entry = Gson().fromJson(prefs.getString("qr_note", ""), QRCodeData.QRCodeList::class.java).items[0]
        saveNote(Intent(app, DetailActivity::class.java).putExtra("data", "").putExtra("qrEntry", entry)
            .putExtra("fragment", NoteFragment::class.java as Serializable), "schon mitgenommen")
        assertEquals(listOf(code to "schon mitgenommen"), stored())
    }
}
