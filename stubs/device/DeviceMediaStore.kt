package framework.host

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

/**
 * Stand-in for the device's media store decoding a picked picture (MediaStore.Images.Media.getBitmap), where
 * Robolectric answers a blank 100 x 100 one. Named in robolectric.properties: it decodes what the content resolver
 * gives for the address, and fails as Android does for what is no picture.
 */
@Implements(MediaStore.Images.Media::class)
class DeviceMediaStore {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: throw IOException("no picture at $uri")
    }
}
