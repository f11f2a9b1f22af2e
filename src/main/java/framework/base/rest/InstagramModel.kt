/*
 * Nested data classes describing a feed: a stream holds a user whose timeline media edges each
 * wrap an item with like and comment counts, a caption edge list and image URLs.
 */
package framework.base.rest

object InstagramModel {
    data class InstagramStream( val graphql: InstagramStreamGraph)
    data class InstagramStreamGraph(val user: InstagramUser)
    data class InstagramUser(val edge_owner_to_timeline_media: Media)
    data class Media(val edges: List<MediaEdge>)
    data class MediaEdge(val node: ImageItem)
    data class ImageItem(val id : String = "",
                         val edge_liked_by: Count,
                         val edge_media_to_comment: Count,
                         val edge_media_to_caption: Caption,
                         val thumbnail_scr: String = "",
                         val display_url: String = "")
    /**
     * The count is a String that defaults to empty, so callers must parse it before doing
     * arithmetic.
     */
    data class Count(val count: String = "")
    data class Caption(val edges: List<CaptionEdge>)
    data class CaptionEdge(val node: Description)
    data class Description(val text: String = "")
}
