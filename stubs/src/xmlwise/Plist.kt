// Stand-in for the xmlwise library's Plist (not served by any registry): parses an XML property
// list into plain Java values, for ConfigChain.
package xmlwise

import org.w3c.dom.Element
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.TimeZone
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

object Plist {

    /** The root dict of the plist: dict -> Map, array -> List, string, integer (Int or Long), real, true/false, date, data. */
    @JvmStatic
    fun fromXml(xml: String): Map<String, Any> {
        val factory = DocumentBuilderFactory.newInstance()
        val builder = factory.newDocumentBuilder()
        builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        val root = builder.parse(InputSource(StringReader(xml))).documentElement
        val top = if (root.tagName == "plist") elements(root).firstOrNull() else root
        @Suppress("UNCHECKED_CAST")
        return (top?.let { parse(it) } ?: HashMap<String, Any>()) as Map<String, Any>
    }

    private fun elements(parent: Element): List<Element> {
        val children = parent.childNodes
        return (0 until children.length).map { children.item(it) }.filterIsInstance<Element>()
    }

    /**
     * An unknown element throws IllegalArgumentException here, and malformed XML throws the DOM
     * parser's own exception. xmlwise's fromXml reports both as XmlParseException.
     */
    private fun parse(element: Element): Any = when (element.tagName) {
        "dict" -> {
            val map = LinkedHashMap<String, Any>()
            var key: String? = null
            for (child in elements(element)) {
                if (child.tagName == "key") key = child.textContent
                else if (key != null) {
                    map[key] = parse(child)
                    key = null
                }
            }
            map
        }
        "array" -> ArrayList(elements(element).map { parse(it) })
        "string" -> element.textContent
        "integer" -> element.textContent.trim().toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
        "real" -> element.textContent.trim().toDouble()
        "true" -> true
        "false" -> false
        "date" -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(element.textContent.trim())
        "data" -> Base64.getMimeDecoder().decode(element.textContent.trim())
        else -> throw IllegalArgumentException("Unknown plist element <${element.tagName}>")
    }
}
