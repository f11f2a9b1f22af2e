/* Stand-in for Google Play services' CameraUpdateFactory (see MapView.kt). */
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }

    /** The highest zoom (at most 21) that shows the bounds inside the map less padding on each side. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
        val width = map.view.width - 2 * padding
        val height = map.view.height - 2 * padding
        check(width > 0 && height > 0) { "Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0." }
        var zoom = 21f
        while (zoom > 0f) {
            val projection = Projection(CameraPosition(bounds.center, zoom, 0f, 0f), width, height, map.view.resources.displayMetrics.density)
            val sw = projection.toScreenLocation(bounds.southwest)
            val ne = projection.toScreenLocation(bounds.northeast)
            if (sw.x >= 0 && ne.x <= width && ne.y >= 0 && sw.y <= height) break
            // The zoom drops in quarter steps, so the fit is coarser than the real factory's.
            zoom -= 0.25f
        }
        CameraPosition(bounds.center, zoom, 0f, 0f)
    }
}
