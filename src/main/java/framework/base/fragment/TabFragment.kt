/*
 * Shows a tabbed pager of remote content items, filtered by the user's stored groups and styled
 * from a theme chain. When the view is created it reads the payload and url arguments. It then
 * either parses content JSON cached in default shared preferences under the payload plus
 * "_content" key, or fetches the content through one of two lazily built services. Both paths end
 * in displayContent, which builds the adapter, asks the attached listener to switch theme for the
 * first page and each selected page, and colors the tab strip and root from the chain. A loading
 * child is added first and the holder is hidden once content arrives; a failed fetch adds an error
 * child instead.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import framework.base.ConfigChain
import framework.base.Config
import framework.base.FragmentInteractionListener
import framework.base.MainActivity
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.ViewPageAdapter
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.helper.dpToPx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The host context must implement FragmentInteractionListener, or onAttach throws. The fragment
 * implements the same interface so reload requests can reach it.
 */
class TabFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    private var remoteContent: Model.RemoteContent? = null
    private var pagerAdapter: ViewPageAdapter? = null
    /**
     * Both are lateinit and set in onViewCreated, so reading them earlier throws.
     */
    private lateinit var mPayload: String
    private lateinit var mUrl: String
    private var mListener: FragmentInteractionListener? = null
    /**
     * Holds the latest fetch subscription so onDestroyView can dispose it; each new fetch
     * overwrites it.
     */
    var disposable: Disposable? = null

    /**
     * Built on first use, and used only for urls carrying both the {DownloadBase} and {realm}
     * placeholders.
     */
    val downloadService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }
    val customService by lazy {
        ApiService.createApiService()
    }

    /**
     * Any action from any class shows the loading child again and refetches from the argument url,
     * bypassing the preferences cache.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        showLoadingView()
        loadRemoteContent(mUrl)
    }

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }


    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoadingView()
        // Both casts rely on the keys set by newInstance; a missing key casts null to String and
        // throws.
        mPayload = arguments?.get("payload") as String
        mUrl = arguments?.get("url") as String
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Cached content wins: when a JSON string is stored, no network call is made.
        val json = preferences.getString(mPayload + "_content", null)
        if (json != null) {

            val content = Gson().fromJson(json, Model.RemoteContent::class.java)
            val items = content.items
            displayContent(items)

        } else {

            loadRemoteContent(mUrl)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun isTabVisible(
        visibilitySettings: String,
        keyToEvaluate: String,
        valueToMatch: String
    ): Boolean {
        // Only the first expression whose key matches decides, and pieces without exactly one
        // colon are skipped. Example: settings "isGroupId:a,b;other:x", key "isGroupId" and value
        // "b,c" match the first piece, intersect {a,b} with {b,c} and return true. With no
        // matching key the tab is visible.
        val expressions = visibilitySettings.split(";")
        for (expression in expressions) {
            val keyAndValues = expression.split(":")
            if (keyAndValues.size != 2) {
                continue
            }
            if (keyAndValues[0].toLowerCase() == keyToEvaluate.toLowerCase()) {
                val allowedValues = keyAndValues[1].toLowerCase().split(",")
                val valuesToMatch = valueToMatch.toLowerCase().split(",")
                return allowedValues.intersect(valuesToMatch).isNotEmpty()
            }
        }
        return true
    }

    fun displayContent(remoteContentItems: List<Model.RemoteContentItem>) {
        showContentView()
        val remoteContentItemsTemp = mutableListOf<Model.RemoteContentItem>()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        for (remoteContentItem in remoteContentItems) {
            val visibilitySetting: String = remoteContentItem.visibility
            val keyToEvaluate = "isGroupId"
            // The default "" splits into [""], so with no stored groups an item carrying an
            // isGroupId rule with, say, "a" finds an empty intersection and is hidden.
            val groups = preferences.getString("user_group", "")
            val tabVisible = isTabVisible(visibilitySetting, keyToEvaluate, groups)
            if (tabVisible) remoteContentItemsTemp.add(remoteContentItem)
        }
        // The adapter receives only the visible items, in their original order, plus the payload
        // and url.
        pagerAdapter = ViewPageAdapter(
            childFragmentManager,
            remoteContentItemsTemp,
            mPayload,
            mUrl
        )
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        // With no item visible to the stored groups the pager stays empty and nothing below applies.
        val first = remoteContentItemsTemp.firstOrNull() ?: return
        // The first visible item's theme goes to the listener. Without a theme, "apptheme" is
        // requested only when the host is MainActivity, and the item's theme is set to an empty
        // string.
        if (mListener != null) {
            if (!first.theme.isNullOrEmpty()) {
                val theme = first.theme
                mListener!!.appThemeChanger(theme)
            } else {
                val simpleName = activity?.javaClass?.simpleName
                if (simpleName == MainActivity::class.java.simpleName) {
                    mListener!!.appThemeChanger("apptheme")
                }
                first.theme = ""
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The position indexes the filtered list, matching the adapter's pages; a missing
            // theme is replaced by an empty string before being passed on.
            override fun onPageSelected(position: Int) {
                val remoteContentItem = remoteContentItemsTemp.get(position)
                if (mListener != null) {
                    if (remoteContentItem.theme.isNullOrEmpty()) remoteContentItem.theme = ""
                    mListener!!.appThemeChanger(remoteContentItem.theme)
                }
            }
        })

        // Every color lookup calls reset() on the same chain before walking the components and
        // segmented-control maps.
        val chain = ConfigChain(this.requireContext()).load(first.theme)
        val fgcolor: Int =
            chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL)
                .getColor(AppTheme.FOREGROUNDCOLOR)
        val trackingcolor: Int =
            chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL)
                .getColor(AppTheme.BORDERCOLOR)
        val bgcolor: Int =
            chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL)
                .getColor(AppTheme.BACKGROUNDCOLOR)


        // Scrollable mode lets many tabs scroll instead of shrinking. Selected and unselected text
        // share fgcolor, so only the indicator color marks the selection. setupWithViewPager takes
        // the tab titles from the adapter.
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setTabTextColors(fgcolor, fgcolor)
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setSelectedTabIndicatorColor(trackingcolor)
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))


        val bgImageUrl =
            chain.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE)
        val imageAsUrl = bgImageUrl.mString
        setBackgroundColor(requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot), bgcolor)
        // An empty image entry keeps the plain color. Any other value shows the packaged drawable
        // named background, not the entry itself, and throws if that drawable cannot be loaded.
        if (imageAsUrl.isEmpty()) {
            setBackgroundColor(requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot), bgcolor)
        } else {
                val id = this.resources.getIdentifier("background", "drawable", requireContext().packageName)
                val backgroundImage = requireView().findViewById<ImageView>(R.id.imageViewBackground)
                val drawable = ResourcesCompat.getDrawable(resources, id, null)!!
                setBackgroundImage(backgroundImage, drawable)
        }



        // A single tab with no label hides the tab strip entirely.
        if (remoteContentItemsTemp.size == 1) {
            val label = remoteContentItemsTemp[0].label
            if (label.isNullOrEmpty()) {
                requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            }
        }

        val underLayTint =
            chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)
        // A tint of -1 stops here and leaves padding and clipping unchanged. Otherwise the root
        // gets 14dp top padding when the incoming, unfiltered list has more than one item, and
        // child and padding clipping are turned off.
        if (underLayTint == -1) return
        if (remoteContentItems.size > 1) {
            requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot).setPadding(0, dpToPx(14), 0, 0)
        }
        requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot).clipChildren = false
        requireView().findViewById<FrameLayout>(R.id.frameLayoutRoot).clipToPadding = false

    }


    fun loadRemoteContent(url: String) {
        // Both placeholder checks ignore case, and the realm comes from stored config. Example:
        // "{DownloadBase}/x/{REALM}" becomes BASE_DOWNLOAD + "/x/" + the realm. Any other url goes
        // to the custom service unchanged.
        if (url.contains("{DownloadBase}", true) && url.contains("{realm}", true)) {
            val config: Config = Config(requireContext(), Config.STORAGE)
            config.load()
            val realm = config.getString("realm")
            val parsedUrl0 = url.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true)
            val parsedUrl = parsedUrl0.replace("{Realm}", realm, true)
            // The fetch runs on the io scheduler and delivers on the main thread, since
            // displayContent touches views. The fetched content is not written to preferences
            // here.
            disposable = downloadService.remoteContentCustom(parsedUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { remoteContent: Model.RemoteContent ->
                        val items = remoteContent.items
                        displayContent(items)
                    },
                    { it: Throwable ->
                        Log.d("tab_remotecontent", it.message)
                        showLoadingErrorView()
                    }
                )
        } else {
            disposable = customService.remoteContentCustom(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { remoteContent: Model.RemoteContent ->
                        val items = remoteContent.items
                        displayContent(items)
                    },
                    { it: Throwable ->
                        Log.d("tab_remotecontent", it.message)
                        showLoadingErrorView()
                    }
                )
        }
    }

    /**
     * Adds rather than replaces, so each reload puts another loading child into the holder.
     */
    private fun showLoadingView() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }

    private fun showLoadingErrorView() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.ERROR))
        transaction.commit()
    }

    /**
     * Hiding the holder hides the loading and error children together.
     */
    private fun showContentView() {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }


    fun onButtonPressed(action: Int) {
        // Does nothing while no listener is attached.
        mListener?.fragmentInteraction(action, javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated loads again when the view is created again
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()

        // Once cleared, the null checks in displayContent and the page listener skip theme
        // changes.
        mListener = null
    }

    companion object {
        /**
         * onViewCreated requires both arguments, so fragments should be created through this
         * method.
         */
        fun newInstance(payload: String, url: String): TabFragment {
            val args = Bundle()
            args.putString("payload", payload)
            args.putString("url", url)
            val fragment = TabFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
