/*
 * Reads and writes VblModel.MvpData as a JSON object with "winner" and "choices" keys, handing
 * each value to a nested Moshi adapter. When reading, a key that is absent keeps the default from
 * MvpData's no-argument constructor, but an explicit null throws JsonDataException. Unknown keys
 * are skipped.
 */
package framework.base.vbl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VblModel_MvpDataJsonAdapter(moshi: Moshi) : JsonAdapter<VblModel.MvpData>() {
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("VblModel.MvpData").append(')')
    }

  /**
   * selectName returns the index in this list: 0 for "winner", 1 for "choices", and -1 for
   * anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("winner", "choices")

  private val winnerAdapter: JsonAdapter<VblModel.Winner> = moshi.adapter<VblModel.Winner>(VblModel.Winner::class.java, emptySet(), "winner")

  private val mutableListOfPlayerAdapter: JsonAdapter<MutableList<VblModel.Player>> =
      moshi.adapter<MutableList<VblModel.Player>>(Types.newParameterizedType(MutableList::class.java,
      VblModel.Player::class.java), emptySet(), "choices")

  override fun fromJson(reader: JsonReader): VblModel.MvpData {
    var winner: VblModel.Winner? = null
    var choices: MutableList<VblModel.Player>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          winner = winnerAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'winner' was null at ${reader.path}")
        }
        1 -> {
          choices = mutableListOfPlayerAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'choices' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips the whole unknown value, nested objects included, so the loop continues at the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The defaults come from this instance. For example, JSON holding only "winner" keeps
    // result.choices.
    val result = VblModel.MvpData()
    return result.copy(
        winner = winner ?: result.winner,
        choices = choices ?: result.choices
    )
  }

  override fun toJson(writer: JsonWriter, value: VblModel.MvpData?) {
    // A null value throws here. Writing a null needs the adapter wrapped with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("winner")
    winnerAdapter.toJson(writer, value.winner)
    writer.name("choices")
    mutableListOfPlayerAdapter.toJson(writer, value.choices)
    writer.endObject()
  }
}
