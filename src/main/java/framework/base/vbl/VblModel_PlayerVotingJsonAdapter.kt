/*
 * Converts VblModel.PlayerVoting to and from a JSON object that nests a Player under "player" and
 * a Team under "team", next to a "selected" flag. Each member is handled by an adapter obtained
 * from the supplied Moshi. Player and team must be present, while selected falls back to the
 * constructor's default.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class VblModel_PlayerVotingJsonAdapter(moshi: Moshi) :
    JsonAdapter<VblModel.PlayerVoting>() {
  private val options: JsonReader.Options = JsonReader.Options.of("player", "team", "selected")

  /**
   * These adapters are resolved once when this adapter is constructed and then reused on every
   * call, for both reading and writing.
   */
  private val playerAdapter: JsonAdapter<VblModel.Player> =
      moshi.adapter(VblModel.Player::class.java, emptySet(), "player")

  private val teamAdapter: JsonAdapter<VblModel.Team> =
      moshi.adapter(VblModel.Team::class.java, emptySet(), "team")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "selected")

  public override fun fromJson(reader: JsonReader): VblModel.PlayerVoting? {
    var player: VblModel.Player? = null
    var team: VblModel.Team? = null
    var selected: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> player = playerAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'player' was null at ${reader.path}")
        1 -> team = teamAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'team' was null at ${reader.path}")
        // As with the nested objects, a JSON null for selected is an error, not a request for the
        // default.
        2 -> selected = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'selected' was null at ${reader.path}")
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing player or team is detected only after the whole object is consumed. For example,
    // an object with only "player" throws here, naming 'team'.
    val result = VblModel.PlayerVoting(
        player = player ?: throw JsonDataException("Required property 'player' missing at ${reader.path}"),
        team = team ?: throw JsonDataException("Required property 'team' missing at ${reader.path}")
    )
    // selected is applied through copy, so its default comes from the PlayerVoting constructor and
    // is not repeated here.
    return result.copy(
        selected = selected ?: result.selected
    )
  }

  public override fun toJson(writer: JsonWriter, value: VblModel.PlayerVoting?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three members are always written, selected included, even when it holds the default.
    writer.beginObject()
    writer.name("player")
    playerAdapter.toJson(writer, value.player)

    writer.name("team")
    teamAdapter.toJson(writer, value.team)

    writer.name("selected")
    booleanAdapter.toJson(writer, value.selected)

    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(VblModel.PlayerVoting)"
}
