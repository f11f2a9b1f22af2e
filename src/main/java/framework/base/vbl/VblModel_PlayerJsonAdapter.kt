/*
 * Converts VblModel.Player to and from a JSON object of eleven members. One string adapter serves
 * the eight text fields, and separate adapters handle the portrait photo, the list of PlayerInfo
 * entries and the selected flag. Reading accepts members in any order, keeps each in a nullable
 * local and skips unknown names. It then copies every supplied value over a default-constructed
 * Player, so no member is required. Writing emits all eleven members in the order of the options
 * list.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class VblModel_PlayerJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.Player>() {
  /**
   * A name's position is the index tested in fromJson; for example, "portraitPhoto600" is 3 and
   * "selected" is 10. Inserting a name shifts every later branch, so the when must be renumbered
   * with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "jerseyNumber",
      "portraitPhoto600", "position", "nationality", "bodySize", "yearOfBirth", "portraitPhoto",
      "playerInfoList", "selected")

  /**
   * This one adapter is shared by all eight text members, not just id.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val portraitPhotoAdapter: JsonAdapter<VblModel.PortraitPhoto> =
      moshi.adapter(VblModel.PortraitPhoto::class.java, emptySet(), "portraitPhoto")

  /**
   * The list type is built with Types.newParameterizedType so that Moshi resolves an adapter for a
   * list of PlayerInfo and not a raw list. Without it, the elements would not be parsed as
   * PlayerInfo.
   */
  private val mutableListOfPlayerInfoAdapter: JsonAdapter<MutableList<VblModel.PlayerInfo>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, VblModel.PlayerInfo::class.java), emptySet(), "playerInfoList")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "selected")

  public override fun fromJson(reader: JsonReader): VblModel.Player? {
    var id: String? = null
    var name: String? = null
    var jerseyNumber: String? = null
    // This local fills the property photo, but the JSON member read into it is "portraitPhoto600".
    // "portraitPhoto" is a different member that holds a PortraitPhoto object.
    var photo: String? = null
    var position: String? = null
    var nationality: String? = null
    var bodySize: String? = null
    var yearOfBirth: String? = null
    var portraitPhoto: VblModel.PortraitPhoto? = null
    var playerInfoList: MutableList<VblModel.PlayerInfo>? = null
    var selected: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> jerseyNumber = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'jerseyNumber' was null at ${reader.path}")
        // Index 3 is "portraitPhoto600", so this branch fills photo.
        3 -> photo = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'photo' was null at ${reader.path}")
        4 -> position = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'position' was null at ${reader.path}")
        5 -> nationality = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'nationality' was null at ${reader.path}")
        6 -> bodySize = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'bodySize' was null at ${reader.path}")
        7 -> yearOfBirth = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'yearOfBirth' was null at ${reader.path}")
        8 -> portraitPhoto = portraitPhotoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'portraitPhoto' was null at ${reader.path}")
        9 -> playerInfoList = mutableListOfPlayerInfoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'playerInfoList' was null at ${reader.path}")
        // A JSON null for any member throws rather than leaving the default, so input must omit a
        // member, not set it to null, to get the default.
        10 -> selected = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'selected' was null at ${reader.path}")
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent properties keep the model's default values
    val result = VblModel.Player()
    // For example, {"id":"7","selected":true} gives a Player with id "7" and selected true, and
    // the other nine properties come from Player().
    return result.copy(
        id = id ?: result.id,
        name = name ?: result.name,
        jerseyNumber = jerseyNumber ?: result.jerseyNumber,
        photo = photo ?: result.photo,
        position = position ?: result.position,
        nationality = nationality ?: result.nationality,
        bodySize = bodySize ?: result.bodySize,
        yearOfBirth = yearOfBirth ?: result.yearOfBirth,
        portraitPhoto = portraitPhoto ?: result.portraitPhoto,
        playerInfoList = playerInfoList ?: result.playerInfoList,
        selected = selected ?: result.selected
    )
  }

  public override fun toJson(writer: JsonWriter, value: VblModel.Player?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)

    writer.name("name")
    stringAdapter.toJson(writer, value.name)

    writer.name("jerseyNumber")
    stringAdapter.toJson(writer, value.jerseyNumber)

    // The property photo is written under "portraitPhoto600", the same name fromJson reads it
    // from, so the mapping is the same in both directions.
    writer.name("portraitPhoto600")
    stringAdapter.toJson(writer, value.photo)

    writer.name("position")
    stringAdapter.toJson(writer, value.position)

    writer.name("nationality")
    stringAdapter.toJson(writer, value.nationality)

    writer.name("bodySize")
    stringAdapter.toJson(writer, value.bodySize)

    writer.name("yearOfBirth")
    stringAdapter.toJson(writer, value.yearOfBirth)

    writer.name("portraitPhoto")
    // The nested object and the list are written by their own adapters, whose output format this
    // class does not control.
    portraitPhotoAdapter.toJson(writer, value.portraitPhoto)

    writer.name("playerInfoList")
    mutableListOfPlayerInfoAdapter.toJson(writer, value.playerInfoList)

    writer.name("selected")
    booleanAdapter.toJson(writer, value.selected)

    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(VblModel.Player)"
}
