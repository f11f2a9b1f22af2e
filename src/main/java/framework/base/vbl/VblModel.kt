/*
 * Data classes that Moshi maps to and from JSON for teams, players and MVP results. A Team carries
 * its players, and each Player carries a PortraitPhoto and a list of PlayerInfo pairs. Mvp splits
 * into male and female MvpData, each with one Winner (a player plus a team) and a list of
 * candidate players. Most properties have empty defaults, which Moshi-generated adapters use when
 * a key is absent from the JSON.
 */
package framework.base.vbl

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

object VblModel {


    @JsonClass(generateAdapter = true)
    data class Team(
            @Json(name = "id") val id: String = "",
            @Json(name = "name") val name: String = "",
            @Json(name = "shortName") val shortName: String = "",
            @Json(name = "logoImage400") val teamLogo: String = "",
            @Json(name = "teamPhoto1000") val teamPhoto: String = "",
            @Json(name = "players") val players: MutableList<Player> = ArrayList()
    )

    /**
     * The player and team properties have no defaults, so both must be present when this is
     * parsed. The mutable selected flag can be changed in place.
     */
    @JsonClass(generateAdapter = true)
    data class PlayerVoting(
            val player: Player,
            val team: Team,
            var selected: Boolean = false)

    /**
     * Because selected is a constructor property, flipping it changes equals and hashCode. A
     * Player stored in a hash-based collection can no longer be found after the flag changes.
     */
    @JsonClass(generateAdapter = true)
    data class Player(
            @Json(name = "id") val id: String = "",
            @Json(name = "name") val name: String = "",
            @Json(name = "jerseyNumber") val jerseyNumber: String = "",
            @Json(name = "portraitPhoto600") val photo: String = "",
            @Json(name = "position") val position: String = "",
            @Json(name = "nationality") val nationality: String = "",
            @Json(name = "bodySize") val bodySize: String = "",
            @Json(name = "yearOfBirth") val yearOfBirth: String = "",
            @Json(name = "portraitPhoto") val portraitPhoto: PortraitPhoto = PortraitPhoto(),
            val playerInfoList: MutableList<PlayerInfo> = ArrayList(),
            var selected: Boolean = false
    ) : Serializable {
        /**
         * Leaves id empty and gives every other property its default, so only the name is set.
         */
        constructor(name: String) : this("", name)
    }

    @JsonClass(generateAdapter = true)
    data class PortraitPhoto(
            @Json(name = "id") val id: String = "",
            @Json(name = "remoteUrl") val remoteUrl: String = ""
    ) : Serializable

    /**
     * The value property has no default, so Moshi reports an error when the value key is missing.
     */
    @JsonClass(generateAdapter = true)
    data class PlayerInfo(val key: String = "", val value: String) : Serializable

    @JsonClass(generateAdapter = true)
    data class Mvp(
            @Json(name = "male") val male: MvpData = MvpData(),
            @Json(name = "female") val female: MvpData = MvpData()
    )

    @JsonClass(generateAdapter = true)
    data class MvpData(
            @Json(name = "winner") val winner: Winner = Winner(),
            @Json(name = "choices") val choices: MutableList<Player> = ArrayList()
    )

    /**
     * When the JSON has no winner, the defaults give an empty Player and an empty Team rather than
     * null.
     */
    @JsonClass(generateAdapter = true)
    data class Winner(
            @Json(name = "player") val player: Player = Player(),
            @Json(name = "team") val team: Team = Team()
    )

}
