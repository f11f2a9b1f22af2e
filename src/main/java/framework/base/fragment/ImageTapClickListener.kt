package framework.base.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import framework.base.DetailActivity
import framework.base.VideoFullScreenActivity
import framework.base.rest.Model

/**
 * Opens a content item's header image tap target (imageTapTarget) by its imageTapAction, matched
 * in any case: "ImageView" shows it in the image viewer, "VideoPlayer" plays it, "WebView", "" and
 * any other action show a png/jpg target in the image viewer and anything else as a web page.
 */
class ImageTapClickListener(val fragment: Fragment, val data: Model.RemoteContentItem) : View.OnClickListener {

    override fun onClick(view: View?) {
        val target = data.imageTapTarget
        val context = fragment.requireContext()
        // Upper-casing lets the action match in any case, e.g. "imageView" and "ImageView" both
        // reach IMAGEVIEW.
        val intent = when (data.imageTapAction.toUpperCase()) {
            "VIDEOPLAYER" -> Intent(context, VideoFullScreenActivity::class.java).putExtra("url", target)
            "IMAGEVIEW" -> imageIntent(target)
            else -> if (isImageUrl(target)) imageIntent(target)
                    else Intent(context, DetailActivity::class.java).putExtra("data", target)
                            .putExtra("fragment", WebViewFragment::class.java)
        }
        fragment.startActivity(intent)
    }

    /**
     * The url goes to ImageFragment as a JSON Model.Image under "data".
     */
    private fun imageIntent(url: String) = Intent(fragment.requireContext(), DetailActivity::class.java)
            .putExtra("type", ImageFragment.IMAGE)
            .putExtra("data", Gson().toJson(Model.Image(url)))
            .putExtra("fragment", ImageFragment::class.java)

    /**
     * Checks only the end of the url, ignoring case: "a/b.JPG" is an image, but "a/b.jpg?w=2"
     * opens as a web page.
     */
    private fun isImageUrl(url: String) =
            listOf(".png", ".jpg", ".jpeg").any { url.endsWith(it, ignoreCase = true) }
}
