package framework.helper

import android.content.Context
import android.content.Intent
import android.text.style.URLSpan
import android.view.View
import framework.base.DetailActivity
import framework.base.fragment.WebViewFragment

/**
 * A link in styled text: a web address opens in the app's web view (WebViewFragment in a
 * DetailActivity started from context); any other link (mailto:, tel:, geo:) goes to the app that
 * handles it.
 */
class LinkSpan(url: String, private val context: Context) : URLSpan(url) {
    override fun onClick(widget: View) {
        if (url.startsWith("http://", true) || url.startsWith("https://", true)) {
            context.startActivity(Intent(context, DetailActivity::class.java)
                    .putExtra("data", url)
                    .putExtra("fragment", WebViewFragment::class.java))
        } else {
            super.onClick(widget)
        }
    }
}
