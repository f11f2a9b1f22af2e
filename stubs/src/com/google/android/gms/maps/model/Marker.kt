/* Stand-in for Google Play services' Marker (see ../MapView.kt): a marker kept by its map, which redraws on each change. */
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {

    private var infoWindowShown = false

    var position: LatLng = options.position
        set(value) { field = value; map.view.invalidate() }
    var title: String? = options.title
        set(value) { field = value; map.view.invalidate() }
    var snippet: String? = options.snippet
        set(value) { field = value; map.view.invalidate() }
    var isVisible: Boolean = options.isVisible
        set(value) { field = value; map.view.invalidate() }
    var icon: BitmapDescriptor? = options.icon
        set(value) { field = value; map.view.invalidate() }

    /** One info window at a time, as on the real map. */
    fun showInfoWindow() {
        map.markers.forEach { it.infoWindowShown = false }
        infoWindowShown = true
        map.view.invalidate()
    }

    fun isInfoWindowShown() = infoWindowShown

    fun remove() {
        map.markers.remove(this)
        map.view.invalidate()
    }
}
