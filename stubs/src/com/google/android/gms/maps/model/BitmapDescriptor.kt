/* Stand-in for Google Play services' BitmapDescriptor and BitmapDescriptorFactory (see ../MapView.kt): a marker image. */
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(internal val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
