package framework.base

import android.content.Context
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The app config as one map: generate reads it from a raw plist and, in STORAGE mode, keeps it in
 * the private file map_any.txt, which load and the screens read back.
 */
class Config(private val context: Context, private val mode: Int) {

    companion object {
        val STORAGE = 1
        private val FILE = "map_any.txt"
    }

    var properties: Map<String, Any>? = null

    /**
     * Returns this for chaining; in STORAGE mode the file is overwritten with the whole map, which
     * writeObject can only write if it is Serializable.
     */
    fun generate(rawId: Int): Config {
        properties = ConfigChain(context).generate(rawId).properties
        if (mode == STORAGE) {
            ObjectOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE)).use { it.writeObject(properties) }
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun load(): Config {
        ObjectInputStream(context.openFileInput(FILE)).use { properties = it.readObject() as Map<String, Any> }
        return this
    }

    /**
     * A missing key or a non-string value both give "".
     */
    fun getString(key: String): String = properties?.get(key) as? String ?: ""
}
