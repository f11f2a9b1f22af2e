package framework.base.rest

/**
 * Plain holder of data classes; the outer class has no state, so the nested types are reached as
 * Model.Instagram and so on.
 */
class Model {
    //-- Instagram
    data class Instagram(
        var id: String = "",
        var imageUrl: String = "",
        var captionText: String = "",
        var created: String = "",
        var commentscount: String = "",
        var likesCount: String = "",
        var type: String = "",
        var carousel_media:List<CarouselMedia> = ArrayList()
    )

    /**
     * Unlike the other fields, images has no default, so every CarouselMedia must be built with an
     * InstagramImages value.
     */
    data class CarouselMedia(
        var images: InstagramImages,
        var imageUrl: String = "",
        var captionText: String = "",
        var created: String = "",
        var commentscount: String = "",
        var likesCount: String = "",
        var type: String = ""
    )

    /**
     * All three sizes are required and non-null here.
     */
    data class InstagramImages(
        var thumbnail: InstagramImage,
        var low_resolution: InstagramImage,
        var standard_resolution: InstagramImage

    )

}
