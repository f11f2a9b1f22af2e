package framework.base

import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.preference.PreferenceManager

/**
 * While it runs, sends this device's location for the logged-in user ("user_id") to the maps backend
 * (ApiMaps.sendLocation): every minute once started with ACTION_SPEED_FAST, else (e.g. restarted by the
 * system) only after a significant move. Without the location permission it stops.
 */
class LocationUpdatesService : Service(), LocationListener {

    companion object {
        const val ACTION_SPEED_FAST = "framework.base.LocationUpdatesService.ACTION_SPEED_FAST"
        /**
         * 60000 ms, i.e. one minute.
         */
        private const val FAST_INTERVAL = 60000L
        /**
         * 15 minutes between updates and 500 m of movement, both required in the slow mode.
         */
        private const val SIGNIFICANT_INTERVAL = 15 * 60000L
        private const val SIGNIFICANT_DISTANCE = 500f
    }

    /**
     * Built only when the first location is sent; the empty callback ignores the backend's answer.
     */
    private val apiMaps: ApiMaps by lazy { ApiMaps(this) { _, _ -> } }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val fast = intent?.action == ACTION_SPEED_FAST
        // A repeated start command replaces the running request instead of adding a second one, so
        // switching speed takes effect.
        locationManager.removeUpdates(this)
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                if (fast) FAST_INTERVAL else SIGNIFICANT_INTERVAL, if (fast) 0f else SIGNIFICANT_DISTANCE, this)
        } catch (e: SecurityException) {
            stopSelf()
            return START_NOT_STICKY
        }
        // After the system restarts the service the intent is null, so it carries on in the slow
        // mode.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        val userId = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "") ?: ""
        // With nobody logged in nothing is sent.
        if (userId.isNotEmpty()) apiMaps.sendLocation(userId, location.latitude, location.longitude)
    }

    override fun onDestroy() {
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        apiMaps.destroy()
        super.onDestroy()
    }
}
