package framework.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import androidx.core.content.ContextCompat

/**
 * Finds the device's location once through Android's LocationManager: the last one the chosen provider
 * knows, else the next one it reports. Without the location permission, or with the provider off, the
 * listener hears onLocationNotFound.
 */
class LocationHelper(private val context: Context) {

    /**
     * Each method wraps the LocationManager provider it asks.
     */
    enum class Method(val provider: String) {
        GPS(LocationManager.GPS_PROVIDER)
    }

    interface Listener {
        fun onLocationFound(location: Location?)
        fun onLocationNotFound()
    }

    fun getLocation(method: Method, listener: Listener) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Asking a provider without the permission would throw a SecurityException, so both cases
        // are reported as not found first.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            || !locationManager.isProviderEnabled(method.provider)) {
            listener.onLocationNotFound()
            return
        }
        // The last known fix is taken as it is, however old.
        val lastLocation = locationManager.getLastKnownLocation(method.provider)
        if (lastLocation != null) {
            listener.onLocationFound(lastLocation)
        } else {
            // One fix is delivered on the main thread, after which the request ends.
            locationManager.requestSingleUpdate(method.provider, object : LocationListener {
                override fun onLocationChanged(location: Location) = listener.onLocationFound(location)
            }, Looper.getMainLooper())
        }
    }
}
