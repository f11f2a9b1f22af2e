package framework.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import framework.StandIn
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val apiService = ApiService.create(Constant.BASE_API)
    private val comment = "Servus " + System.nanoTime()

    @Before
    fun registerAndLoadStreams() {
        StandIn.start()
        // FileProvider keeps the cache folder it resolved first for the whole JVM; each Robolectric test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // as SplashActivity and StartFragment leave the app: config stored, device registered, streams cached
        Config(context, Config.STORAGE).generate(R.raw.appconfig)
        ConfigChain(context).generate(R.raw.appconfig).storeStorage(ConfigChain.APPCONFIG)
        ConfigChain(context).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        val registered = apiService.register(JSONObject().put("realm", "sample").toString()).blockingFirst()
        Authorization(context).generate(registered.appId, registered.deviceId)
        val streams = apiService.getPhotoStream(Authorization(context).key!!, JSONObject().put("realm", "sample").toString()).blockingFirst()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fotostream_content", Gson().toJson(streams)).apply()
    }

    /** Takes a picture as the camera button starts it (camera or gallery) and goes through stream, comment and upload. */
    private fun upload(streamId: String, type: Int): Activity {
        // the stream the home screen's fence check chose
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_stream_id", streamId).apply()
        val activity = Robolectric.buildActivity(CameraActivity::class.java,
            Intent(context, CameraActivity::class.java).putExtra("type", type)).setup().get()
        val started = shadowOf(activity).nextStartedActivityForResult
        val jpeg = ByteArrayOutputStream()
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        var result: Intent? = null
        if (type == CameraActivity.CAMERA) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
            // the camera app writes its picture to the file behind the uri it was handed (cache/images of the provider)
            val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(File(context.cacheDir, "images"), uri.lastPathSegment!!).writeBytes(jpeg.toByteArray())
        } else {
            assertEquals(Intent.ACTION_PICK, started.intent.action)
            val picked = Uri.parse("content://media/external/images/media/7")
            shadowOf(context.contentResolver).registerInputStream(picked, ByteArrayInputStream(jpeg.toByteArray()))
            result = Intent().setData(picked)
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        idle()
        activity.findViewById<Button>(R.id.buttonLocationNext).performClick()
        idle()
        activity.findViewById<EditText>(R.id.editTextComment).setText(comment)
        activity.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        activity.findViewById<Button>(R.id.buttonCommentNext).performClick()
        val deadline = System.currentTimeMillis() + 30000
        while (!activity.isFinishing && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pictureEndsAsAMomentInItsStreamAndInMyPhotos() {
        val activity = upload("s-fan-corner", CameraActivity.CAMERA)
        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.photo_uploaded), ShadowToast.getTextOfLatestToast())

        val stream = apiService.getPhotoStreamDetails(Authorization(context).key!!, "s-fan-corner", "sample", "de-DE").blockingFirst()
        val moment = stream.media.single { it.userComment == comment }
        assertEquals("4", moment.rating)

        val myPhotos = Robolectric.buildActivity(MyPhotoActivity::class.java).setup().get()
        assertEquals(1, myPhotos.findViewById<RecyclerView>(R.id.recyclerViewMyPhotos).adapter!!.itemCount)
    }

    @Test
    fun streamOutsideItsTimeFenceRefusesAPickedPicture() {
        val activity = upload("s-opening-2019", CameraActivity.PICKER)
        assertFalse(activity.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("403"))
        val stream = apiService.getPhotoStreamDetails(Authorization(context).key!!, "s-opening-2019", "sample", "de-DE").blockingFirst()
        assertTrue(stream.media.none { it.userComment == comment })
    }

    @Test
    fun theCameraButtonAsksForALoginWhereTheConfigRestrictsTheCamera() {
        // the sample config, its camera for logged-in users only
        val file = File(context.filesDir, "map_any.txt")
        @Suppress("UNCHECKED_CAST") val map = ObjectInputStream(file.inputStream()).use { it.readObject() } as MutableMap<String, Any>
        (map["Camera"] as MutableMap<String, Any>)["LoginRestricted"] = "true"
        ObjectOutputStream(file.outputStream()).use { it.writeObject(map) }
        val home = Robolectric.buildActivity(MainTilesActivity::class.java).setup().get()
        home.findViewById<View>(R.id.cardViewCamera).performClick()
        assertEquals("Bitte loggen Sie sich ein, um die Kamera verwenden zu können.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }
}
