/*
 * Opens an RSS item in DetailActivity when invoked, passing the item's link under "data" and
 * WebViewFragment's class under "fragment"; RssFragment uses it for the rssTest feed list.
 */
package framework.base.fragment

import android.content.Intent

import framework.base.DetailActivity
import framework.base.rest.rssconverter.RssItem

class RssCustomItemClick(private val fragment: RssFragment) : (RssItem) -> Unit {
    override fun invoke(data: RssItem) {

        val detailActivityIntent = Intent(fragment.context, DetailActivity::class.java)
        detailActivityIntent
            .putExtra("data", data.link)
            .putExtra("fragment", WebViewFragment::class.java)

        fragment
            .startActivity(detailActivityIntent)
    }
}
