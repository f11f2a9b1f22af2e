/*
 * Builds the pages of an image detail pager from one JSON string whose shape depends on the type
 * constant. For each position it parses the JSON with Gson and, for list-based types, picks the
 * media element at that position. It then packs that element and the type into a Bundle for a new
 * ImageFragment. The page count comes from the caller's size, not from the parsed data, so size
 * must not exceed the number of media the JSON holds for list-based types.
 */
package framework.base.pageadapter

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.gson.Gson
import com.twitter.sdk.android.core.models.Tweet

import framework.base.fragment.ImageFragment
import framework.base.fragment.ImageFragment.Companion.FACEBOOK
import framework.base.fragment.ImageFragment.Companion.IMAGE
import framework.base.fragment.ImageFragment.Companion.IMAGEDETAIL
import framework.base.fragment.ImageFragment.Companion.INSTAGRAM
import framework.base.fragment.ImageFragment.Companion.INSTAGRAM_OLD_CAROUSEL
import framework.base.fragment.ImageFragment.Companion.TWITTER
import framework.base.rest.FacebookModel
import framework.base.rest.Model

class FotoDetailsViewPageAdapter(
    fragmentManager: FragmentManager,
    private val data: String,
    private val type: Int,
    private val size: Int
) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * The JSON is parsed again on every call, and each page keeps only its own element.
     */
    override fun getItem(position: Int): Fragment {
        val arguments = Bundle()
        var imageSingle: Model.Image? = null
        val gson = Gson()
        var tweet: Tweet? = null
        var facebookItem: FacebookModel.FacebookItem? = null
        var itemJson: String? = null
        var post: Model.ServerStream? = null

        // A single image is parsed and re-serialized whole, so every page gets the same data
        // regardless of position.
        if (type == IMAGE) {
            imageSingle = gson.fromJson(data, Model.Image::class.java)
            arguments.putString("data", gson.toJson(imageSingle))
            arguments.putInt("type", type)
        } else if (type == IMAGEDETAIL) {
            // A server stream page takes the media item at its position and also passes the
            // stream's type under stream_type.
            post = gson.fromJson(data, Model.ServerStream::class.java)
            itemJson = gson.toJson(post.media.get(position))
            arguments.putString("stream_type", post.streamType)
            arguments.putString("data", itemJson)
            arguments.putInt("type", type)
        } else if (type == FACEBOOK) {
            facebookItem = gson.fromJson(data, FacebookModel.FacebookItem::class.java)
            // With exactly one attachment that has subattachments, pages step through the
            // subattachments. With one plain attachment, position indexes the attachment list
            // directly, so only position 0 resolves. With zero or several attachments the data is
            // an empty string.
            itemJson =
                if (facebookItem.attachments.data.size == 1) {
                    if (facebookItem.attachments.data[0].subattachments != null) {
                        gson.toJson(facebookItem.attachments.data[0].subattachments.data[position])
                    } else {
                        gson.toJson(facebookItem.attachments.data[position])
                    }
                } else {
                    ""
                }
            arguments.putString("data", itemJson)
            arguments.putInt("type", type)
        } else if (type == TWITTER) {
            // Tweets page through the media of their extended entities at this position.
            tweet = gson.fromJson(data, Tweet::class.java)
            arguments.putString(
                "data",
                gson.toJson(
                    tweet.extendedEntities.media.get(
                        position
                    )
                )
            )
            arguments.putInt("type", type)
        } else if (type == INSTAGRAM) {
            // Instagram data is passed on unparsed.
            itemJson = data
            arguments.putString("data", itemJson)
            arguments.putInt("type", type)
        } else if (type == INSTAGRAM_OLD_CAROUSEL) {
            // The older carousel format passes the whole JSON unparsed, plus the page position
            // under "position".
            itemJson = data
            arguments.putString("data", itemJson)
            arguments.putInt("position", position)
            arguments.putInt("type", type)
        }
        // A type that matches no branch yields a fragment built from an empty Bundle.
        return ImageFragment.newInstance(arguments)
    }

    override fun getCount(): Int {
        return size
    }
}
