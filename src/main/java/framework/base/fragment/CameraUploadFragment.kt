/*
 * Takes a photo path from the fragment arguments and writes two resized JPEG copies into
 * app-private directories: a full image whose longer side is at most 2000 pixels and a 400 by 400
 * thumbnail. Depending on preferences, it also records the photo in a JSON list kept in shared
 * preferences and copies the original into the public camera folder. The upload is a chain of four
 * requests: init, thumbnail, full, commit. Each request starts the next from its success callback
 * on the main thread, and data passes between them through the upload file and URL fields. When
 * the commit succeeds, the host is told Constant.NEXT.
 */
package framework.base.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson

import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.model.MyPhotoData
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.util.modifyOrientation
import framework.helper.getAppVersion
import framework.helper.getDeviceId
import framework.helper.getLocale
import framework.helper.getSystemVersion
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

class CameraUploadFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed reports nothing once the
     * fragment is detached.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Read from the "path" argument; every generation and copy step decodes or copies this
     * original file.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * First points at the original file, then is replaced by the resized copy in images_full;
     * imageFullUpload sends whatever this holds.
     */
    private lateinit var mFileUploadFull: File
    private lateinit var mFileUploadThumbNail: File
    /**
     * Both URLs are filled only by the init response; the later steps read them, which works
     * because they start only after init succeeds.
     */
    private lateinit var mImageInitUploadUrlPicture: String
    private lateinit var mImageInitUploadUrlThumbnail: String
    /**
     * Deserialized from map_any.txt; only its "realm" entry is read.
     */
    private lateinit var mMap: Map<String, Any>
    /**
     * Lazy, so each service is built on first use rather than when the fragment is created.
     */
    private val apiService by lazy {
        ApiService.create(Constant.BASE_API)
    }
    private val imageUploadApiService by lazy {
        ApiService.createImageUpload()
    }
    /**
     * The running step of the upload chain (init, thumbnail, full, commit; one at a time), disposed
     * when the view is destroyed.
     */
    var disposable: Disposable? = null

    private val TAG = "CameraUpload"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints the progress spinner with the primary color; SRC_ATOP keeps the drawable's own
        // shape and alpha.
        requireView().findViewById<ProgressBar>(R.id.progress).indeterminateDrawable.setColorFilter(
            ResourcesCompat.getColor(
                resources,
                R.color.colorPrimary,
                null
            ), PorterDuff.Mode.SRC_ATOP
        )
        // Throws if the fragment was built without arguments; newInstance puts the path under this
        // same key.
        mCurrentPhotoPath = arguments!!.getString("path")
        // Decoding, scaling and file writes all run here on the main thread before any network
        // work is scheduled.
        generateImages()
    }

    /**
     * Order matters: both resized files must exist before imageInitUpload, because the upload
     * steps send mFileUploadThumbNail and mFileUploadFull. The save steps use the original path.
     */
    private fun generateImages() {
        //Gernerate Thumbnails and save to internal Storage
        generateThumbnail()
        //Generate Fullsize Image and save to internal Storage
        generateFullsize()
        // Get Preferences
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        // Save new image to internal App
        if (sharedPreferences.getBoolean("image_save_app", true)) {
            // The default is true, so the photo is recorded unless the preference is turned off.
            saveInternalApp()
        }
        // Save new image to Galerie
        if (sharedPreferences.getBoolean("image_save_gallery", false)) {
            // The default is false, so the gallery copy happens only when enabled.
            saveGallery()
        }
        // Upload Image
        imageInitUpload()
    }

    private fun generateFullsize() {
        val file = File(mCurrentPhotoPath!!)
        mFileUploadFull = file
        var myBitmap = BitmapFactory.decodeFile(file.absolutePath)
        myBitmap =
            myBitmap.modifyOrientation(mCurrentPhotoPath!!)
        // The longer side becomes at most 2000 pixels; scaleFull shows worked numbers.
        val resizedBitmap = myBitmap.scaleFull(2000)

        //Save the image
        val directory = context!!.getDir("images_full", Context.MODE_PRIVATE)
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e("ImageSaver", "Error creating directory $directory")
        }
        // Uses the original file name inside the private directory, so a second photo with the
        // same name overwrites the first. createNewFile returns false on an existing file and
        // FileOutputStream truncates it anyway.
        val mypath = File(directory, file.name)
        mypath.createNewFile()
        val baos = ByteArrayOutputStream()
        // Compresses at JPEG quality 80 into memory, then writes the bytes in one call.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        val imageInByte = baos.toByteArray()
        val fos = FileOutputStream(mypath)
        fos.write(imageInByte)
        fos.flush()
        fos.close()
        mFileUploadFull = mypath
    }

    /**
     * Follows the same steps as generateFullsize, but center-crops to 400 by 400 and saves under
     * images_thumb.
     */
    fun generateThumbnail() {
        val file = File(mCurrentPhotoPath!!)
        var myBitmap = BitmapFactory.decodeFile(file.absolutePath)
        myBitmap =
            myBitmap.modifyOrientation(mCurrentPhotoPath!!)
        val resizedBitmap = myBitmap.scaleThumbNail(400)

        //Save the image
        val directory = context!!.getDir("images_thumb", Context.MODE_PRIVATE)
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e("ImageSaver", "Error creating directory $directory")
        }
        val mypath = File(directory, file.name)
        mypath.createNewFile()
        val baos = ByteArrayOutputStream()
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        val imageInByte = baos.toByteArray()
        val fos = FileOutputStream(mypath)
        fos.write(imageInByte)
        fos.flush()
        fos.close()
        mFileUploadThumbNail = mypath
    }

    /**
     * Builds the device and photo metadata JSON. Picture and thumbnail carry the fixed markers
     * "fullsize" and "thumb" at this stage; the response returns the URLs the two files are then
     * sent to.
     */
    fun imageInitUpload() {
        val inputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(inputStream)
        // The cast is unchecked; a missing or non-string realm fails below, when it is cast to
        // String.
        mMap = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val authorization = Authorization(context!!).key
        val jsonObject = JSONObject()
        jsonObject.put("os", getSystemVersion())
        jsonObject.put("appVersion", getAppVersion())
        // Coordinates are stored in preferences as strings, with "0.0" when none were saved.
        jsonObject.put("lon", sharedPreferences.getString("longitude", "0.0"))
        jsonObject.put("lat", sharedPreferences.getString("latitude", "0.0"))
        jsonObject.put("locale", getLocale(context!!))
        jsonObject.put("deviceid", getDeviceId(context!!))
        jsonObject.put("realm", mMap["realm"] as String)
        jsonObject.put("streamname", "LocationName")
        jsonObject.put("streamid", sharedPreferences.getString("image_stream_id", ""))
        jsonObject.put("FacebookUpload", "")
        jsonObject.put("rating", sharedPreferences.getString("image_rating", "0"))
        jsonObject.put("UserComment", "UserComment")
        jsonObject.put("type", "jpg")
        jsonObject.put("picture", "fullsize")
        jsonObject.put("thumbnail", "thumb")

        // subscribeOn(io) moves the request off the main thread; observeOn(mainThread) lets the
        // callbacks show toasts and start the next step.
        disposable = apiService.imageInitUpload(
            authorization!!,
            jsonObject.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: Model.ImageInitUpload ->
                mImageInitUploadUrlPicture = result.picture
                mImageInitUploadUrlThumbnail = result.thumbnail
                // Both URL fields are set before this call because imageThumbUpload and
                // imageCommitUpload read them.
                imageThumbUpload()
            }) { error: Throwable ->
                error.message?.let {
                    // A failure only shows its message, and the chain stops there with no retry; a
                    // null message shows nothing.
                    toast(context!!, it)
                }
            }
    }

    /**
     * Sends the thumbnail file as image/jpeg to the thumbnail URL from the init response; success
     * moves on to the full image.
     */
    fun imageThumbUpload() {
        val mediaType: MediaType? =
            MediaType.parse("image/jpeg")
        val fileBody: RequestBody =
            RequestBody.create(mediaType, mFileUploadThumbNail)
        // Replacing disposable is safe for the chain because the previous step has already
        // completed when this runs.
        disposable = imageUploadApiService.imageThumbUpload(mImageInitUploadUrlThumbnail, fileBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                imageFullUpload()
            }) { error: Throwable ->
                error.message?.let {
                    toast(context!!, it)
                }
            }
    }

    /**
     * Sends the resized full image to the picture URL in the same way; success triggers the
     * commit.
     */
    fun imageFullUpload() {
        val mediaType: MediaType? =
            MediaType.parse("image/jpeg")
        val fileBody: RequestBody =
            RequestBody.create(mediaType, mFileUploadFull)
        disposable = imageUploadApiService.imageFullUpload(mImageInitUploadUrlPicture, fileBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                imageCommitUpload()
            }) { error: Throwable ->
                error.message?.let {
                    toast(context!!, it)
                }
            }
    }

    /**
     * Repeats the init metadata, with two differences: UserComment comes from preferences, and
     * picture and thumbnail carry the URLs the files were sent to. This ties the uploaded objects
     * to the record.
     */
    fun imageCommitUpload() {
        val inputStream = context!!.openFileInput("map_any.txt")
        val objectInputStream = ObjectInputStream(inputStream)
        mMap = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val authorization = Authorization(context!!).key
        val jsonObject = JSONObject()
        jsonObject.put("os", getSystemVersion())
        jsonObject.put("appVersion", getAppVersion())
        jsonObject.put("lon", sharedPreferences.getString("longitude", "0.0"))
        jsonObject.put("lat", sharedPreferences.getString("latitude", "0.0"))
        jsonObject.put("locale", getLocale(context!!))
        jsonObject.put("deviceid", getDeviceId(context!!))
        jsonObject.put("realm", mMap["realm"] as String)
        jsonObject.put("streamname", "LocationName")
        jsonObject.put("streamid", sharedPreferences.getString("image_stream_id", ""))
        jsonObject.put("FacebookUpload", "")
        jsonObject.put("rating", sharedPreferences.getString("image_rating", "0"))
        jsonObject.put("UserComment", sharedPreferences.getString("image_comment", ""))
        jsonObject.put("type", "jpg")
        jsonObject.put("picture", mImageInitUploadUrlPicture)
        jsonObject.put("thumbnail", mImageInitUploadUrlThumbnail)

        disposable = apiService.imageCommitUpload(
            authorization!!,
            jsonObject.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: ResponseBody? ->
                onButtonPressed(Constant.NEXT)
            }) { error: Throwable ->
                error.message?.let {
                    toast(context!!, it)
                }
            }
    }

    /**
     * Forwards the action, tagged with this fragment's class, to the host activity.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, CameraUploadFragment::class.java)
        }
    }

    /**
     * A host that does not implement FragmentInteractionListener fails immediately at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing the step that is running also stops every later step, because each one is
        // started only from the previous success callback.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(v: View?) {

    }

    /**
     * Center-crops to a square. If extractThumbnail throws, the trace is printed and the original
     * bitmap is returned unscaled.
     */
    private fun Bitmap.scaleThumbNail(size: Int): Bitmap {
        return try {
            // This center-crops to a size x size square, so a 400x400 thumbnail
            // loses the edges of non-square photos. OPTIONS_RECYCLE_INPUT lets the source bitmap
            // be recycled.
            ThumbnailUtils.extractThumbnail(
                this,
                size,
                size,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            )
        } catch (e: Exception) {
            e.printStackTrace()
            this
        }
    }

    /**
     * Keeps the aspect ratio and scales the longer side to size. For example, 4000x3000 with size
     * 2000 gives ratio 2.0 and 2000x1500, and 1500x2500 gives ratio 1.25 and 1200x2000. A bitmap
     * whose sides are both under size comes back as is, but 2000x1000 still goes through
     * createScaledBitmap, with ratio 1.
     */
    private fun Bitmap.scaleFull(size: Int): Bitmap {
        var width = this.width
        var height = this.height

        if (width < size && height < size) {
            return this
        }
        // Scale by the longer side so it fits into the target size
        val ratio: Float =
            if (width > height) {
                width.toFloat() / size.toFloat()
            } else {
                height.toFloat() / size.toFloat()
            }
        width = (width / ratio).toInt()
        height = (height / ratio).toInt()
        return Bitmap.createScaledBitmap(this, width, height, true)
    }

    /**
     * Appends one MyPhoto record for the original file name to the JSON list stored under
     * "photo_list". Each nested getString asks for the same key twice, so when the key is absent
     * the inner default is what gets used.
     */
    private fun saveInternalApp() {
        // Create File
        val file = File(mCurrentPhotoPath)
        // Create Image Item
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val newPhoto = MyPhotoData.MyPhoto(
            comment =
            sharedPreferences.getString(
                "image_comment",
                sharedPreferences.getString("image_comment", "")
            )!!,
            timeStampUTC = System.currentTimeMillis().toString(),
            rating = sharedPreferences.getString(
                "image_rating",
                sharedPreferences.getString("image_rating", "0")
            )!!,
            lat = sharedPreferences.getString(
                "latitude",
                sharedPreferences.getString(
                    "latitude",
                    "0.0"
                )
            )!!,
            lon = sharedPreferences.getString(
                "longitude",
                sharedPreferences.getString(
                    "longitude",
                    "0.0"
                )
            )!!,
            streamId = sharedPreferences.getString(
                "image_stream_id",
                sharedPreferences.getString("image_stream_id", "")
            )!!,
            locationName = sharedPreferences.getString(
                "image_stream_name",
                "LocationName"
            )!!,
            name = file.name
        )
        var myPhotoList = MyPhotoData.MyPhotoList(mutableListOf())
        // An empty string means no list has been saved yet, so the fresh empty list is kept.
        val restoredText = sharedPreferences.getString("photo_list", "")!!
        if (restoredText.isNotEmpty()) {
            myPhotoList =
                Gson().fromJson(restoredText, MyPhotoData.MyPhotoList::class.java)
        }
        myPhotoList.items.add(newPhoto)
        val jsonText: String = Gson().toJson(myPhotoList)
        // apply writes asynchronously; the whole list is reserialized on every photo.
        sharedPreferences.edit().putString("photo_list", jsonText).apply()
    }

    /**
     * Copies the original, not the resized image, into a new file under DCIM/Camera, inserts a
     * MediaStore row for it and broadcasts a scan request.
     */
    private fun saveGallery() {
        var f: File? = null
        try {
            f = createImageFileForGalerie()
            Log.i(TAG, "Leeres ImageFile erstellt für Galerie speichern. Pfad: " + f!!.absolutePath)
        } catch (ioe: Exception) {
            Log.e(TAG, ioe.toString())
        }
        val sourcefile = File(mCurrentPhotoPath!!)
        // If the file could not be created, registration is skipped; a failed copy is only logged,
        // and registration still goes ahead.
        if (f != null) {
            try {
                copyFile(sourcefile, f)
                Log.i(TAG, "File Kopiert!")
            } catch (ioe: Exception) {
                Log.e(TAG, ioe.toString())
            }
            val values = ContentValues(4)
            val date = System.currentTimeMillis()
            values.put(MediaStore.Images.Media.TITLE, f.name)
            // MediaStore expects DATE_ADDED in seconds, hence the division of the millisecond
            // clock.
            values.put(MediaStore.Images.Media.DATE_ADDED, (date / 1000).toInt())
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            // The DATA column is given the absolute file path so the row points at the copied
            // file.
            values.put(MediaStore.MediaColumns.DATA, f.absolutePath)
            val uri = context!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            context!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            Log.i(TAG, "File der Galerie bekannt gemacht")
        }
    }

    //Neue leere Datei anlegen. Namensvergabe anhand eines Zeitstempels
    private fun createImageFileForGalerie(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("HHmmss").format(Date())

        // The prefix joins the yyyyMMdd and HHmmss patterns around "T"; createTempFile then adds
        // random digits before ".jpeg", so two photos taken in the same second still get distinct
        // names.
        val imageFileName: String =
            SimpleDateFormat("yyyyMMdd").format(Date()) + "T" + timeStamp
        // The public DCIM/Camera folder is created if it is missing.
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/")

        if (!storageDir.exists()) storageDir.mkdirs()
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpeg",  /* suffix */
            storageDir /* directory */
        )

        return image
    }

    /*
     * Kopieren eines Files
     */
    fun copyFile(sourceFile: File?, destFile: File) {
        // A null source returns silently, leaving destFile as created and empty.
        if (sourceFile == null) {
            return
        }
        var source: FileChannel? = null
        var destination: FileChannel? = null
        source = FileInputStream(sourceFile).channel
        destination = FileOutputStream(destFile).channel
        if (destination != null && source != null) {
            // Copies source.size() bytes into the destination, starting at position 0, in a single
            // transferFrom call.
            destination.transferFrom(source, 0, source.size())
        }
        source?.close()
        destination?.close()
    }

    companion object {
        /**
         * Stores the path under "path", the key onViewCreated reads; the fragment should be
         * created this way so its arguments are present.
         */
        fun newInstance(mCurrentPhotoPath: String): CameraUploadFragment {
            val bundle = Bundle()
            bundle.putString("path", mCurrentPhotoPath)
            val cameraUploadFragment = CameraUploadFragment()
            cameraUploadFragment.arguments = bundle
            return cameraUploadFragment
        }
    }
}
