package framework.base.fragment

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.twitter.sdk.android.core.models.Tweet

import framework.base.R
import framework.base.adapter.TwitterAdapter
import framework.base.rest.TweetCustom

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Shows a user timeline in the fragment's list; a photo tap opens the image viewer (TweetPhotoClick).
 * A failed load is shown by TwitterFragment itself.
 */
internal class TweetStreamConsumer(val fragment: TwitterFragment) : Observer<List<Tweet>> {
    override fun onSubscribe(d: Disposable) {}

    /**
     * Every emission replaces the list shown before.
     */
    override fun onNext(tweets: List<Tweet>) = showTweets(fragment, tweets, TweetPhotoClick(this))

    override fun onError(e: Throwable) {
        // Only logs; the list keeps whatever it showed before.
        Log.e("TweetStreamConsumer", "timeline not loaded", e)
    }

    override fun onComplete() {}
}

/** Lists the tweets, each with TYPE set to its number of photos, which picks its image layout. */
internal fun showTweets(fragment: TwitterFragment, tweets: List<Tweet>, listener: (TweetCustom, Int, Int) -> Unit) {
    // A tweet without extended entities gets TYPE 0; one with four photos gets 4.
    val items = tweets.map { tweet -> TweetCustom(tweet).apply { TYPE = tweet.extendedEntities?.media?.size ?: 0 } }
    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter =
        TwitterAdapter(items, fragment.mAttributes, listener)
    // The content shows only once the list has its adapter.
    fragment.showContentView()
}
