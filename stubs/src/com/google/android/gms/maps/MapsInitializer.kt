/* Stand-in for Google Play services' MapsInitializer (see MapView.kt): nothing to load, always succeeds. */
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    @JvmStatic
    fun initialize(context: Context): Int = 0
}
