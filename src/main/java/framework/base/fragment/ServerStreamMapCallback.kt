package framework.base.fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import framework.base.rest.Model

/**
 * Marks a photo stream's place on the map with the stream's name and centres the camera on it at
 * zoom 12. A stream without readable coordinates leaves the map empty.
 */
internal class ServerStreamMapCallback(private val serverStream: Model.ServerStream) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        // The coordinates are strings: "48.1" is read, while "" or text returns before a marker or
        // camera move.
        val lat = serverStream.lat.toDoubleOrNull() ?: return
        val lon = serverStream.lon.toDoubleOrNull() ?: return
        val location = LatLng(lat, lon)
        // showInfoWindow opens the name bubble without waiting for a tap on the marker.
        googleMap.addMarker(MarkerOptions().position(location).title(serverStream.streamName)).showInfoWindow()
        // Animates rather than jumps to the place.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
            .target(location)
            .zoom(12f)
            .build()))
    }
}
