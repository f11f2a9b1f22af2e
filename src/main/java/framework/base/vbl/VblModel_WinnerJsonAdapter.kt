/*
 * Converts a VblModel.Winner to and from a JSON object that holds a nested "player" object and a
 * nested "team" object. Each one is handed to the Player or VblModel.Team adapter that the Moshi
 * instance supplies. Reading skips unknown keys and fills absent ones from a default Winner, while
 * writing emits both nested objects in a fixed order.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import framework.base.vbl.VblModel.Player

class VblModel_WinnerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VblModel.Winner>() {
  private val options: JsonReader.Options = JsonReader.Options.of("player", "team")

  private val playerAdapter: JsonAdapter<Player> =
      moshi.adapter(Player::class.java, emptySet(), "player")

  private val teamAdapter: JsonAdapter<VblModel.Team> =
      moshi.adapter(VblModel.Team::class.java, emptySet(), "team")

  override fun fromJson(reader: JsonReader): VblModel.Winner {
    var player: Player? = null
    var team: VblModel.Team? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A nested value that is explicitly null throws here, and the fields inside each nested
        // object are left to that nested adapter.
        0 -> player = playerAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'player' was null at ${reader.path}")
        1 -> team = teamAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'team' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VblModel.Winner().copy(player = player ?: VblModel.Winner().player, team =
        team ?: VblModel.Winner().team)
  }

  /**
   * A null Winner throws instead of writing null, so callers that need null output wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: VblModel.Winner?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("player")
    playerAdapter.toJson(writer, value.player)
    writer.name("team")
    teamAdapter.toJson(writer, value.team)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("VblModel.Winner").append(')') }
}
