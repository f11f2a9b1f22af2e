/*
 * Runs the capture flow in three stages. onCreate starts the camera or gallery once.
 * onActivityResult checks the picture and shows the first step, and fragmentInteraction walks the
 * steps after it. mPhotoPath is the state they share: it is set before the outside app starts,
 * kept across recreation, and handed to the upload step.
 */
package framework.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import framework.base.constant.Constant
import framework.base.fragment.CameraCommentFragment
import framework.base.fragment.CameraLocationFragment
import framework.base.fragment.CameraUploadFragment
import framework.helper.toast

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes a picture with the device's camera app (type CAMERA) or picks one from the gallery (type PICKER), then runs
 * CameraLocationFragment, CameraCommentFragment and CameraUploadFragment in turn: NEXT goes on, any other action
 * ends the activity.
 */
class CameraActivity : BaseActivity(), FragmentInteractionListener {

    /**
     * These values are also the request codes passed to startActivityForResult, so
     * onActivityResult can tell which source answered from requestCode.
     */
    companion object {
        val CAMERA = 1
        val PICKER = 2
    }

    // the picture's file; the camera app writes it, a picked image is copied into it
    private var mPhotoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        // The path is restored first, so a result that arrives after the activity was recreated
        // still finds its file.
        mPhotoPath = savedInstanceState?.getString("path")
        // takePicture runs only on a fresh start; on recreation the outside app was already
        // launched and its result is still to come.
        if (savedInstanceState == null) {
            // Without a "type" extra the camera is used.
            takePicture(intent.getIntExtra("type", CAMERA))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("path", mPhotoPath)
    }

    private fun takePicture(type: Int) {
        // cache/images is the folder the app's file provider shares
        val directory = File(cacheDir, "images")
        directory.mkdirs()
        val file = File(directory, "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg")
        // The path is stored before the launch because the result comes back in a separate
        // callback, onActivityResult.
        mPhotoPath = file.absolutePath
        // The picker gets no output URI; the chosen image is copied into the file afterwards. The
        // camera gets the file through the file provider, with write permission granted so the
        // camera app can write into it.
        val intent = if (type == PICKER) {
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        } else {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // If no app handles the intent, a toast is shown and the activity closes without a result.
        try {
            startActivityForResult(intent, type)
        } catch (e: ActivityNotFoundException) {
            toast(this, getString(R.string.camera_not_available))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = File(mPhotoPath ?: "")
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == PICKER) {
                // Only a picker result needs copying. Any failure here (missing data, unreadable
                // stream) deletes the partly written file, so the length check below then ends the
                // flow.
                contentResolver.openInputStream(data!!.data!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        } catch (e: Exception) {
            file.delete()
        }
        // a cancelled or empty picture ends the upload before it starts
        if (resultCode != Activity.RESULT_OK || file.length() == 0L) {
            finish()
            return
        }
        // Only an OK result with a non-empty file reaches the location step.
        show(CameraLocationFragment.newInstance())
    }

    private fun show(fragment: Fragment) {
        // replace keeps one step in the container at a time; each new step drops the previous one.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutCamera, fragment).commit()
    }

    override fun fragmentInteraction(action: Int, fragmentClass: Class<*>) {
        // Any action other than NEXT, from any step, ends the whole flow.
        if (action != Constant.NEXT) {
            finish()
            return
        }
        // Which step reported NEXT decides the next one. Classes not listed here are ignored.
        when (fragmentClass) {
            CameraLocationFragment::class.java -> show(CameraCommentFragment.newInstance())
            CameraCommentFragment::class.java -> show(CameraUploadFragment.newInstance(mPhotoPath!!))
            CameraUploadFragment::class.java -> {
                toast(this, getString(R.string.photo_uploaded))
                finish()
            }
        }
    }

    /**
     * Theme changes asked for by the steps are ignored; this screen keeps its theme.
     */
    override fun appThemeChanger(theme: String) {
    }
}
