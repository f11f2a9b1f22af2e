/*
 * Turns a tap on a photo in the hashtag stream into a PhotoViewDetailsActivity launch, sending the
 * tweet as Gson JSON with its position, size and the TWITTER type.
 */
package framework.base.fragment

import android.content.Intent

import com.google.gson.Gson

import framework.base.PhotoViewDetailsActivity
import framework.base.rest.TweetCustom

internal class HashtagTweetPhotoClick(private val consumer: HashtagStreamConsumer) : Function3<TweetCustom, Int, Int, Unit> {
    override fun invoke(tweetCustom: TweetCustom, position: Int, size: Int) {
        val json = Gson().toJson(tweetCustom.tweet)
        // The consumer's fragment must still be attached, since startActivity throws on a detached
        // fragment.
        consumer.fragment.startActivity(Intent(consumer.fragment.context, PhotoViewDetailsActivity::class.java).putExtra("data", json).putExtra("size", size).putExtra("position",position).putExtra("type", ImageFragment.TWITTER))
    }
}
