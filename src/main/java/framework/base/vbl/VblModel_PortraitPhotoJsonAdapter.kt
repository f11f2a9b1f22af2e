/*
 * Converts a PortraitPhoto to and from a JSON object keyed "id" and "remoteUrl", using one String
 * adapter from the Moshi instance for both fields. Reading keeps only those two keys and starts
 * from a default PortraitPhoto, so a missing key keeps its default value, while writing emits both
 * keys in that order.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import framework.base.vbl.VblModel.PortraitPhoto

class VblModel_PortraitPhotoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PortraitPhoto>() {
  /**
   * selectName returns a key's index in this list, so this order must match the 0 and 1 branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "remoteUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun fromJson(reader: JsonReader): PortraitPhoto {
    var id: String? = null
    var remoteUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, unlike an absent key, which falls back to the
        // default below.
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> remoteUrl = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'remoteUrl' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PortraitPhoto().copy(
        id = id ?: PortraitPhoto().id,
        remoteUrl = remoteUrl ?: PortraitPhoto().remoteUrl)
  }

  override fun toJson(writer: JsonWriter, value: PortraitPhoto?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("remoteUrl")
    stringAdapter.toJson(writer, value.remoteUrl)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("VblModel.PortraitPhoto").append(')') }
}
