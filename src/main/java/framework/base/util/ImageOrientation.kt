/*
 * Turns a decoded photo upright by reading the EXIF orientation tag of its source file and
 * applying the matching rotation or mirror to a new bitmap.
 */
package framework.base.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/** This photo turned upright as the EXIF orientation of the file at imagePath says. */
fun Bitmap.modifyOrientation(imagePath: String): Bitmap {
    val matrix = Matrix()
    // A file without the tag reads as ORIENTATION_NORMAL and reaches else, which returns this same
    // bitmap uncopied; transpose and transverse values do the same.
    when (ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.preScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.preScale(1f, -1f)
        else -> return this
    }
    // A 90 or 270 turn gives a bitmap with width and height swapped; the true flag filters the
    // result smoothly.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
