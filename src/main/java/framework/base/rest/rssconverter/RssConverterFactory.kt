/*
 * responseBodyConverter offers a converter only when the declared type is RssFeed. That converter
 * reads the whole body into a string, closes it and walks it once with a pull parser, filling the
 * feed and collecting each item as it closes.
 */
package framework.base.rest.rssconverter

import android.util.Xml
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParser
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Retrofit converter that reads an RSS 2.0 response body into an RssFeed; other types are left to
 * the other converters.
 */
class RssConverterFactory private constructor() : Converter.Factory() {

    companion object {
        fun create() = RssConverterFactory()
    }

    /**
     * Returning null lets Retrofit ask the next registered factory.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == RssFeed::class.java) Converter<ResponseBody, RssFeed> { body -> body.use { parse(it.string()) } } else null

    private fun parse(xml: String): RssFeed {
        val parser = Xml.newPullParser()
        // With namespaces off, prefixed tags keep names like "media:content", which the literal
        // cases below rely on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(xml.reader())
        val feed = RssFeed()
        val items = ArrayList<RssItem>()
        // Non-null only between an item's start and end tags; a title or link seen while it is
        // null goes to the channel.
        var item: RssItem? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "item" -> item = RssItem()
                    "enclosure", "media:content", "media:thumbnail" -> item?.let {
                        val type = parser.getAttributeValue(null, "type")
                        // The first image wins. An enclosure without a type counts; one typed
                        // "audio/mpeg" does not.
                        if (it.image == null && (type == null || type.startsWith("image")))
                            it.image = parser.getAttributeValue(null, "url")
                    }
                    "title", "link", "description", "pubDate" -> {
                        val name = parser.name
                        // nextText moves the parser onto the element's end tag, so the name is
                        // read first; it expects text-only content.
                        val text = parser.nextText().trim()
                        if (item == null) {
                            if (name == "title") feed.title = text else if (name == "link") feed.link = text
                        } else when (name) {
                            "title" -> item.title = text
                            "link" -> item.link = text
                            "description" -> item.description = text
                            "pubDate" -> item.publishDate = text
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.name == "item") {
                // Items are added as they close, which keeps feed order.
                item?.let { items.add(it) }
                item = null
            }
            event = parser.next()
        }
        feed.items = items
        return feed
    }
}
