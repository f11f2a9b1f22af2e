/*
 * Stand-in for Google Play services' MapView (the map renderer is a host service no machine here has:
 * under Robolectric the real view only shows "won't run without Google Play services" and its map never
 * becomes ready). Same name as the library class, so it wins on the classpath; the library's other
 * classes (LatLng, MarkerOptions, CameraPosition, ...) and android-maps-utils stay real. The map is ready
 * at once, keeps its markers and camera, draws them plainly and passes marker taps on.
 */
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private val map = GoogleMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.density }

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(232, 236, 224))
    }

    /**
     * These calls do nothing here; the real view needs them forwarded to show and free its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onLowMemory() {}

    /** The map is ready at once; like the real view, the callback comes later on the main thread. */
    open fun getMapAsync(callback: OnMapReadyCallback) {
        post { callback.onMapReady(map) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val projection = map.projection
        for (marker in map.markers.filter { it.isVisible }) {
            val point = projection.toScreenLocation(marker.position)
            val icon = marker.icon?.bitmap
            if (icon != null) {
                canvas.drawBitmap(icon, point.x - icon.width / 2f, point.y - icon.height.toFloat(), null)
            } else {
                paint.color = Color.rgb(200, 40, 40)
                canvas.drawCircle(point.x.toFloat(), point.y - paint.textSize, paint.textSize / 1.5f, paint)
            }
            // Only the title is drawn; the real default info window also shows the snippet.
            if (marker.isInfoWindowShown()) {
                paint.color = Color.BLACK
                canvas.drawText(marker.title ?: "", point.x.toFloat(), point.y - 3 * paint.textSize, paint)
            }
        }
    }

    /** A tap on a marker goes to the map's marker click listener; unless it takes the tap, the marker shows its title. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return true
        val projection = map.projection
        val reach = 24 * resources.displayMetrics.density
        val marker = map.markers.lastOrNull { marker ->
            val point = projection.toScreenLocation(marker.position)
            marker.isVisible && Math.hypot(point.x - event.x.toDouble(), point.y - reach / 2 - event.y.toDouble()) <= reach
        } ?: return true
        if (map.markerClickListener?.onMarkerClick(marker) != true) marker.showInfoWindow()
        return true
    }
}
