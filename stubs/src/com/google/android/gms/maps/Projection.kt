/* Stand-in for Google Play services' Projection (see MapView.kt): Web Mercator around the camera, 256 dp tiles. */
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The camera's bearing and tilt are never applied here. The target is always at the view's centre
 * with north up, whereas the real Projection turns and tilts with the camera.
 */
class Projection internal constructor(private val camera: CameraPosition, private val width: Int, private val height: Int, density: Float) {

    private val worldSize = 256 * density * 2.0.pow(camera.zoom.toDouble())

    fun toScreenLocation(location: LatLng): Point {
        val (x, y) = world(location)
        val (cx, cy) = world(camera.target)
        var dx = x - cx
        if (dx > worldSize / 2) dx -= worldSize else if (dx < -worldSize / 2) dx += worldSize
        return Point((width / 2 + dx).roundToInt(), (height / 2 + y - cy).roundToInt())
    }

    fun fromScreenLocation(point: Point): LatLng {
        val (cx, cy) = world(camera.target)
        val x = (cx + point.x - width / 2) / worldSize
        val y = (cy + point.y - height / 2) / worldSize
        return LatLng(atan(exp(PI * (1 - 2 * y))) * 360 / PI - 90, x * 360 - 180)
    }

    fun getVisibleRegion(): VisibleRegion {
        val nearLeft = fromScreenLocation(Point(0, height))
        val nearRight = fromScreenLocation(Point(width, height))
        val farLeft = fromScreenLocation(Point(0, 0))
        val farRight = fromScreenLocation(Point(width, 0))
        return VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds(nearLeft, farRight))
    }

    private fun world(location: LatLng): Pair<Double, Double> {
        val s = sin(location.latitude * PI / 180).coerceIn(-0.9999, 0.9999)
        return Pair((location.longitude + 180) / 360 * worldSize, (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * worldSize)
    }
}
