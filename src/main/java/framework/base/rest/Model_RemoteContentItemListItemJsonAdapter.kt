/*
 * Converts a RemoteContentItemListItem to and from a JSON object with seventeen string fields, all
 * read and written through one shared String adapter. fromJson matches each key by its position in
 * options and keeps the value in a local nullable variable. It then fills any key not seen from a
 * default-constructed instance via copy. toJson writes every field in the same fixed order. A
 * known key whose JSON value is null fails with an exception rather than falling back to the
 * default.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class Model_RemoteContentItemListItemJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContentItemListItem>() {
  /**
   * Option indices 0 to 16 follow this exact key order, and the when branches in fromJson rely on
   * those positions, so inserting or reordering a name here shifts the meaning of every branch
   * after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "headline", "subTitle", "text", "image", "imageUrl", "imageSize", "imageAlignment", "tapAction", "tapCondition", "tapUrl", "tapPayload", "disclosureIcon", "browserViewReplaceOf", "browserViewReplaceBy", "style", "theming")

  /**
   * One String adapter is fetched once, when this adapter is built, and reused for all seventeen
   * fields; "id" is only the field name handed to Moshi with the request.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * The reader must be positioned at a JSON object, and the method consumes all of it. For
   * example, {"id":"a","extra":1} sets only id and skips extra, and every other field keeps the
   * value of the no-arg instance.
   */
  override fun fromJson(reader: JsonReader): Model.RemoteContentItemListItem {
    // Null in these locals means the key was not seen, because an explicit JSON null never gets
    // stored here; each branch throws instead.
    var id: String? = null
    var headline: String? = null
    var subTitle: String? = null
    var text: String? = null
    var image: String? = null
    var imageUrl: String? = null
    var imageSize: String? = null
    var imageAlignment: String? = null
    var tapAction: String? = null
    var tapCondition: String? = null
    var tapUrl: String? = null
    var tapPayload: String? = null
    var disclosureIcon: String? = null
    var browserViewReplaceOf: String? = null
    var browserViewReplaceBy: String? = null
    var style: String? = null
    var theming: String? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one, since each branch simply
    // reassigns its local.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key throws JsonDataException carrying the reader path, so
        // {"id":null} fails instead of producing the default id.
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> headline = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'headline' was null at ${reader.path}")
        2 -> subTitle = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'subTitle' was null at ${reader.path}")
        3 -> text = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'text' was null at ${reader.path}")
        4 -> image = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'image' was null at ${reader.path}")
        5 -> imageUrl = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
        6 -> imageSize = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'imageSize' was null at ${reader.path}")
        7 -> imageAlignment = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'imageAlignment' was null at ${reader.path}")
        8 -> tapAction = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'tapAction' was null at ${reader.path}")
        9 -> tapCondition = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'tapCondition' was null at ${reader.path}")
        10 -> tapUrl = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'tapUrl' was null at ${reader.path}")
        11 -> tapPayload = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'tapPayload' was null at ${reader.path}")
        12 -> disclosureIcon = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'disclosureIcon' was null at ${reader.path}")
        13 -> browserViewReplaceOf = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'browserViewReplaceOf' was null at ${reader.path}")
        14 -> browserViewReplaceBy = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'browserViewReplaceBy' was null at ${reader.path}")
        15 -> style = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'style' was null at ${reader.path}")
        16 -> theming = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'theming' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped, including differently cased ones such as "ID", because
          // selectName matches exactly; skipName and then skipValue discard the key and its whole
          // value, nested objects and arrays included.
          reader.skipValue()
        }
      }
    }
    // This must follow the loop so the closing brace is consumed and the reader is left just past
    // this object for the caller.
    reader.endObject()
    // This instance is built only to supply defaults, so every property of
    // RemoteContentItemListItem must have a default value for this no-argument call to compile.
    val result = Model.RemoteContentItemListItem()
    // copy keeps each parsed value and falls back field by field. For example, JSON holding only
    // headline yields an item whose other sixteen fields equal those of the default instance.
    return result.copy(
        id = id ?: result.id,
        headline = headline ?: result.headline,
        subTitle = subTitle ?: result.subTitle,
        text = text ?: result.text,
        image = image ?: result.image,
        imageUrl = imageUrl ?: result.imageUrl,
        imageSize = imageSize ?: result.imageSize,
        imageAlignment = imageAlignment ?: result.imageAlignment,
        tapAction = tapAction ?: result.tapAction,
        tapCondition = tapCondition ?: result.tapCondition,
        tapUrl = tapUrl ?: result.tapUrl,
        tapPayload = tapPayload ?: result.tapPayload,
        disclosureIcon = disclosureIcon ?: result.disclosureIcon,
        browserViewReplaceOf = browserViewReplaceOf ?: result.browserViewReplaceOf,
        browserViewReplaceBy = browserViewReplaceBy ?: result.browserViewReplaceBy,
        style = style ?: result.style,
        theming = theming ?: result.theming
    )
  }

  /**
   * Emits all seventeen keys in the same order as options; passing a null value throws
   * NullPointerException instead of writing a JSON null.
   */
  override fun toJson(writer: JsonWriter, value: Model.RemoteContentItemListItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("headline")
    stringAdapter.toJson(writer, value.headline)
    writer.name("subTitle")
    stringAdapter.toJson(writer, value.subTitle)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("image")
    stringAdapter.toJson(writer, value.image)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.name("imageSize")
    stringAdapter.toJson(writer, value.imageSize)
    writer.name("imageAlignment")
    stringAdapter.toJson(writer, value.imageAlignment)
    writer.name("tapAction")
    stringAdapter.toJson(writer, value.tapAction)
    writer.name("tapCondition")
    stringAdapter.toJson(writer, value.tapCondition)
    writer.name("tapUrl")
    stringAdapter.toJson(writer, value.tapUrl)
    writer.name("tapPayload")
    stringAdapter.toJson(writer, value.tapPayload)
    writer.name("disclosureIcon")
    stringAdapter.toJson(writer, value.disclosureIcon)
    writer.name("browserViewReplaceOf")
    stringAdapter.toJson(writer, value.browserViewReplaceOf)
    writer.name("browserViewReplaceBy")
    stringAdapter.toJson(writer, value.browserViewReplaceBy)
    writer.name("style")
    stringAdapter.toJson(writer, value.style)
    writer.name("theming")
    stringAdapter.toJson(writer, value.theming)
    writer.endObject()
  }

  /**
   * Label used when the adapter is printed, such as in logs; it plays no part in parsing or
   * writing.
   */
  override fun toString(): String = "GeneratedJsonAdapter(Model.RemoteContentItemListItem)"
}
