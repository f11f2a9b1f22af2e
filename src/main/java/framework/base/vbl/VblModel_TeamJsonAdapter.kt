/*
 * Converts a VblModel.Team to and from a JSON object, mapping the JSON keys "logoImage400" and
 * "teamPhoto1000" onto the teamLogo and teamPhoto properties in both directions. Five string
 * fields share one String adapter, while "players" goes through a list adapter for Player obtained
 * from the same Moshi instance. Reading accepts the keys in any order, skips unknown ones and
 * fills absent ones from a default Team, while writing emits all six keys in a fixed order.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import framework.base.vbl.VblModel.Player

class VblModel_TeamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VblModel.Team>() {
  /**
   * The indices 0 to 5 returned by selectName follow this order, so adding or moving a name means
   * renumbering the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "shortName",
      "logoImage400", "teamPhoto1000", "players")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Built from a parameterized MutableList<Player> type so that Moshi knows the element type, and
   * each element is decoded by whatever Player adapter that Moshi instance provides.
   */
  private val mutableListOfPlayerAdapter: JsonAdapter<MutableList<Player>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, Player::class.java),
      emptySet(), "players")

  override fun fromJson(reader: JsonReader): VblModel.Team {
    var id: String? = null
    var name: String? = null
    var shortName: String? = null
    var teamLogo: String? = null
    var teamPhoto: String? = null
    var players: MutableList<Player>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> shortName = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'shortName' was null at ${reader.path}")
        3 -> teamLogo = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'teamLogo' was null at ${reader.path}")
        4 -> teamPhoto = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'teamPhoto' was null at ${reader.path}")
        // A "players": null entry throws, while a missing "players" key leaves the default list
        // from Team().
        5 -> players = mutableListOfPlayerAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'players' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: the input {"id":"7","name":"X"} yields a Team with id "7" and name "X", and every
    // other property as in Team().
    return VblModel.Team().copy(id = id ?: VblModel.Team().id,
        name = name ?: VblModel.Team().name,
        shortName = shortName ?: VblModel.Team().shortName,
        teamLogo = teamLogo ?: VblModel.Team().teamLogo,
        teamPhoto = teamPhoto ?: VblModel.Team().teamPhoto,
        players = players ?: VblModel.Team().players)
  }

  override fun toJson(writer: JsonWriter, value: VblModel.Team?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("shortName")
    stringAdapter.toJson(writer, value.shortName)
    writer.name("logoImage400")
    stringAdapter.toJson(writer, value.teamLogo)
    writer.name("teamPhoto1000")
    stringAdapter.toJson(writer, value.teamPhoto)
    writer.name("players")
    mutableListOfPlayerAdapter.toJson(writer, value.players)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("VblModel.Team").append(')') }
}
