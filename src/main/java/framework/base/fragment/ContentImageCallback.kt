/*
 * Picasso load callback that ignores both a finished and a failed image load.
 */
package framework.base.fragment

import com.squareup.picasso.Callback

class ContentImageCallback : Callback {
    override fun onSuccess() {}
    override fun onError(e: Exception) {}
}
