package framework.base.rest

import java.io.Serializable

object Model {

    /**
     * Every field defaults to an empty string, false or an empty list, so an instance can be built
     * with no arguments. Serializable lets it be passed whole, which also requires each
     * ServerStreamMedia held in media to be serializable.
     */
    data class ServerStream(
        //information
        val Title: String = "",
        val StreamName: String = "",
        val StreamInfo: String = "",
        val StreamInfotext: String = "",
        val StreamId: String = "",
        val StreamType: String = "",

        //location
        val LocationId: String = "",
        val LocationName: String = "",
        val Lon: String = "",
        val Lat: String = "",
        val DistanceInMeter: String = "",

        //permission
        val WritableFrom: String = "",
        val WritableTill: String = "",

        //address
        val City: String = "",
        val Country: String = "",
        val Street: String = "",
        val Zip: String = "",

        //preview
        val ImagesCurrent: String = "",
        val ImagesTotal: String = "",
        val ImagesLastUpload: String = "",
        val PreviewImg1: String = "",
        val PreviewImg2: String = "",
        val PreviewImg3: String = "",
        val PreviewImg4: String = "",

        //rating
        val RatingVotesSum: String = "",
        val RatingVotesCount: String = "",

        //other
        val FacebookId: String = "",
        val media: MutableList<ServerStreamMedia> = mutableListOf<ServerStreamMedia>(),

        val markedForDeleting: Boolean = false,

        //stream has new moments
        val haNewMoments: Boolean = false,

        val Created: String = ""
    ) : Serializable {

        // second dash-separated part of the stream id, or empty if there is none
        val userName: String
            get() {
                try {
                    val vals = StreamId.split('-')
                    // With no dash, split returns a single element and index 1 throws; the catch
                    // turns that into an empty result. For "a-b-c" this returns "b".
                    return vals[1]
                } catch (t: Throwable) {

                }
                return ""
            }
    }
}
