package framework.base.rest

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

class Model {

    /**
     * Moshi generates the adapter, so a key absent from the JSON takes the default shown here.
     * Only contentItems and tableCellSeparatorStyle are nullable, so an explicit JSON null for any
     * other field fails parsing instead of falling back to its default.
     */
    @JsonClass(generateAdapter = true)
    data class RemoteContentItem(
        @Json(name = "label")
        val label: String = String(),

        @Json(name = "contentType")
        val contentType: String = String(),

        @Json(name = "content")
        val content: String = String(),

        @Json(name = "contentItems")
        val contentItems: MutableList<RemoteContentItemListItem>? = mutableListOf(),

        @Json(name = "image")
        val image: String = String(),

        @Json(name = "imageWidth")
        val imageWidth: String = String(),

        @Json(name = "imageHeight")
        val imageHeight: String = String(),

        @Json(name = "imageMode")
        val imageMode: String = String(),

        @Json(name = "imageTapTarget")
        val imageTapTarget: String = String(),

        @Json(name = "imageTapAction")
        var imageTapAction: String = String(),

        @Json(name = "url")
        val url: String = String(),

        @Json(name = "account")
        var account: String = String(),

        @Json(name = "type")
        val type: String = String(),

        @Json(name = "key")
        val key: String = String(),

        @Json(name = "tableCellType")
        val tableCellType: String = String(),

        @Json(name = "tableCellHeight")
        val tableCellHeight: String = String(),

        @Json(name = "tableCellSeparatorStyle")
        val tableCellSeparatorStyle: String? = String(),

        @Json(name = "bottomButton")
        val bottomButton: String = String(),

        @Json(name = "bottomButtonTarget")
        val bottomButtonTarget: String = String(),

        @Json(name = "bottomButtonId")
        val bottomButtonId: String = String(),

        @Json(name = "bottomButtonBehaviour")
        val bottomButtonBehaviour: String = String(),

        @Json(name = "title")
        val title: String = String(),

        @Json(name = "visibility")
        val visibility: String = String(),

        @Json(name = "theme")
        var theme: String = "apptheme",

        @Json(name = "data")
        val data: MutableList<RemoteContentItemListItem> = mutableListOf()
    ) : Serializable {

        // Arguments are positional and must match the primary constructor's order exactly: 25
        // values, with account 12th. Adding, removing or reordering a field silently shifts them.
        // This constructor passes "" for theme, so items built here do not get the "apptheme"
        // default.
        constructor(label: String, contentType: String, image: String, account: String) : this(
            label,
            contentType,
            "",
            mutableListOf(),
            image,
            "",
            "",
            "",
            "",
            "",
            "",
            account,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            mutableListOf()
        )
    }

}
