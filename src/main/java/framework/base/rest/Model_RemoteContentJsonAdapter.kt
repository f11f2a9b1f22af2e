/*
 * Converts a RemoteContent to and from a JSON object holding a string payload and a list of
 * RemoteContentItem. fromJson reads both keys in any order, skips unknown ones, requires items and
 * lets payload fall back to the constructor default. List elements are converted by whatever
 * adapter Moshi supplies for List<RemoteContentItem>.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class Model_RemoteContentJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("payload", "items")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "payload")

  /**
   * The adapter is requested as a parameterized List type so that Moshi builds a collection
   * adapter that converts each element with the RemoteContentItem adapter.
   */
  private val mutableListOfRemoteContentItemAdapter: JsonAdapter<List<Model.RemoteContentItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Model.RemoteContentItem::class.java),
      emptySet(), "items")

  override fun fromJson(reader: JsonReader): Model.RemoteContent {
    var payload: String? = null
    var items: List<Model.RemoteContentItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> payload = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'payload' was null at ${reader.path}")
        1 -> items = mutableListOfRemoteContentItemAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'items' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The object is constructed only after the loop, so a document without "items" fails here with
    // "Required property", while a missing payload is tolerated.
    val result = Model.RemoteContent(
        items = items ?: throw JsonDataException("Required property 'items' missing at ${reader.path}")
        )
    // payload goes through copy so the constructor default stands when the key was absent; for
    // example, {"items":[]} keeps the default payload.
    return result.copy(payload = payload ?: result.payload)
  }

  override fun toJson(writer: JsonWriter, value: Model.RemoteContent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("payload")
    stringAdapter.toJson(writer, value.payload)
    writer.name("items")
    mutableListOfRemoteContentItemAdapter.toJson(writer, value.items)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Model.RemoteContent)"
}
