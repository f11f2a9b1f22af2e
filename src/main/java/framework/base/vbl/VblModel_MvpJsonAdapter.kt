/*
 * Converts VblModel.Mvp to and from a JSON object with "male" and "female" members, and hands each
 * member to the MvpData adapter obtained from the supplied Moshi. Reading accepts the two members
 * in any order and fills any absent one from a default-constructed Mvp. Writing always emits both
 * members.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class VblModel_MvpJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.Mvp>() {
  /**
   * Each index here is the one fromJson tests: 0 is "male" and 1 is "female", so reordering these
   * names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("male", "female")

  private val mvpDataAdapter: JsonAdapter<VblModel.MvpData> =
      moshi.adapter(VblModel.MvpData::class.java, emptySet(), "male")

  public override fun fromJson(reader: JsonReader): VblModel.Mvp? {
    var male: VblModel.MvpData? = null
    var female: VblModel.MvpData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here; only a member that is absent falls back to the
        // default.
        0 -> male = mvpDataAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'male' was null at ${reader.path}")
        1 -> female = mvpDataAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'female' was null at ${reader.path}")
        else -> {
          // selectName returns -1 without consuming an unknown name, so the name is skipped first
          // and then its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent properties keep the model's default values
    val result = VblModel.Mvp()
    return result.copy(
        male = male ?: result.male,
        female = female ?: result.female
    )
  }

  public override fun toJson(writer: JsonWriter, value: VblModel.Mvp?) {
    // Null is refused here because the adapter always writes an object; wrapping it with
    // nullSafe() lets nulls be written instead.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("male")
    mvpDataAdapter.toJson(writer, value.male)

    writer.name("female")
    mvpDataAdapter.toJson(writer, value.female)

    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(VblModel.Mvp)"
}
