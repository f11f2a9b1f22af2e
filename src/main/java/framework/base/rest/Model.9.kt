package framework.base.rest

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import java.io.Serializable

class Model {

    data class Tag(
        var tag: String = ""
    )

    /**
     * Property names match the REST payload's field casing, which is why they break Kotlin naming
     * style.
     */
    data class Car(
        var UserName: String = "",
        var UserGroups: String = "",
        var FirstName: String = "",
        var LastName: String = "",
        var Email: String = "",
        var UserAvatarUrl: String = "",
        var AvatarUrl: String = "",
        var UserId: String = "",
        var ContactAllowed: Int = 0,
        var Property1: String = "",
        var Property2: String = "",
        var UserDescription: String = "",
        var Description: String = "",
        var LastLocationLat: String ="",
        var LastLocationLon: String="",
        var LastLocationUpdate: String = ""
    ): ClusterItem {

        override fun getPosition(): LatLng {
            val lat = LastLocationLat.toDouble()
            val lon = LastLocationLon.toDouble()
            // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so
            // out-of-range values still yield a marker.
            return LatLng(lat, lon)
        }

        override fun getTitle(): String? {
            return UserName
        }

        override fun getSnippet(): String? {
            return ""
        }
    }

    data class InstagramList(
        var items: MutableList<Instagram> = arrayListOf()
    ) : Serializable

}
