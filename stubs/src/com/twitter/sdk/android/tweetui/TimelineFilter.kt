// Stand-in for Twitter Kit's tweet UI filters (com.twitter.sdk.android, not served): only what the app
// calls, a BasicTimelineFilter made from FilterValues read as JSON (Gson).
package com.twitter.sdk.android.tweetui

import com.google.gson.annotations.SerializedName

/**
 * No filter or totalFilters here, unlike Twitter Kit's TimelineFilter.
 */
interface TimelineFilter

class FilterValues(
    @SerializedName("keywords") val keywords: List<String>,
    @SerializedName("hashtags") val hashtags: List<String>,
    @SerializedName("handles") val handles: List<String>,
    @SerializedName("urls") val urls: List<String>
)

class BasicTimelineFilter(val filterValues: FilterValues) : TimelineFilter
