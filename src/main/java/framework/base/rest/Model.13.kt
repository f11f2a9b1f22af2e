package framework.base.rest

import com.squareup.moshi.Json

// Nested data holder classes for voting items, image upload initialisation, OTT movies and Vimeo video data.
class Model {

	/**
	 * All fields are mutable strings defaulting to empty, and selected starts false, so a copy can
	 * change state without a new object.
	 */
	data class VotingItem(
		var id: String = "",
		var listPosition: String  = "",
		var thumbnail: String = "",
		var headline: String = "",
		var subTitle: String = "",
		var details: String = "",
		var foreignId: String = "",
		var votesCount: String = "",
		var selected: Boolean = false
	)

	/**
	 * There are no defaults here, so both values must be given.
	 */
	data class ImageInitUpload(
		val picture: String,
		val thumbnail: String)


	// OTT
	data class OTTMovie(
		@Json(name = "id") val id: String = "",
		@Json(name = "movie") val movieUrl: String = "",
		@Json(name = "headline") val headline: String = "",
		@Json(name = "subtitle") val subHeadline: String = "",
		@Json(name = "teaser") val teaserUrl: String = "",
		@Json(name = "loginrequired") val loginRequired: String = "",
		@Json(name = "ticketrequired") val ticketRequired: String = ""
	)

	/**
	 * Every field has a default, so Moshi can build an instance when a key is missing from the
	 * JSON. A response without "files" gives an empty list, never null.
	 */
	data class VimeoData(
		@Json(name = "files") val files: MutableList<VimeoFile> = arrayListOf()
	)

	data class VimeoFile(
		@Json(name = "type") val type: String = "",
		@Json(name = "quality") val quality: String = "",
		@Json(name = "link") val link: String = ""
	)

}
