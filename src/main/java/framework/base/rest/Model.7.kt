package framework.base.rest

import com.squareup.moshi.Json
import java.io.Serializable

// The nested User data class holds a user's profile and location fields as JSON-mapped properties.
class Model {
    /**
     * Every property has a default, so the class gets a no-argument constructor and a JSON object
     * missing any key still decodes, leaving "" or 0. Location values stay strings as sent.
     * Serializable lets a User travel whole in a Bundle or Intent.
     */
    data class User(
        @field:Json(name = "UserName") var UserName: String = "",
        @field:Json(name = "FirstName") var firstname: String = "",
        @field:Json(name = "LastName") var lastname: String = "",
        @field:Json(name = "Email") var email: String = "",
        @field:Json(name = "AvatarUrl") var avatarUrl: String = "",
        @field:Json(name = "UserId") var userId: String = "",
        @field:Json(name = "ContactAllowed") var contactAllowed: Int = 0,
        @field:Json(name = "Property1") var property1: String = "",
        @field:Json(name = "Property2") var property2: String = "",
        @field:Json(name = "Description") var description: String = "",
        @field:Json(name = "TagsOffering") var tagsOffering: String = "",
        @field:Json(name = "TagsSeekingFor") var tagsSeekingFor: String = "",
        @field:Json(name = "LastLocationLat") var LastLocationLat: String = "",
        @field:Json(name = "LastLocationLon") var LastLocationLon: String = "",
        @field:Json(name = "LastLocationUpdate") var LastLocationUpdate: String = ""
    ) : Serializable
}
