package framework.base.rest

import java.io.Serializable

/**
 * JvmOverloads lets Java callers omit trailing arguments; each omitted one defaults to an empty
 * string.
 */
data class Model @JvmOverloads constructor(
    val savedId: String = "",
    val msg: String = "",
    val errorCode: String = ""
) {


    /**
     * Serializable so streams can be passed in a Bundle or Intent; every nested element type must
     * be Serializable too.
     */
    data class PhotoStream(
        var Title: String = "",
        val Favorites: String = "",
        val Nearby: String = "",
        val Latest: String = "",
        val Suggestions: String = "",
        val Friends: String = "",
        val AllAvailableStreams: MutableList<ServerStream> = ArrayList()
    ) : Serializable

    data class ServerStream(
        val Title: String = "",
        val StreamName: String = "",
        val StreamInfo: String = "",
        val StreamInfotext: String = "",
        val StreamId: String = "",
        val StreamType: String = "",
        val LocationId: String = "",
        val LocationName: String = "",
        val Lon: String = "",
        val Lat: String = "",
        val DistanceInMeter: String = "",
        val WritableFrom: String = "",
        val WritableTill: String = "",
        val City: String = "",
        val Country: String = "",
        val Street: String = "",
        val Zip: String = "",
        val ImagesCurrent: String = "",
        val ImagesTotal: String = "",
        val ImagesLastUpload: String = "",
        val PreviewImg1: String = "",
        val PreviewImg2: String = "",
        val PreviewImg3: String = "",
        val PreviewImg4: String = "",
        val RatingVotesSum: String = "",
        val RatingVotesCount: String = "",
        val FacebookId: String = "",
        val media: MutableList<ServerStreamMedia> = ArrayList(),
        val markedForDeleting: Boolean = false,
        val haNewMoments: Boolean = false,
        val Created: String = ""
    ) : Serializable {

        /**
         * Fills only StreamInfo, StreamType and PreviewImg1, in positions 3, 6 and 21 of the
         * primary constructor; all else is empty. Adding or reordering primary fields shifts these
         * positions silently, since every slot is a String.
         */
        constructor(
            StreamType: String,
            PreviewImg1: String,
            StreamInfo: String
        ) : this(
            "", "", StreamInfo, "", "", StreamType, "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", PreviewImg1, "", "", "", "", "", "",
            ArrayList(),    // media
            false,          // markedForDeleting
            false,          // haNewMoments
            ""              // Created
        )

        // Streams are identified by their StreamId only.
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            // Exact class match, not an instance check, so equality stays symmetric if a subclass
            // ever exists.
            if (other == null || this::class != other::class)
                return false
            val that = other as ServerStream?
            return StreamId == that!!.StreamId
        }

        /**
         * Must stay consistent with equals: hashing StreamId alone keeps two streams with the same
         * id in one HashSet bucket and one HashMap key, however their other fields differ.
         */
        override fun hashCode(): Int {
            return StreamId.hashCode()
        }
    }
}
