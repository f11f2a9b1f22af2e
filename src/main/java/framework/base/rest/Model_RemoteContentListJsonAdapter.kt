/*
 * Converts a RemoteContentList to and from a JSON object whose only known key,
 * "remoteContentItems", holds an array of RemoteContent. Each element is converted by the list
 * adapter obtained from Moshi, and any other key is skipped.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class Model_RemoteContentListJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContentList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("remoteContentItems")

  private val mutableListOfRemoteContentAdapter: JsonAdapter<List<Model.RemoteContent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Model.RemoteContent::class.java), emptySet(),
      "remoteContentItems")

  /**
   * The key is mandatory: if it is absent the method throws "Required property ... missing", and
   * if it is an explicit null it throws "Non-null value ... was null". An empty array is accepted
   * and yields an empty list.
   */
  override fun fromJson(reader: JsonReader): Model.RemoteContentList {
    var remoteContentItems: List<Model.RemoteContent>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> remoteContentItems = mutableListOfRemoteContentAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'remoteContentItems' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No copy step follows, because the single property is passed straight into the constructor
    // and there is no default to merge.
    return Model.RemoteContentList(
        remoteContentItems = remoteContentItems ?: throw JsonDataException("Required property 'remoteContentItems' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Model.RemoteContentList?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("remoteContentItems")
    // The list is written under the same key that fromJson expects, so this adapter can read its
    // own output back.
    mutableListOfRemoteContentAdapter.toJson(writer, value.remoteContentItems)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Model.RemoteContentList)"
}
