package framework.base.rest.rssconverter

/**
 * An RSS channel as RssConverterFactory reads it: its title, link and items in feed order.
 */
data class RssFeed(
    var title: String? = null,
    var link: String? = null,
    var items: List<RssItem> = ArrayList()
)
