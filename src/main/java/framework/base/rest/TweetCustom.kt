/*
 * Pairs a Twitter SDK Tweet with a mutable Int TYPE that starts at 0.
 */
package framework.base.rest

import com.twitter.sdk.android.core.models.Tweet

class TweetCustom
    (tweet: Tweet) {
    var TYPE: Int = 0

    val tweet: Tweet

    init {
        this.tweet = tweet;

    }
}
