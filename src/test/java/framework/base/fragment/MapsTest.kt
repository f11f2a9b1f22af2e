/*
 * Covers the map screens and location helpers under Robolectric. Each test registers a device and
 * stores the theme and realm. It then opens a map fragment in DetailActivity or calls
 * LocationHelper or LocationUpdatesService directly. waitFor pumps the main looper until a value
 * is non-null, and mapOf obtains the GoogleMap through getMapAsync so its markers and camera can
 * be read. The last test reads back through ApiMaps the location the service sent.
 */
package framework.base.fragment

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLngBounds
import framework.StandIn
import framework.base.ApiMaps
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.LocationHelper
import framework.base.LocationUpdatesService
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun registerDevice() {
        StandIn.start()
        ConfigChain(context).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        val registered = ApiService.create(Constant.BASE_API).register(JSONObject().put("realm", "sample").toString()).blockingFirst()
        Authorization(context).generate(registered.appId, registered.deviceId)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("realm", "sample").apply()
    }

    /**
     * Up to 200 rounds, each advancing the main looper's clock by 50 ms and then sleeping 20 ms of
     * real time. It returns the first non-null value or fails with "timed out".
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The return inside let leaves waitFor itself as soon as a value is there.
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun mapOf(activity: DetailActivity): GoogleMap {
        var map: GoogleMap? = null
        // getMapAsync delivers the map on the main looper, so the callback runs only while waitFor
        // idles it.
        activity.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        return waitFor { map }
    }

    @Test
    fun participantsMapShowsTheStandInsUsersWhereTheyWereLast() {
        // as TableFragment's bottom button opens it
        val intent = Intent(context, DetailActivity::class.java).putExtra("data", "")
            .putExtra("fragment", MapViewByLocationFragment::class.java as Serializable)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        val map = mapOf(activity)

        // Waits for all three markers to have an icon, not just to exist.
        val markers = waitFor { map.markers.takeIf { m -> m.size == 3 && m.all { it.icon != null } } }
        // Titles are sorted before comparing, so the order the markers were added in does not
        // matter.
        assertEquals(listOf("Anna Berg", "Ben Cole", "Clara Adler"), markers.mapNotNull { it.title }.sorted())
        val anna = markers.first { it.title == "Anna Berg" }.position
        assertEquals(52.52, anna.latitude, 1e-6)
        assertEquals(13.405, anna.longitude, 1e-6)
        // the camera was fitted to all of them
        val center = markers.fold(LatLngBounds.builder()) { b, m -> b.include(m.position) }.build().center
        assertEquals(center, map.cameraPosition.target)
        val visible = map.projection.getVisibleRegion().latLngBounds
        // Every marker must lie inside the region the camera shows.
        assertTrue(markers.all { visible.contains(it.position) })
    }

    @Test
    fun photoStreamMapMarksTheStreamsPlace() {
        // Latitude and longitude reach the screen as strings in the serialized ServerStream.
        val stream = Model.ServerStream(streamName = "Stadtfest", lat = "52.5200", lon = "13.4050")
        val intent = Intent(context, DetailActivity::class.java).putExtra("serverStream", stream)
            .putExtra("fragment", MapViewFragment::class.java as Serializable)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        val map = mapOf(activity)

        val marker = waitFor { map.markers.singleOrNull() }
        assertEquals("Stadtfest", marker.title)
        // The stream's marker has its info window open without any tap.
        assertTrue(marker.isInfoWindowShown())
        assertEquals(52.52, map.cameraPosition.target.latitude, 1e-6)
        // The camera sits on the stream's latitude at zoom 12.
        assertEquals(12f, map.cameraPosition.zoom)
    }

    @Test
    fun calendarPlaceIsLookedUpByItsAddressLineAndTitledByItsFirst() {
        // The location extra has two lines: the first becomes the marker's title, the second is
        // the address to look up.
        val intent = Intent(context, DetailActivity::class.java).putExtra("location", "Frühjahrskonzert\nStadthalle, Marktplatz 1, Exampletown")
            .putExtra("fragment", MapViewFragment::class.java as Serializable)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // mapOf is called inside the wait, so each round asks for the map again before reading its
        // markers.
        val marker = waitFor { mapOf(activity).markers.singleOrNull() }
        assertEquals("Frühjahrskonzert", marker.title)
        assertEquals(50.9413, marker.position.latitude, 1e-6)
    }

    @Test
    fun locationHelperNeedsThePermissionAndThenGivesTheGpsLocation() {
        val found = ArrayList<Location?>()
        var notFound = 0
        val listener = object : LocationHelper.Listener {
            override fun onLocationFound(location: Location?) { found.add(location) }
            override fun onLocationNotFound() { notFound++ }
        }
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4 }
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location)

        // Without ACCESS_FINE_LOCATION the helper reports not found once, even though GPS is
        // enabled and has a last location.
        LocationHelper(context).getLocation(LocationHelper.Method.GPS, listener)
        assertEquals(1, notFound)

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationHelper(context).getLocation(LocationHelper.Method.GPS, listener)
        // After the grant, the same call reports the last known GPS location set above, and the
        // not-found count stays at one.
        assertEquals(listOf(location), found)
    }

    @Test
    fun locationUpdatesServiceSendsTheLoggedInUsersLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // u-1002 is the logged-in user the service reports for; the same id is looked up below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "u-1002").apply()
        // The service is started with ACTION_SPEED_FAST before any location is simulated, so its
        // updates are set up to receive it.
        val service = Robolectric.buildService(LocationUpdatesService::class.java,
            Intent().setAction(LocationUpdatesService.ACTION_SPEED_FAST)).create().startCommand(0, 1).get()
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.1; longitude = 11.6 })

        var ben: Model.Car? = null
        waitFor {
            // Each round asks ApiMaps again; the callback keeps the car of u-1002. The wait ends
            // once its latitude reads 48.1, the simulated value as a string.
            ApiMaps(context) { _, cars -> ben = cars.first { it.UserId == "u-1002" } }.getLocations()
            ben?.takeIf { it.LastLocationLat == "48.1" }
        }
        assertEquals("11.6", ben!!.LastLocationLon)
        // The service is built by hand, so it is also destroyed by hand at the end.
        service.onDestroy()
    }
}
