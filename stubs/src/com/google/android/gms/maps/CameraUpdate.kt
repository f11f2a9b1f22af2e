/* Stand-in for Google Play services' CameraUpdate (see MapView.kt): the camera position it leads a map to. */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val position: (GoogleMap) -> CameraPosition)
