/*
 * Opens PhotoViewDetailsActivity for a tweet from the user timeline stream, packing the tweet as
 * Gson JSON with its position, size and TWITTER type.
 */
package framework.base.fragment

import android.content.Intent

import com.google.gson.Gson

import framework.base.PhotoViewDetailsActivity
import framework.base.rest.TweetCustom

internal class TweetPhotoClick(private val consumer: TweetStreamConsumer) : Function3<TweetCustom, Int, Int, Unit> {
    override fun invoke(tweetCustom: TweetCustom, position: Int, size: Int) {
        val json = Gson().toJson(tweetCustom.tweet)
        // The launch goes through the consumer's fragment, which must be attached or startActivity
        // throws.
        consumer.fragment.startActivity(Intent(consumer.fragment.context, PhotoViewDetailsActivity::class.java).putExtra("data", json).putExtra("size", size).putExtra("position",position).putExtra("type", ImageFragment.TWITTER))
    }
}
