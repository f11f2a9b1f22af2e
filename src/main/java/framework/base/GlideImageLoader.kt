/*
 * Each loader is bound to one image view and an optional progress bar. load shows the bar and
 * starts the Glide request, and the request listener hides the bar on success or failure.
 */
package framework.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Loads an image into imageView with Glide and shows progressBar until the image or the failure
 * arrives.
 */
class GlideImageLoader(private val imageView: ImageView, private val progressBar: ProgressBar?) {

    fun load(url: String, options: RequestOptions) {
        // With a null progressBar only the image is loaded.
        progressBar?.visibility = View.VISIBLE
        Glide.with(imageView.context)
            .load(url)
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    progressBar?.visibility = View.GONE
                    // Returning false lets Glide finish as usual, for example by showing an error
                    // placeholder set in options.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    progressBar?.visibility = View.GONE
                    // Returning false here lets Glide set the drawable into imageView itself.
                    return false
                }
            })
            .into(imageView)
    }
}
