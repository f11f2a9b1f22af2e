/*
 * Shows a themed, scrollable list for one remote content item that arrives as a serialized "data"
 * argument. onViewCreated reads that item, sets colors through applyTheme and adds a divider. It
 * loads a config map from a private file, then either shows the list or asks for login, depending
 * on the item's visibility rule. showContent sizes and loads a header image, rewrites list image
 * URLs with the stored realm, marks redeemed vouchers and installs a TableAdapter whose taps go to
 * itemAction. itemAction maps each tapAction to an activity, a system intent, a share dialog or a
 * voucher redemption request; onResume refreshes a chat badge row through ApiChat, which onDetach
 * destroys.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import framework.base.ApiChat
import framework.base.BaseActivity
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.ShareDialog
import framework.base.VideoFullScreenActivity
import framework.base.adapter.TableAdapter
import framework.base.constant.AppTheme
import framework.base.dialog.DecisionDialog
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.vbl.TeamFragment
import framework.chat.ChatHelper
import framework.chat.ChatListFragment
import framework.chat.MatchmakingListFragment
import framework.chat.UserListFragment
import framework.helper.Attributes
import framework.helper.calculateViewHeight
import framework.helper.replaceUrl

import java.io.InputStream
import java.io.ObjectInputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Its host context must implement FragmentInteractionListener, or onAttach throws. Create it
 * through newInstance so the "data" argument exists before onViewCreated casts it.
 */
class TableFragment : Fragment(), View.OnClickListener  {

    /**
     * Set in onViewCreated and changed in place afterwards: the theme gets a default, and list
     * item images are rewritten for vouchers and the realm. TableAdapter therefore shows these
     * edited values, not the values as received.
     */
    private lateinit var mData: Model.RemoteContentItem
    /**
     * Read from map_any.txt in onViewCreated and used only by the VIDEOPLAYER share branch.
     */
    private lateinit var mMap: Map<String, Any>
    /**
     * Built by applyTheme and handed to TableAdapter. onViewCreated calls applyTheme before
     * showContent, so this is set before the adapter reads it.
     */
    private lateinit var mAttributes: Attributes

    /**
     * Written by setUserVisibleHint. When the login rule applies and no username is stored,
     * onViewCreated shows the login dialog only while this is true; otherwise it shows neither the
     * list nor the dialog.
     */
    var mIsVisibleToUser: Boolean = false
    private var mListener: FragmentInteractionListener? = null

    /**
     * Only assigned in onResume when a badge row exists, and replaced on each such resume, which
     * is why onDetach checks isInitialized first.
     */
    private lateinit var mApiChat : ApiChat

    /**
     * Kept as a field so showContent can remove this exact instance again.
     */
    private lateinit var dividerItemDecoration :DividerItemDecoration

    override fun onClick(view: View?) {

        when (view!!.id) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_table, container, false)
    }

    /**
     * The order of steps matters. applyTheme needs the inflated view and sets mAttributes. The
     * divider must be added before showContent, which may remove it. The argument cast fails if
     * "data" is missing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments

        mData = bundle?.getSerializable("data") as Model.RemoteContentItem

        // The default is written back into mData; applyTheme lowercases the name before loading
        // its config.
        if (mData.theme.isNullOrEmpty()) {
            mData.theme = "apptheme"
        }

        applyTheme(mData.theme)

        val linearLayoutManager = LinearLayoutManager(context)
        // This sets a new vertical manager; the divider below takes its orientation from
        // linearLayoutManager, whose default is also vertical, so both agree.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).layoutManager  = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        dividerItemDecoration = DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).context, linearLayoutManager.orientation)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).addItemDecoration(dividerItemDecoration)

        // Global app configuration stored as a serialized map
        val inputStream: InputStream = requireContext().openFileInput("map_any.txt")
        // The file map_any.txt must already exist and hold a serialized Map. openFileInput and
        // readObject throw otherwise, and nothing here catches them.
        val objectInputStream = ObjectInputStream(inputStream)

        mMap = objectInputStream.readObject() as Map<String, Any>
        objectInputStream.close()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // An empty visibility shows the list. "IsLoggedIn:TRUE" needs a stored username. Any other
        // value also shows the list.
        if (mData.visibility.isNullOrEmpty()) {
            showContent()
        }else {
            if (mData.visibility == "IsLoggedIn:TRUE") {
                // A missing "username" key yields the default "", so a fresh install counts as
                // logged out.
                val loginString = sharedPreferences.getString("username", "")

                if (loginString.isEmpty()) {
                    if (mIsVisibleToUser) {
                        this.showLoginRequiredDialog()
                    }
                }else {
                    this.showContent()
                }
            }else {
                this.showContent()
            }
        }

        // The match ignores case, so "SHOWUSERLOCATIONONMAP" also turns on the bottom button. Any
        // other value leaves the button untouched.
        if (!mData.bottomButtonBehaviour.isNullOrEmpty()) {

            if (mData.bottomButtonBehaviour.toLowerCase() == "showUserLocationOnMap".toLowerCase()) {

                requireView().findViewById<Button>(R.id.buttonBottom).text = "Teilnehmer auf Karte anzeigen"
                requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.VISIBLE

                requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        )
                            .putExtra("data", "")
                            .putExtra("fragment", MapViewByLocationFragment::class.java)
                    )
                }
            }

        }
    }

    /**
     * The callback opens LoginFragment in DetailActivity whatever action value it is passed. Only
     * the right button gets a label here.
     */
    internal fun showLoginRequiredDialog() {
        val decisionDialog = DecisionDialog(requireContext()) { action: Int ->

            startActivity(
                Intent(
                    context,
                    DetailActivity::class.java
                )
                    .putExtra("data", "")
                    .putExtra("fragment", LoginFragment::class.java)
            )
        }

        decisionDialog.generate()
            .setButtonRightName("Einloggen")
            .setTitle("Achtung")
            .setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.")
            .show()
    }

    /**
     * Nothing happens until showContent has set the adapter. Then the first row whose
     * disclosureIcon contains the badge marker is refreshed from a fresh chat list load.
     */
    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).adapter != null) {

            // The match ignores case and returns -1 when no row matches. The value written below
            // still contains the marker, so later resumes find the same row again.
            val indexOfItemWithNewChatMessages = mData.data.indexOfFirst { p -> p.disclosureIcon.contains("BadgeNewChatMessagesOrDisclosureIndicator", true) }

            if (indexOfItemWithNewChatMessages > -1) {
                context?.let {
                    // The result arrives in a callback; the inner context check skips the update
                    // when the fragment has lost its context by then.
                    mApiChat = ApiChat(it) { realm, chatList ->

                        context?.let { _context ->
                            val chatHelper = ChatHelper()
                            chatHelper.newMessageAvailable(_context, chatList)

                            if (chatHelper.newMessagesAvailable) {

                                // The row only switches to the "True" icon and is never switched
                                // back here; the adapter is then told to redraw every row.
                                mData.data[indexOfItemWithNewChatMessages].disclosureIcon = "BadgeNewChatMessagesOrDisclosureIndicatorTrue"
                                requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).adapter?.notifyDataSetChanged()
                            }
                        }

                    }

                    mApiChat.loadContent()
                }
            }
        }
    }

    /**
     * Loads the config for the lowercased theme and reads navigation bar, content hub, list and
     * section header colors. Each lookup calls reset() first and then follows its own full key
     * path. The results go into mAttributes, the root background, an optional background drawable
     * and the overscroll glow.
     */
    fun applyTheme(theme: String) {

        val configChain = ConfigChain(requireContext()).load(theme.toLowerCase())

        val underBarTint = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)

        if (underBarTint != Color.WHITE) {
            val fragment: Fragment? = this.parentFragment
            val className: String? = fragment?.javaClass?.simpleName

            if (className == TabFragment::class.java.simpleName) {
            }
        }

        val headLineColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getColor(AppTheme.HEADLINECOLOR)
        val subTitleColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getColor(AppTheme.SUBTITLECOLOR)
        val backgroundColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR)
        val textColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        val indicatorColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.INDICATORCOLOR)

        var sectionHeaderBackgroundColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getMap(AppTheme.SECTIONHEADER).getColor(AppTheme.BACKGROUNDCOLOR)

        // A white section header background is replaced by the content hub text color. For
        // example, white with a text color of dark grey gives dark grey header bands, drawn in the
        // section header text color.
        if (sectionHeaderBackgroundColor == Color.WHITE) {
            sectionHeaderBackgroundColor = textColor
        }

        val sectionHeaderTextColor = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getMap(AppTheme.LIST).getMap(AppTheme.SECTIONHEADER).getColor(AppTheme.TEXTCOLOR)

        mAttributes = Attributes()
        mAttributes.indicatorColor = indicatorColor
        mAttributes.backgroundColor = sectionHeaderBackgroundColor
        mAttributes.sectionColor = sectionHeaderTextColor

        // When the headline color equals the background, headlines would not show. Title and text
        // then both use the content hub text color. For example, white on white becomes text color
        // on white.
        if (backgroundColor == headLineColor) {

            mAttributes.titleColor = textColor
            mAttributes.textColor = textColor

        }else {

            mAttributes.titleColor = headLineColor
            mAttributes.textColor = subTitleColor
        }

        // The config string only decides whether a background image is shown. The drawable itself
        // is always looked up by the resource name "background" in this app's package.
        val viewsBackgroundImage = configChain.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString

        setBackgroundColor(
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot),
            backgroundColor
        )

        if (viewsBackgroundImage.isNotEmpty()) {

            val backgroundId = this.resources.getIdentifier("background", "drawable", requireContext().packageName)
            val background = ResourcesCompat.getDrawable(resources, backgroundId, null)
            setBackgroundImage(requireView().findViewById<ImageView>(R.id.imageViewBackground), background!!)
        }

        // The glow color comes from the host activity, which must be a BaseActivity for this cast
        // to succeed. The factory runs each time RecyclerView needs an edge effect, so the color
        // is read then.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {

            override fun createEdgeEffect(recyclerView: RecyclerView, direction: Int): EdgeEffect {
                return EdgeEffect(recyclerView.context).apply {

                    setColor((activity as BaseActivity).toolBarColor)
                }
            }
        }
    }

    /**
     * The whole body is posted to the header ImageView's queue. It runs on the main thread after
     * the current pass, and by then the view must still be present for requireView.
     */
    private fun showContent() {

        requireView().findViewById<ImageView>(R.id.imageViewTableHead).post(Runnable {

            if (!mData.image.isNullOrEmpty()) {

                requireView().findViewById<ImageView>(R.id.imageViewTableHead).visibility = View.VISIBLE

                // imageWidth and imageHeight must be integer strings. Integer.parseInt throws
                // NumberFormatException on empty or non-numeric text.
                requireView().findViewById<ImageView>(R.id.imageViewTableHead).layoutParams.height = calculateViewHeight(
                    requireContext(),
                    Integer.parseInt(mData.imageWidth),
                    Integer.parseInt(mData.imageHeight)
                )

                requireView().findViewById<ImageView>(R.id.imageViewTableHead).requestLayout()

                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

                val realm = sharedPreferences.getString("realm", "")
                // The same stored realm and replaceUrl rewrite is applied to the list images
                // further down.
                Picasso.get().load(replaceUrl(realm!!, mData.image)).into(requireView().findViewById<ImageView>(R.id.imageViewTableHead))

                // A tap listener is only added when imageTapTarget is set. A null or empty
                // imageTapAction is normalized to "" before ImageTapClickListener receives mData.
                if (!mData.imageTapTarget.isNullOrEmpty()) {
                    if (mData.imageTapAction.isNullOrEmpty()) {
                        mData.imageTapAction = ""
                    }

                    requireView().findViewById<ImageView>(R.id.imageViewTableHead).setOnClickListener(
                        ImageTapClickListener(
                            this@TableFragment, mData
                        )
                    )
                }
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).visibility = View.VISIBLE

            // An empty list hides the RecyclerView, and no adapter is set. onResume then does
            // nothing.
            if (mData.data.isNotEmpty()) {

                val tableCellData = mData.data[0]

                // Without a cell type, the divider is removed if the first row has a subtitle,
                // headline or text; the named cell types change nothing here. Then a null or
                // "none" separator style also removes it. For example, a first row with a headline
                // and separator style "line" still loses the divider.
                if (mData.tableCellType.isNullOrEmpty()) {

                    if (tableCellData.subTitle.isNotEmpty() || tableCellData.headline.isNotEmpty() || tableCellData.text.isNotEmpty()) {

                        // The count check keeps removeItemDecoration from running when no
                        // decoration is attached.
                        if (requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).itemDecorationCount > 0) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).removeItemDecoration(dividerItemDecoration)
                        }
                    }

                } else {

                    when (mData.tableCellType.toLowerCase()) {
                        "Layout-01".toLowerCase() -> {}

                        "Layout-02".toLowerCase() -> {}

                        "Layout-03".toLowerCase() -> {}

                        "ImageOnly".toLowerCase() -> {}
                    }
                }

                val separatorStyle = mData.tableCellSeparatorStyle?.toLowerCase()
                if (separatorStyle == "None".toLowerCase() || separatorStyle == null) {
                    if (requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).itemDecorationCount > 0) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).removeItemDecoration(dividerItemDecoration)
                    }
                }

                // The voucher handling is decided by the first row's tapAction only, but it then
                // checks every row's id.
                if (mData.data[0].tapAction.toLowerCase() == "InvalidateWithConfirmation".toLowerCase()) {

                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

                    // Preload both the valid and the invalidated voucher images
                    Picasso.get().load(mData.data[0].image).fetch()
                    Picasso.get().load(mData.data[0].image.replace("_valid.", "_invalid.")).fetch()

                    val voucherInvalidIds = sharedPreferences.getString("voucher_invalid_ids", "")

                    // Any item whose id is one of the stored ", "-joined ids is shown with its
                    // "_invalid." image.
                    mData.data.forEachIndexed { index, element ->
                        if (voucherInvalidIds!!.split(", ").contains(element.id)) {
                            // For example, a stored ", 12, 15" splits into "", "12" and "15". A
                            // row with id "15" and image "v_valid.png" becomes "v_invalid.png",
                            // while id "1" matches nothing.
                            mData.data[index].image = element.image.replace("_valid.", "_invalid.")
                        }
                    }

                }

                // This runs after the voucher swap, so the realm rewrite also applies to images
                // just changed to "_invalid.".
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val realm = sharedPreferences.getString("realm", "")

                mData.data.forEachIndexed { index, element ->
                    if (element.image.isNotEmpty()) {
                        // Empty image strings are left empty and are not passed to replaceUrl.
                        mData.data[index].image = replaceUrl(realm!!, element.image)
                    }
                }

                // A tap with no tapCondition goes straight to itemAction. "LoginRequired",
                // compared ignoring case, first checks for a stored username. Any other condition
                // value matches no branch, so the tap has no effect.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).adapter =
                    TableAdapter(mData.data, mAttributes) { _data: Model.RemoteContentItemListItem, position: Int ->

                        if (_data.tapCondition.isNullOrEmpty()) {

                            this.itemAction(_data, position)
                        }else {

                            when (_data.tapCondition.toLowerCase()) {

                                "LoginRequired".toLowerCase() -> {
                                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

                                    val loginString = sharedPreferences.getString("username", "")

                                    if (loginString.isEmpty()) {
                                        this.showLoginRequiredDialog()
                                    }else {
                                        this.itemAction(_data, position)
                                    }
                                }
                            }
                        }
                }
            }else {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewTable).visibility = View.GONE
            }
        })
    }

    /**
     * Dispatches on the lowercased tapAction; an empty or unrecognized value does nothing. Most
     * branches open DetailActivity with the fragment class as the Serializable extra "fragment"
     * and tapUrl as "data". The theme falls back to "apptheme" as in onViewCreated.
     */
    fun itemAction(_data: Model.RemoteContentItemListItem, position: Int) {

        val theme = if (mData.theme.isNullOrEmpty()) "apptheme" else mData.theme

        if (_data.tapAction.isNotEmpty()) {

            when (_data.tapAction.toLowerCase()) {

                "IMAGEVIEW".toLowerCase() -> {

                    // The target URL is wrapped in a Model.Image and sent as JSON, together with
                    // the IMAGE type constant.
                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        )
                            .putExtra("theme", theme)
                            .putExtra("data", Gson().toJson(Model.Image(_data.tapUrl)))
                            .putExtra("type", ImageFragment.IMAGE)
                            .putExtra("fragment", ImageFragment::class.java)
                    )
                }

                "IMAGEVIEWER".toLowerCase() -> {

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        )
                            .putExtra("theme", theme)
                            .putExtra("data", Gson().toJson(Model.Image(_data.tapUrl)))
                            .putExtra("type", ImageFragment.IMAGE)
                            .putExtra("fragment", ImageFragment::class.java)
                    )
                }

                "COMPOSEEMAIL".toLowerCase() -> {

                    // tapUrl is used as the mail address; the chooser lets the user pick a mail
                    // app.
                    val uri = Uri.fromParts("mailto", _data.tapUrl, null)
                    val emailIntent = Intent(Intent.ACTION_SENDTO, uri).putExtra("theme", theme)

                    startActivity(Intent.createChooser(emailIntent, "Send email..."))
                }

                "COMPOSESMS".toLowerCase() -> {

                    // tapPayload, not tapUrl, holds the number for SMS and for phone calls.
                    val uri = Uri.fromParts("sms", _data.tapPayload, null)
                    val smsIntent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(Intent.createChooser(smsIntent, "Send email..."))
                }

                "PHONECALL".toLowerCase() -> {

                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call.
                    val uri = Uri.fromParts("tel", _data.tapPayload, null)
                    val intentPhoneCall = Intent(Intent.ACTION_DIAL, uri)
                    startActivity(intentPhoneCall)
                }

                "BROWSERVIEW".toLowerCase() -> {

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("data", _data.tapUrl).putExtra(
                            "fragment", WebViewFragment::class.java
                        )
                    )
                }

                "USERSLIST".toLowerCase() -> {

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("data", _data.tapUrl).putExtra(
                            "fragment", UserListFragment::class.java
                        )
                    )
                }

                "USERMATCHMAKING".toLowerCase() -> {

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("data", _data.tapUrl).putExtra(
                            "fragment", MatchmakingListFragment::class.java
                        )
                    )
                }

                "UsersBuddies".toLowerCase() -> {

                    // Same target fragment as USERSLIST, with the extra "favorites" set to true.
                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        )
                            .putExtra("favorites", true)
                            .putExtra("theme", theme)
                            .putExtra("data", _data.tapUrl)
                            .putExtra(
                                "fragment",
                                UserListFragment::class.java
                            )
                    )
                }

                "CHATLIST".toLowerCase() -> {

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("data", _data.tapUrl).putExtra(
                            "fragment", ChatListFragment::class.java
                        )
                    )
                }

                "REMOTECONTENT".toLowerCase() -> {

                    // This branch passes the string "RemoteContent" as "fragment", where the other
                    // branches pass a class. tapPayload and tapUrl travel as separate extras.
                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("payload", _data.tapPayload).putExtra("url", _data.tapUrl).putExtra("data", "").putExtra("fragment", "RemoteContent")
                    )
                }

                "teamviewer".toLowerCase() -> {

                    // Here the payload goes in "data" and "payload" is empty.
                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("payload", "").putExtra("data", _data.tapPayload).putExtra(
                            "fragment", TeamFragment::class.java
                        )
                    )
                }

                "INDOORMAP".toLowerCase(), "INTERACTIVEMAP".toLowerCase() -> {

                    // Both names open the same fragment; the whole list item travels as the extra
                    // "item".
                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        ).putExtra("theme", theme).putExtra("payload", "").putExtra("data", "").putExtra("item", _data).putExtra(
                            "fragment", IndoorMapFragment::class.java
                        )
                    )
                }

                "VIDEOPLAYER".toLowerCase() -> {

                    // 1 shares the app store links, 2 plays the video full screen
                    val shareDialog = ShareDialog(requireContext()) { button: Int ->

                        when (button) {

                            2 -> {

                                 startActivity(
                                     Intent(
                                         context,
                                         VideoFullScreenActivity::class.java
                                     ).putExtra("url", _data.tapUrl)
                                 )
                            }

                            1 -> {

                                // "AppStoreLink" must be a map holding String values under
                                // "GooglePlay" and "Apple". A missing entry or another type makes
                                // these casts throw.
                                val googlePlayUrl = (mMap.get("AppStoreLink") as Map<String, Any>).get("GooglePlay") as String
                                val appleUrl = (mMap.get("AppStoreLink") as Map<String, Any>).get("Apple") as String

                                val shareWhole = "Interessante Informationen rund um das Thema DSGVO:\n\nAndroid: $googlePlayUrl\n\niOS: $appleUrl"

                                val sendIntent = Intent().apply {
                                    action = Intent.ACTION_SEND
                                    putExtra(Intent.EXTRA_TEXT, shareWhole)
                                    type = "text/plain"
                                }

                                val shareIntent = Intent.createChooser(sendIntent, "Video teilen")
                                startActivity(shareIntent)

                            }
                        }
                    }

                    shareDialog.generate()
                }

                "OpenMapApp".toLowerCase() -> {

                    // tapUrl holds two parts split at the first "|". For example, "52.5|13.4"
                    // becomes geo:0,0?q=52.5,13.4. Without a "|", both substring calls return the
                    // whole string, so "x" gives q=x,x.
                    val geoLocation = Uri.parse("geo:0,0?q=${_data.tapUrl.substringBefore("|")},${_data.tapUrl.substringAfter("|")}")

                    showMap(geoLocation)

                }

                "BROWSERVIEWREPLACINGHTML".toLowerCase() -> {

                    // The item is sent three ways: as JSON in "data", as a Serializable inside
                    // "bundle", and as separate payload, title and url extras.
                    val json = Gson().toJson(_data)

                    val args = Bundle()
                    args.putSerializable("data", _data)
                    args.putString("payload", _data.tapPayload)
                    args.putString("url", _data.tapUrl)
                    args.putString("title", _data.headline)
                    args.putSerializable("fragment", CustomWebViewFragment::class.java)

                    startActivity(
                        Intent(
                            context,
                            DetailActivity::class.java
                        )
                            .putExtra("bundle", args)
                            .putExtra("payload", _data.tapPayload)
                            .putExtra("title", _data.headline)
                            .putExtra("url", _data.tapUrl)
                            .putExtra("data", json)
                            .putExtra("fragment", CustomWebViewFragment::class.java)
                    )
                }

                "INVALIDATEWITHCONFIRMATION".toLowerCase() -> {

                    // Already redeemed vouchers show the invalid image
                    if (_data.image.contains("_invalid.")) {
                        // A row whose image was already swapped gets no dialog at all.
                        return
                    }

                    val decisionDialog = DecisionDialog(requireContext()) { action: Int ->

                        if (action != DecisionDialog.LEFT) {

                            val sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(requireContext())

                            val appid = sharedPreferences.getString("app_id", "")

                            val voucherid = _data.id

                            var invalidateVoucherURL: String = _data.tapUrl
                            // Placeholders in tapUrl are filled from the stored app_id and the row
                            // id. For example, ".../{appid}/{voucherid}" with app_id "7" and id
                            // "15" becomes ".../7/15".
                            invalidateVoucherURL = invalidateVoucherURL.replace("{appid}", appid!!)
                            invalidateVoucherURL =
                                invalidateVoucherURL.replace("{voucherid}", voucherid)

                            val url = URL(invalidateVoucherURL)
                            // The activity is captured here so the worker thread can post back
                            // through it without going through the fragment.
                            val host = requireActivity()

                            // The network call runs on its own thread because HttpURLConnection
                            // must not block the main thread. All view and list updates go back
                            // through runOnUiThread, also when the page has been left meanwhile.
                            val t = Thread {
                                try {
                                    val httpCon = url.openConnection() as HttpURLConnection
                                    httpCon.requestMethod = "GET"

                                    // Opening inputStream sends the request. For an error status
                                    // HttpURLConnection throws here, which the catch below
                                    // handles, so only HTTP_OK reaches the update. The response
                                    // body is never read, and use closes the reader.
                                    httpCon.inputStream.bufferedReader().use {

                                        val responseCode = httpCon.responseCode

                                        host.runOnUiThread(Runnable {

                                            if (responseCode == HttpURLConnection.HTTP_OK) {

                                                val voucherInvalidIds =
                                                    sharedPreferences.getString("voucher_invalid_ids", "")

                                                // Appends ", id" to the stored string. The list
                                                // starts with ", " when it was empty, which gives
                                                // showContent's split an empty first entry.
                                                sharedPreferences!!.edit()
                                                    .putString(
                                                        "voucher_invalid_ids",
                                                        voucherInvalidIds + ", ${_data.id}"
                                                    )
                                                    .apply()

                                                // position comes from the adapter callback. Together
                                                // with the saved id, this keeps the row marked now
                                                // and again the next time showContent runs.
                                                mData.data[position].image =
                                                    _data.image.replace("_valid.", "_invalid.")

                                                // The view lookup may be null once the page is gone;
                                                // the redraw is then skipped, but the id is still
                                                // saved.
                                                view?.findViewById<RecyclerView>(R.id.recyclerViewTable)?.adapter?.notifyDataSetChanged()
                                            }

                                        })
                                    }
                                } catch (e: Exception) {
                                    // A failure is only logged. The list and the stored ids stay
                                    // unchanged, and the user sees nothing.
                                    Log.e("YOUR_APP_LOG_TAG", "I got an error", e)
                                }
                            }

                            t.start()
                        }
                    }

                    decisionDialog.generate()
                        .setTitle("Soll dieser Voucher eingelöst und entwertet werden?")
                        .setMessage("Achtung: Dies kann nicht rückgängig gemacht werden!")
                        .setButtonLeftName("Abbrechen")
                        .setButtonRightName("Entwerten")
                        .show()
                }
            }

        }
    }

    /**
     * The map intent starts only if some installed app can handle it; otherwise nothing happens.
     */
    fun showMap(geoLocation: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = geoLocation

        if (intent.resolveActivity(requireContext().packageManager!!) != null) {
            startActivity(intent)
        }

    }

    /**
     * Passes the action and this class to the host; does nothing while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    /**
     * Any host that does not implement FragmentInteractionListener fails here, when the fragment
     * is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Stops the chat loader if onResume ever created one.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null

        if (::mApiChat.isInitialized) {
            mApiChat.destroy()
        }
    }

    /**
     * The flag is stored before onViewCreated may read it. Becoming visible while already resumed
     * runs onResume again, so the chat badge is refreshed each time the page is shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        mIsVisibleToUser = isVisibleToUser

        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    companion object {

        /**
         * Stores the item under "data", the key onViewCreated reads back and casts.
         */
        fun newInstance(data: Model.RemoteContentItem): TableFragment {
            val args = Bundle()
            args.putSerializable("data", data)
            val fragment = TableFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
