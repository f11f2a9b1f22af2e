package framework.base.fragment

import android.util.Log

import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Shows the tweets of a hashtag search in the fragment's list; a photo tap opens the image viewer
 * (HashtagTweetPhotoClick). A failed search is shown by TwitterFragment itself.
 */
internal class HashtagStreamConsumer(val fragment: TwitterFragment) : Observer<List<Tweet>> {
    /**
     * The consumer keeps no Disposable.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(tweets: List<Tweet>) = showTweets(fragment, tweets, HashtagTweetPhotoClick(this))

    /**
     * Only logs; the list keeps whatever it showed before.
     */
    override fun onError(e: Throwable) {
        Log.e("HashtagStreamConsumer", "search not loaded", e)
    }

    override fun onComplete() {}
}
