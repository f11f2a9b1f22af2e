/*
 * Converts Model.RemoteContentItem to and from a flat JSON object with Moshi. The constructor
 * resolves the element adapters once from the given Moshi, and fromJson and toJson share them.
 * fromJson reads each key into a local variable and rejects an explicit JSON null for non-null
 * fields. Keys that were left out take their values from a default-built Model.RemoteContentItem,
 * and copy then builds the returned instance. toJson writes the 25 known keys in the same fixed
 * order as the options table.
 */
package framework.base.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import kotlin.collections.emptySet

class Model_RemoteContentItemJsonAdapter(moshi: Moshi) : JsonAdapter<Model.RemoteContentItem>() {
  /**
   * selectName returns the position of the matched name in this list, and the when in fromJson
   * branches on that position, so order is binding: "image" is index 4 and "data" is 24, and
   * inserting a name mid-list would shift every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("label", "contentType",
      "content", "contentItems", "image", "imageWidth", "imageHeight", "imageMode",
      "imageTapTarget", "imageTapAction", "url", "account", "type", "key", "tableCellType",
      "tableCellHeight", "tableCellSeparatorStyle", "bottomButton", "bottomButtonTarget",
      "bottomButtonId", "bottomButtonBehaviour", "title", "visibility", "theme", "data")

  /**
   * One non-null String adapter serves every required string field; the trailing name only labels
   * Moshi error messages. A JSON null comes back as null here, which is why each branch checks it
   * afterwards.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "label")

  /**
   * The list type is declared nullable, so an explicit "contentItems": null is kept as null
   * instead of rejected.
   */
  private val contentItemsAdapter:
      JsonAdapter<List<Model.RemoteContentItemListItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Model.RemoteContentItemListItem::class.java), emptySet(), "contentItems")

  /**
   * Used only for tableCellSeparatorStyle, the one string field that may legally hold null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tableCellSeparatorStyle")

  /**
   * Same list element type as contentItemsAdapter, but the result is treated as required: a null
   * value for "data" throws in fromJson.
   */
  private val dataAdapter: JsonAdapter<List<Model.RemoteContentItemListItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Model.RemoteContentItemListItem::class.java), emptySet(), "data")

  /**
   * Reads one object, with keys in any order and the last occurrence of a repeated key winning,
   * then merges in defaults. Throws JsonDataException when a required field is present as null.
   */
  override fun fromJson(reader: JsonReader): Model.RemoteContentItem {
    var label: String? = null
    var contentType: String? = null
    var content: String? = null
    var contentItems: List<Model.RemoteContentItemListItem>? = null
    var imageWidth: String? = null
    var imageTapTarget: String? = null
    var imageHeight: String? = null
    var imageTapAction: String? = null
    var image: String? = null
    var imageMode: String? = null
    // For a nullable field, null cannot mean "absent", so this flag records whether the key
    // appeared at all.
    var hasContentItems: Boolean = false
    var url: String? = null
    var account: String? = null
    var type: String? = null
    var key: String? = null
    var tableCellType: String? = null
    var tableCellHeight: String? = null
    var tableCellSeparatorStyle: String? = null
    // Same role as hasContentItems, for the one nullable string field.
    var hasTableCellSeparatorStyle: Boolean = false
    var bottomButton: String? = null
    var bottomButtonTarget: String? = null
    var bottomButtonId: String? = null
    var bottomButtonBehaviour: String? = null
    var title: String? = null
    var visibility: String? = null
    var theme: String? = null
    var data: List<Model.RemoteContentItemListItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
        // Unknown keys are dropped together with their values, so extra server fields never fail
        // the parse.
        reader.skipName()
        reader.skipValue()
      }
                        0 -> {
        label = stringAdapter.fromJson(reader)
        // Only an explicit JSON null reaches this; the path in the message is like $.label for a
        // top-level object.
        if (label == null) {
          throw JsonDataException("Non-null value 'label' was null at ${reader.path}")
        }
      }
                        1 -> {
        contentType = stringAdapter.fromJson(reader)
        if (contentType == null) {
          throw JsonDataException("Non-null value 'contentType' was null at ${reader.path}")
        }
      }
                        2 -> {
        content = stringAdapter.fromJson(reader)
        if (content == null) {
          throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
        }
      }
                        3 -> {
        contentItems = contentItemsAdapter.fromJson(reader)
                        // The flag is set even when the decoded list is null, so an explicit null
                        // survives the default-merging step below.
                        hasContentItems = true
      }
                        4 -> {
        image = stringAdapter.fromJson(reader)
        if (image == null) {
          throw JsonDataException("Non-null value 'image' was null at ${reader.path}")
        }
      }
                        5 -> {
        imageWidth = stringAdapter.fromJson(reader)
        if (imageWidth == null) {
          throw JsonDataException("Non-null value 'imageWidth' was null at ${reader.path}")
        }
      }
                        6 -> {
        imageHeight = stringAdapter.fromJson(reader)
        if (imageHeight == null) {
          throw JsonDataException("Non-null value 'imageHeight' was null at ${reader.path}")
        }
      }
                        7 -> {
        imageMode = stringAdapter.fromJson(reader)
        if (imageMode == null) {
          throw JsonDataException("Non-null value 'imageMode' was null at ${reader.path}")
        }
      }
                        8 -> {
        imageTapTarget = stringAdapter.fromJson(reader)
        if (imageTapTarget == null) {
          throw JsonDataException("Non-null value 'imageTapTarget' was null at ${reader.path}")
        }
      }
                        9 -> {
        imageTapAction = stringAdapter.fromJson(reader)
        if (imageTapAction == null) {
          throw JsonDataException("Non-null value 'imageTapAction' was null at ${reader.path}")
        }
      }
                        10 -> {
        url = stringAdapter.fromJson(reader)
        if (url == null) {
          throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
        }
      }
                        11 -> {
        account = stringAdapter.fromJson(reader)
        if (account == null) {
          throw JsonDataException("Non-null value 'account' was null at ${reader.path}")
        }
      }
                        12 -> {
        type = stringAdapter.fromJson(reader)
        if (type == null) {
          throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        }
      }
                        13 -> {
        key = stringAdapter.fromJson(reader)
        if (key == null) {
          throw JsonDataException("Non-null value 'key' was null at ${reader.path}")
        }
      }
                        14 -> {
        tableCellType = stringAdapter.fromJson(reader)
        if (tableCellType == null) {
          throw JsonDataException("Non-null value 'tableCellType' was null at ${reader.path}")
        }
      }
                        15 -> {
        tableCellHeight = stringAdapter.fromJson(reader)
        if (tableCellHeight == null) {
          throw JsonDataException("Non-null value 'tableCellHeight' was null at ${reader.path}")
        }
      }
                        16 -> {
        tableCellSeparatorStyle = nullableStringAdapter.fromJson(reader)
                        // No null check here; the flag marks the key as present whatever its
                        // value.
                        hasTableCellSeparatorStyle = true
      }
                        17 -> {
        bottomButton = stringAdapter.fromJson(reader)
        if (bottomButton == null) {
          throw JsonDataException("Non-null value 'bottomButton' was null at ${reader.path}")
        }
      }
                        18 -> {
        bottomButtonTarget = stringAdapter.fromJson(reader)
        if (bottomButtonTarget == null) {
          throw JsonDataException("Non-null value 'bottomButtonTarget' was null at ${reader.path}")
        }
      }
                        19 -> {
        bottomButtonId = stringAdapter.fromJson(reader)
        if (bottomButtonId == null) {
          throw JsonDataException("Non-null value 'bottomButtonId' was null at ${reader.path}")
        }
      }
                        20 -> {
        bottomButtonBehaviour = stringAdapter.fromJson(reader)
        if (bottomButtonBehaviour == null) {
          throw JsonDataException("Non-null value 'bottomButtonBehaviour' was null at ${reader.path}")
        }
      }
                        21 -> {
        title = stringAdapter.fromJson(reader)
        if (title == null) {
          throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
        }
      }
                        22 -> {
        visibility = stringAdapter.fromJson(reader)
        if (visibility == null) {
          throw JsonDataException("Non-null value 'visibility' was null at ${reader.path}")
        }
      }
                        23 -> {
        theme = stringAdapter.fromJson(reader)
        if (theme == null) {
          throw JsonDataException("Non-null value 'theme' was null at ${reader.path}")
        }
      }
                        24 -> {
        data = dataAdapter.fromJson(reader)
        // data uses the same rule as the string fields: an explicit null is rejected, and only
        // absence falls back to the default.
        if (data == null) {
          throw JsonDataException("Non-null value 'data' was null at ${reader.path}")
        }
      }
      }
    }
    // Consumes the closing brace; the defaults are merged only after the whole object has been
    // read.
    reader.endObject()
    // A default instance supplies the value for every key that did not appear. The model must
    // therefore be constructible with no arguments.
    val result = Model.RemoteContentItem()
    // A null local at this point can only mean the key was absent, since an explicit null already
    // threw. Example: {} leaves label null, so it takes result.label.
    if (label == null) label = result.label
    if (contentType == null) contentType = result.contentType
    if (content == null) content = result.content
    // Empty branch: when the key was present, the decoded value, possibly null, is kept.
    // {"contentItems":null} yields null, while {} yields result.contentItems.
    if (hasContentItems) {
    } else {
      contentItems = result.contentItems
    }
    if (image == null) image = result.image
    if (imageWidth == null) imageWidth = result.imageWidth
    if (imageHeight == null) imageHeight = result.imageHeight
    if (imageMode == null) imageMode = result.imageMode
    if (imageTapTarget == null) imageTapTarget = result.imageTapTarget
    if (imageTapAction == null) imageTapAction = result.imageTapAction
    if (url == null) url = result.url
    if (account == null) account = result.account
    if (type == null) type = result.type
    if (key == null) key = result.key
    if (tableCellType == null) tableCellType = result.tableCellType
    if (tableCellHeight == null) tableCellHeight = result.tableCellHeight
    // Same present-versus-absent rule as contentItems, so an explicit null separator style
    // overrides the default.
    if (hasTableCellSeparatorStyle) {
    } else {
      tableCellSeparatorStyle = result.tableCellSeparatorStyle
    }
    if (bottomButton == null) bottomButton = result.bottomButton
    if (bottomButtonTarget == null) bottomButtonTarget = result.bottomButtonTarget
    if (bottomButtonId == null) bottomButtonId = result.bottomButtonId
    if (bottomButtonBehaviour == null) bottomButtonBehaviour = result.bottomButtonBehaviour
    if (title == null) title = result.title
    if (visibility == null) visibility = result.visibility
    if (theme == null) theme = result.theme
    if (data == null) data = result.data
    // Each !! field was either decoded as non-null or replaced by the default above. Building via
    // copy keeps any other state that the default instance carries.
    return result.copy(label = label!!, contentType = contentType!!, content = content!!,
        contentItems = contentItems, image = image!!, imageWidth = imageWidth!!,
        imageHeight = imageHeight!!, imageMode = imageMode!!, imageTapTarget = imageTapTarget!!,
        imageTapAction = imageTapAction!!, url = url!!, account = account!!, type = type!!,
        key = key!!, tableCellType = tableCellType!!, tableCellHeight = tableCellHeight!!,
        tableCellSeparatorStyle = tableCellSeparatorStyle, bottomButton = bottomButton!!,
        bottomButtonTarget = bottomButtonTarget!!, bottomButtonId = bottomButtonId!!,
        bottomButtonBehaviour = bottomButtonBehaviour!!, title = title!!,
        visibility = visibility!!, theme = theme!!, data = data!!)
  }

  /**
   * Writes every field under its own key, in the order of the options list, so the output can be
   * read back by fromJson.
   */
  override fun toJson(writer: JsonWriter, value: Model.RemoteContentItem?): Unit {
    // This adapter never writes a bare JSON null; callers that need that wrap it with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each name must be followed by exactly one value; skipping a toJson call after writer.name
    // would leave the writer in an invalid state.
    writer.beginObject()
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("contentType")
    stringAdapter.toJson(writer, value.contentType)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("contentItems")
    // May write null. Unless the writer is set to serialize nulls, Moshi drops the name too, so
    // fromJson then treats the key as absent and uses the default.
    contentItemsAdapter.toJson(writer, value.contentItems)
    writer.name("image")
    stringAdapter.toJson(writer, value.image)
    writer.name("imageWidth")
    stringAdapter.toJson(writer, value.imageWidth)
    writer.name("imageHeight")
    stringAdapter.toJson(writer, value.imageHeight)
    writer.name("imageMode")
    stringAdapter.toJson(writer, value.imageMode)
    writer.name("imageTapTarget")
    stringAdapter.toJson(writer, value.imageTapTarget)
    writer.name("imageTapAction")
    stringAdapter.toJson(writer, value.imageTapAction)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("account")
    stringAdapter.toJson(writer, value.account)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("tableCellType")
    stringAdapter.toJson(writer, value.tableCellType)
    writer.name("tableCellHeight")
    stringAdapter.toJson(writer, value.tableCellHeight)
    writer.name("tableCellSeparatorStyle")
    // Same null handling as contentItems. A round trip of a null separator style can turn into the
    // default value when nulls are not serialized.
    nullableStringAdapter.toJson(writer, value.tableCellSeparatorStyle)
    writer.name("bottomButton")
    stringAdapter.toJson(writer, value.bottomButton)
    writer.name("bottomButtonTarget")
    stringAdapter.toJson(writer, value.bottomButtonTarget)
    writer.name("bottomButtonId")
    stringAdapter.toJson(writer, value.bottomButtonId)
    writer.name("bottomButtonBehaviour")
    stringAdapter.toJson(writer, value.bottomButtonBehaviour)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("visibility")
    stringAdapter.toJson(writer, value.visibility)
    writer.name("theme")
    stringAdapter.toJson(writer, value.theme)
    writer.name("data")
    // A null data value cannot come out of fromJson, which either decodes a non-null list or takes
    // the default.
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  /**
   * The 51 passed to buildString only sets the builder's initial capacity. The result reads
   * GeneratedJsonAdapter(Model.RemoteContentItem), which helps tell adapters apart in Moshi debug
   * output.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("Model.RemoteContentItem").append(')')
  }
}
