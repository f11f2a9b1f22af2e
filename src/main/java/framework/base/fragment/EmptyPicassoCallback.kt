/*
 * Implements a Picasso image-load callback whose success and error handlers both do nothing.
 */
package framework.base.fragment

import com.squareup.picasso.Callback

class EmptyPicassoCallback : Callback {
    override fun onSuccess() {
    }

    override fun onError(e: Exception) {
    }
}
