/*
 * Groups serializable photo records, which keep comment, timestamp, rating and coordinates as
 * strings and have a mutable selected flag, with a list wrapper holding them.
 */
package framework.base.model

import java.io.Serializable

class MyPhotoData {

    data class MyPhotoList(
        val items: MutableList<MyPhoto> = ArrayList()
    )

    data class MyPhoto(
        val comment: String = "",
        val timeStampUTC: String = "",
        val rating: String = "",
        val lat: String = "",
        val lon: String = "",
        val streamId: String = "",
        val locationName: String,
        val name: String = "",
        var selected: Boolean = false
    ) : Serializable

}
