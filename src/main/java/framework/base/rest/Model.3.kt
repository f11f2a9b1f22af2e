package framework.base.rest

import com.squareup.moshi.JsonClass
import java.io.Serializable

class Model {

    /**
     * Moshi's code-generated adapter calls this constructor, so every field with a default is
     * optional in the JSON. An absent key keeps its default ("" or an empty list) rather than
     * null.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContentItemListItem(
        val id: String = "",
        val headline: String = "",
        val subTitle: String = "",
        val text: String = "",
        var image: String = "",
        var imageUrl: String = "",
        var imageSize: String = "",
        val imageAlignment: String = "",
        val tapAction: String = "",
        val tapCondition: String = "",
        val tapUrl: String = "",
        val tapPayload: String = "",
        var disclosureIcon: String = "",
        val browserViewReplaceOf: String = "",
        val browserViewReplaceBy: String = "",
        val style: String = "",
        val theming: String = ""
    ) : Serializable

    data class Image(val url: String = "") : Serializable

    data class FotoStreamList(val fotoStreamList: List<PhotoStream> = ArrayList())

    @JsonClass(generateAdapter = true)
    data class PhotoStream(
        val id: String = "",
        val photostreamName: String = "",
        val allowsCommentary: String = "",
        val photostreamUrl: String = "",
        val photoList: List<Photo> = ArrayList()
    ) : Serializable
}
