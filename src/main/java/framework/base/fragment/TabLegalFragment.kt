/*
 * Shows three fixed legal text tabs in a pager, with the tab strip coloured from the "apptheme"
 * configuration. The host must implement FragmentInteractionListener, and onButtonPressed forwards
 * actions to it. Loading and error overlays are added as child fragments into frameLayoutHolder,
 * and showContentView hides that holder to reveal the tabs below it.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.LegalViewPageAdapter
import framework.base.rest.ApiService
import framework.base.rest.Model
import io.reactivex.disposables.Disposable

class TabLegalFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null
    var disposable: Disposable? = null
    private var remoteContent: Model.RemoteContent? = null

    private var mPayload: String? = null
    private var mUrl: String? = null
    /**
     * Lazy, so the client is created only on its first access, with Constant.BASE_API.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API)
    }

    private lateinit var pagerAdapter: LegalViewPageAdapter //tablayout

    override fun onClick(view: View?) {
        view!!.id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_legal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order of these labels sets the order of the pages and tabs built by
        // LegalViewPageAdapter.
        val tabsTexts = ArrayList<String>()
        tabsTexts.add("Impressum")
        tabsTexts.add("Nutzungsbedingungen")
        tabsTexts.add("Datenschutz")

        // Uses childFragmentManager so the page fragments follow this fragment's lifecycle.
        pagerAdapter = LegalViewPageAdapter(childFragmentManager, tabsTexts)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        //set tablayout
        val themeConfig = ConfigChain(requireContext()).load("apptheme")
        val textColor = themeConfig.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.FOREGROUNDCOLOR)
        val selectedColor = themeConfig.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BORDERCOLOR)
        // Used at the end of this method as the background of the strip that holds the tabs.
        val stripColor = themeConfig.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BACKGROUNDCOLOR)

        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(textColor, textColor)
        requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(selectedColor)
        // Must follow the adapter assignment, because the tabs are created from the adapter's
        // pages.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<LinearLayout>(R.id.tabLayoutHolder).setBackgroundColor(stripColor)

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Uses add rather than replace, so repeated calls stack loading fragments in the holder.
     */
    private fun showLoadingView() {
        // Create new fragment and transaction to show loading view
        val newFragment = LoadingFragment.newInstance()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, newFragment)
        transaction.commit()
    }


    /**
     * cancelOption is only passed through to LoadingErrorFragment.newInstance.
     */
    private fun showLoadingErrorView(cancelOption: Int) {
        val newFragment = LoadingErrorFragment.newInstance(cancelOption)
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, newFragment)
        transaction.commit()
    }


    /**
     * Only hides the holder; any overlay fragments added to it stay in childFragmentManager.
     */
    private fun showContentView() {
        requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder).visibility = View.GONE
    }


    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }


    /**
     * A host that does not implement the listener makes attachment fail with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        /**
         * Takes no arguments, because the tab set is fixed in onViewCreated.
         */
        fun newInstance(): TabLegalFragment {

            return TabLegalFragment()
        }
    }
}
