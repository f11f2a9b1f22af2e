package framework.base.util

import android.content.Context
import com.google.api.client.util.ClassInfo
import com.google.api.client.util.Data
import com.google.api.client.util.Types
import framework.base.ConfigChain
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Reads a raw plist (such as R.raw.appconfig) into a model class whose fields carry @Key names (the
 * framework.helper.model.appconfig classes): a dict fills a new instance of the field's class, an
 * array a list of the element type, a string is converted to the field's type. Keys the class does not
 * name are skipped, and fields the plist does not give stay unset.
 */
class ObjectParser(private val context: Context) {

    /**
     * A plist without properties gives a fresh instance with no field set.
     */
    fun <T> parse(rawId: Int, type: Class<T>): T = fill(ConfigChain(context).generate(rawId).properties ?: emptyMap<String, Any>(), type)

    private fun <T> fill(map: Map<*, *>, type: Class<T>): T {
        // The model class needs a no-argument constructor.
        val result = Types.newInstance(type)
        val classInfo = ClassInfo.of(type)
        for ((key, value) in map) {
            // Keys are cast to String. A key the class does not name is skipped.
            val field = classInfo.getFieldInfo(key as String) ?: continue
            field.setValue(result, convert(value, field.genericType))
        }
        return result
    }

    private fun convert(value: Any?, type: Type): Any? = when {
        // A wildcard type is converted as its bound.
        type is WildcardType -> convert(value, Types.getBound(type))
        // A nested dict fills the raw class when the field type is generic.
        value is Map<*, *> -> fill(value, if (type is ParameterizedType) Types.getRawClass(type) else type as Class<*>)
        // Each list item is converted to the element type.
        value is List<*> -> value.map { convert(it, Types.getIterableParameter(type)) }
        // Strings are parsed into the field's type. Other plist values, such as numbers and
        // booleans, pass through as they are.
        value is String -> Data.parsePrimitiveValue(type, value)
        else -> value
    }
}
