/*
 * Converts VblModel.PlayerInfo to and from a JSON object with string members "key" and "value".
 * "value" is required, while "key" falls back to the constructor's default. The result is
 * therefore built in two steps: construct it with value, then copy in key if it was present.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class VblModel_PlayerInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<VblModel.PlayerInfo>() {
  /**
   * Index 0 is "key" and index 1 is "value", matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "key")

  public override fun fromJson(reader: JsonReader): VblModel.PlayerInfo? {
    var key: String? = null
    var value_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null is rejected for both members, so a null key does not fall back to the
        // default.
        0 -> key = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'key' was null at ${reader.path}")
        1 -> value_ = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'value_' was null at ${reader.path}")
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Construction runs only after endObject, so a missing "value" is reported once the whole
    // object is read. For example, {"key":"a"} throws here, while {"value":"b"} yields the default
    // key with value "b".
    val result = VblModel.PlayerInfo(
        value = value_ ?:
            throw JsonDataException("Required property 'value_' missing at ${reader.path}")
    )
    return result.copy(
        key = key ?: result.key
    )
  }

  public override fun toJson(writer: JsonWriter, value: VblModel.PlayerInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both members are written every time, key included, even when it holds the constructor's
    // default.
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value.key)

    writer.name("value")
    stringAdapter.toJson(writer, value.value)

    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(VblModel.PlayerInfo)"
}
