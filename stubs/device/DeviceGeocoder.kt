package framework.host

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.util.Locale

/**
 * Stand-in for the device's geocoding service, which this host lacks (Android's Geocoder asks it, and under
 * Robolectric the synchronous getFromLocationName waits for it and times out). Named in robolectric.properties, so
 * the start and the tests use it alike: it answers from the places in stubs/device/places.tsv (name, latitude,
 * longitude), those whose name the asked name holds, and with an empty list for a place it does not know.
 */
@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    protected fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        File("stubs/device/places.tsv").readLines().map { it.split('\t') }
            .filter { it.size == 3 && locationName.contains(it[0], ignoreCase = true) }.take(maxResults)
            .map { (name, latitude, longitude) ->
                Address(Locale.getDefault()).apply { featureName = name; this.latitude = latitude.toDouble(); this.longitude = longitude.toDouble() }
            }
}
