package framework.base.fragment

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.adapter.FacebookAdapter
import framework.base.rest.FacebookCustom
import framework.base.rest.FacebookModel

import io.reactivex.functions.Consumer

/**
 * Shows the page's posts in the fragment's list, each with TYPE set to its number of images, which
 * picks its image layout; an image tap opens the image viewer (FacebookPageItemClickListener).
 */
class FacebookPageFeedConsumer(private val fragment: FacebookFragment) : Consumer<FacebookModel.FacebookStream> {
    override fun accept(stream: FacebookModel.FacebookStream) {
        // TYPE must be set before the adapter is built, since it picks each post's layout.
        val items = stream.data.map { item -> FacebookCustom(item).apply { TYPE = FacebookModel.getImageCount(item.attachments) } }
        // Each emission builds a new adapter, replacing the list shown before.
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter = FacebookAdapter(
            items, fragment.pageName, fragment.pageAvatarUrl, fragment.mAttributes, FacebookPageItemClickListener(fragment)
        )
        // The content shows only once the list has its adapter.
        fragment.showContentView()
    }
}
