/*
 * Data classes that the Graph API page feed and page name responses are parsed into, nested as
 * stream, items, attachment list, attachments, media and image. A helper counts a post's images
 * from its attachment list. Every field except an attachment's media has a default, either an
 * empty string or an empty list.
 */
package framework.base.rest

object FacebookModel {
    data class FacebookStream(
            val data: MutableList<FacebookItem> = mutableListOf()
    )

    data class FacebookItem(
            val id: String = "",
            val type: String = "",
            val picture: String = "",
            val story: String = "",
            val status_type: String = "",
            val message: String = "",
            val created_time: String = "",
            val attachments: FacebookItemAttachementList = FacebookItemAttachementList()
    )

    data class FacebookItemAttachementList(
      val data: List<FacebookItemAttachement> = mutableListOf()
    )

    /**
     * Subattachments reuse the list type, so a carousel's images are attachments nested one level
     * below the first attachment.
     */
    data class FacebookItemAttachement(
            val description: String = "",
            val media: Media,
            val subattachments: FacebookItemAttachementList = FacebookItemAttachementList(),
            val title: String = "",
            val type: String = "",
            val url: String = ""
    )

    data class Media(
            val image: Image = Image()
    )

    data class Image(
            val height: String = "",
            val width: String = "",
            val src: String = ""
    )

    data class FacebookName(
            val name: String = "",
            val id : String = ""
    )

    // If subattachment is 0 then it is one picture, otherwise is a carousel
    fun getImageCount(facebookAttachementList: FacebookItemAttachementList): Int {
        if (facebookAttachementList.data.size == 0) {
            return 0
        } else {
            // A single attachment with no subattachments (absent in the feed's JSON) counts as one image.
            if (facebookAttachementList.data[0].subattachments?.data.isNullOrEmpty()) {
                return 1
            } else {
                // Only the first attachment is inspected. For example, a post whose first
                // attachment holds three subattachments returns 3, whatever later attachments
                // hold.
                return facebookAttachementList.data[0].subattachments.data.size
            }
        }
    }
}
