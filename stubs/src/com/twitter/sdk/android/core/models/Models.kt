// Stand-in for Twitter Kit's models (com.twitter.sdk.android, not served): the fields the app reads, named
// as the REST API's JSON (Gson).
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

class Tweet(
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("text") val text: String,
    @SerializedName("user") val user: User,
    @SerializedName("retweeted_status") val retweetedStatus: Tweet?,
    @SerializedName("retweet_count") val retweetCount: Int,
    @SerializedName("favorite_count") val favoriteCount: Int,
    /** Absent (null) when the tweet has no photos or videos. */
    @SerializedName("extended_entities") val extendedEntities: TweetEntities
)

class User(
    @SerializedName("name") val name: String,
    @SerializedName("screen_name") val screenName: String,
    @SerializedName("profile_image_url_https") val profileImageUrl: String
)

class TweetEntities(@SerializedName("media") val media: List<MediaEntity>)

class MediaEntity(
    @SerializedName("media_url_https") val mediaUrlHttps: String,
    @SerializedName("sizes") val sizes: Sizes
)

class Sizes(@SerializedName("medium") val medium: Size)

class Size(@SerializedName("w") val w: Int, @SerializedName("h") val h: Int)

class Search(@SerializedName("statuses") val tweets: List<Tweet>)
