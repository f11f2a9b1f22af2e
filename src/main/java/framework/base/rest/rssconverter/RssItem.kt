package framework.base.rest.rssconverter

/**
 * One item of an RSS feed; image is the item's enclosure or media image, or null when it has none.
 */
data class RssItem(
    var title: String? = null,
    var link: String? = null,
    var description: String? = null,
    var image: String? = null,
    var publishDate: String? = null
)
