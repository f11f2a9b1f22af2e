/*
 * Opens TwitterFragment, FacebookFragment and InstagramFragment as connector items in a
 * DetailActivity, reading from StandIn. The tests check the view type of each row, the texts shown
 * and the extras that a photo click hands to PhotoViewDetailsActivity, as size, position and type.
 * Failure cases cover a missing network, an unknown account and a wrong token, each of which adds
 * a LoadingErrorFragment. The last test drives FacebookAdapter and InstagramAdapter alone to check
 * that a reused row keeps neither the images nor the clicks of the item bound before it. StandIn,
 * the Picasso provider, the theme and the config are set up before each test.
 */
package framework.base.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import framework.StandIn
import framework.base.Config
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.PhotoViewDetailsActivity
import framework.base.R
import framework.base.adapter.FacebookAdapter
import framework.base.adapter.InstagramAdapter
import framework.base.rest.FacebookCustom
import framework.base.rest.FacebookModel
import framework.base.rest.InstagramModel
import framework.helper.Attributes
import framework.base.rest.Model
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/** The feeds as the content hub opens them (a connector item in DetailActivity), read from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SocialFeedsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storeConfig() {
        StandIn.start()
        // Robolectric does not create the manifest's providers on its own; Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ConfigChain(app).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        Config(app, Config.STORAGE).generate(R.raw.appconfig)
    }

    /**
     * contentType is passed to both of the first two constructor parameters, then an empty string
     * and the account, all by position.
     */
    private fun open(fragment: Class<*>, contentType: String, account: String): DetailActivity {
        val intent = Intent(app, DetailActivity::class.java)
            .putExtra("fragment", fragment as Serializable)
            .putExtra("data", Model.RemoteContentItem(contentType, contentType, "", account))
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /**
     * This member named listOf hides Kotlin's listOf inside the class. That is why the other calls
     * in this class spell out kotlin.collections.listOf.
     */
    private fun listOf(activity: DetailActivity): RecyclerView.Adapter<*> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewSocial)
        await { list.adapter != null && list.findViewHolderForAdapterPosition(0) != null }
        return list.adapter!!
    }

    /**
     * This works only for a row that is laid out; for any other row the !! throws.
     */
    private fun item(activity: DetailActivity, position: Int): View =
        activity.findViewById<RecyclerView>(R.id.recyclerViewSocial).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * The defaults 0, -1 and 0 make a missing extra show up as a value no photo click produces.
     * The helper also checks that the viewer activity was the one started.
     */
    private fun viewerExtras(activity: DetailActivity): List<Any> {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoViewDetailsActivity::class.java.name, intent.component!!.className)
        return kotlin.collections.listOf(intent.getIntExtra("size", 0), intent.getIntExtra("position", -1), intent.getIntExtra("type", 0))
    }

    @Test
    fun twitterTimelineShowsTheAccountsTweetsAndAPhotoOpensTheViewerOnIt() {
        val activity = open(TwitterFragment::class.java, "TwitterConnector", "@samplecity")
        val adapter = listOf(activity)
        // newest first, each laid out for its number of photos
        assertEquals(kotlin.collections.listOf(3, 2, 1, 0), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        assertEquals("@samplecity", item(activity, 0).findViewById<TextView>(R.id.textViewSocialIdentifier).text)
        // Twitter's own time format, read as the others
        assertEquals("vor > 1 Jahr", item(activity, 0).findViewById<TextView>(R.id.textViewDate).text)
        // The click on imageViewThreeTwo in row 0 gives size 3, zero-based position 1 and the
        // Twitter type.
        item(activity, 0).findViewById<ImageView>(R.id.imageViewThreeTwo).performClick()
        assertEquals(kotlin.collections.listOf(3, 1, ImageFragment.TWITTER), viewerExtras(activity))
        // a tweet without photos opens nothing
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewSocial)
        list.scrollToPosition(3)
        await { list.findViewHolderForAdapterPosition(3) != null }
        item(activity, 3).performClick()
        // nextStartedActivity returns null when no intent was queued, which shows that the click
        // started nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun twitterHashtagItemSearchesTheTags() {
        // The account here holds two hashtags joined by OR, and the search returns five tweets.
        val activity = open(TwitterFragment::class.java, "TwitterConnector", "#sampleevent OR #bvb")
        val adapter = listOf(activity)
        assertEquals(5, adapter.itemCount)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewSocial)
        list.scrollToPosition(4)
        await { list.findViewHolderForAdapterPosition(4) != null }
        assertEquals("@sampleclub", item(activity, 4).findViewById<TextView>(R.id.textViewSocialIdentifier).text)
    }

    @Test
    fun twitterRefreshWithoutNetworkShowsTheLoadingError() {
        // The default selector is saved first, so the finally block can restore it and the tests
        // that follow have the network again.
        val network = ProxySelector.getDefault()
        // the network is gone: each connection goes through a proxy that is not there
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = kotlin.collections.listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
        try {
            val activity = open(TwitterFragment::class.java, "TwitterConnector", "@samplecity")
            val fragment = activity.supportFragmentManager.fragments.single { it is TwitterFragment } as TwitterFragment
            // The lambda counts the error fragments again on each call, so every wait sees the
            // current number.
            val errors = { fragment.childFragmentManager.fragments.count { it is LoadingErrorFragment } }
            await { errors() == 1 }
            // a pull to refresh, as the list's refresh listener runs it
            activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            // isRefreshing is set and loadTwitterData is called directly, as the refresh listener
            // does. The count rising to 2 shows that each failed load adds its own error fragment.
            fragment.loadTwitterData()
            await { errors() == 2 }
        } finally {
            ProxySelector.setDefault(network)
        }
    }

    @Test
    fun twitterAccountThatIsNotThereShowsTheLoadingError() {
        val activity = open(TwitterFragment::class.java, "TwitterConnector", "@nobody-here")
        val fragment = activity.supportFragmentManager.fragments.single { it is TwitterFragment }
        await { fragment.childFragmentManager.fragments.any { it is LoadingErrorFragment } }
    }

    @Test
    fun facebookPageShowsNameAndPostsAndAnAlbumPhotoOpensTheViewerOnIt() {
        val activity = open(FacebookFragment::class.java, "FacebookConnector", "samplecity")
        val adapter = listOf(activity)
        // a single photo, an album of three, a text post, an album of two
        assertEquals(kotlin.collections.listOf(1, 3, 0, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        assertEquals("Sample City", item(activity, 0).findViewById<TextView>(R.id.textViewSocialName).text)
        // The click on imageViewThreeThree in the album of three gives size 3, position 2 and the
        // Facebook type.
        item(activity, 1).findViewById<ImageView>(R.id.imageViewThreeThree).performClick()
        assertEquals(kotlin.collections.listOf(3, 2, ImageFragment.FACEBOOK), viewerExtras(activity))
    }

    @Test
    fun facebookWithAWrongTokenShowsTheLoadingError() {
        // A serialized map is written to "map_any.txt" in the app's private files before the
        // fragment opens, so it reads this token instead of a working one. Mode 0 is
        // Context.MODE_PRIVATE.
        ObjectOutputStream(app.openFileOutput("map_any.txt", 0)).use {
            it.writeObject(hashMapOf("Facebook" to hashMapOf("AccessToken" to "wrong-token")))
        }
        val activity = open(FacebookFragment::class.java, "FacebookConnector", "samplecity")
        val fragment = activity.supportFragmentManager.fragments.single { it is FacebookFragment }
        await { fragment.childFragmentManager.fragments.any { it is LoadingErrorFragment } }
        // As with the feed errors, the list gets no adapter when the request fails.
        assertEquals(null, activity.findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter)
    }

    @Test
    fun instagramGridShowsTheProfilesPhotosAndOneOpensTheViewer() {
        val activity = open(InstagramFragment::class.java, "InstagramConnector", "samplecity")
        assertEquals(4, listOf(activity).itemCount)
        item(activity, 0).findViewById<ImageView>(R.id.imageViewInstagram).performClick()
        // Instagram has one photo per grid cell, so the first cell gives size 1 and position 0.
        assertEquals(kotlin.collections.listOf(1, 0, ImageFragment.INSTAGRAM), viewerExtras(activity))
    }

    @Test
    fun aRecycledPostOrPhotoShowsAndOpensOnlyItsOwnImages() {
        val opened = mutableListOf<String>()
        // One image attachment in JSON, used by every post that has a photo.
        val photo = """{"media":{"image":{"height":"800","width":"1200","src":"https://downloads.backend.example/sample/social/photo1.png"}}}"""
        // Parses the JSON of a post into a FacebookItem, wraps it and sets TYPE to the view type
        // it is bound under.
        fun post(type: Int, id: String, attachment: String) = FacebookCustom(Gson().fromJson(
            """{"id":"$id","created_time":"2020-06-05T20:15:00+0000","attachments":{"data":[$attachment]}}""", FacebookModel.FacebookItem::class.java)).apply { TYPE = type }
        // Four posts: a single photo, a link whose attachment is empty, an album of one photo and
        // an album of two. The callback records the id of each post it opens.
        val facebook = FacebookAdapter(kotlin.collections.listOf(post(1, "photo", photo), post(1, "link", "{}"), post(2, "one", """{"subattachments":{"data":[$photo]}}"""),
            post(2, "two", """{"subattachments":{"data":[$photo,$photo]}}""")), "Sample City", "", Attributes()) { item, _, _ -> opened += item.id }
        val parent = FrameLayout(app)
        // A type-1 holder is bound to the photo post and then to the link post. The click after
        // the second bind must not open anything.
        val single = facebook.createViewHolder(parent, 1)
        facebook.bindViewHolder(single, 0)
        // a post whose attachment has no media
        facebook.bindViewHolder(single, 1)
        single.itemView.findViewById<ImageView>(R.id.imageViewOneOne).performClick()
        // The album holder is bound first to the album of one and then to the album of two.
        // imageViewTwoTwo must be visible afterwards, so a view the shorter album left unused does
        // not stay hidden.
        val album = facebook.createViewHolder(parent, 2)
        facebook.bindViewHolder(album, 2)
        facebook.bindViewHolder(album, 3)
        assertEquals(View.VISIBLE, album.itemView.findViewById<ImageView>(R.id.imageViewTwoTwo).visibility)

        // Builds a media edge from an id and a display URL, with empty counts and an empty
        // caption.
        fun edge(id: String, url: String) = InstagramModel.MediaEdge(InstagramModel.ImageItem(id, InstagramModel.Count(), InstagramModel.Count(),
            InstagramModel.Caption(emptyList()), display_url = url))
        // The second edge has an empty URL. Binding it after the first must leave the grid cell
        // with nothing to open.
        val instagram = InstagramAdapter(kotlin.collections.listOf(edge("p2", "https://downloads.backend.example/sample/social/photo2.png"), edge("none", ""))) { item, _, _ -> opened += item.node.id }
        val grid = instagram.createViewHolder(parent, 0)
        instagram.bindViewHolder(grid, 0)
        instagram.bindViewHolder(grid, 1)
        grid.itemView.findViewById<ImageView>(R.id.imageViewInstagram).performClick()
        // No click reached either callback, because every click came after a rebind to an item
        // without an image.
        assertEquals(emptyList<String>(), opened)
    }
}
