/*
 * Shows a tabbed pager whose pages come from JSON cached in the default SharedPreferences, under a
 * key built from the config's "Payload" entry. newInstance stores the config map in the fragment
 * arguments, and mConfig reads it lazily once the view is created. If the cache holds no entry,
 * the pager and tab strip are left unset. The host must implement FragmentInteractionListener:
 * onAttach enforces this, and the approve and decline buttons are forwarded to the host as NEXT
 * and CANCEL actions.
 */
package framework.base.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.pageadapter.ViewPageAdapter
import framework.base.rest.Model

class TabFragmentDeprecated : Fragment(), View.OnClickListener {


    private lateinit var pagerAdapter: ViewPageAdapter //tablayout
    private lateinit var remoteContent: Model.RemoteContent  //content for the tablayout
    /**
     * Lazy, so the arguments are read on first use, after newInstance has set them;
     * requireArguments throws if the fragment was built without newInstance.
     */
    @Suppress("UNCHECKED_CAST")
    private val mConfig by lazy { requireArguments().getSerializable("config") as Map<String, Any> }


    /**
     * Set in onAttach and cleared in onDetach; while it is null, the safe call in onButtonPressed
     * drops the action.
     */
    private var mListener: FragmentInteractionListener? = null

    /**
     * Passes the class along with the action so the host can tell which fragment sent it.
     */
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }


    override fun onClick(view: View?) {
        // Ids that match neither button are ignored; a null view throws here.
        when (view!!.id) {
            requireView().findViewById<Button>(R.id.buttonApprove).id -> onButtonPressed(Constant.NEXT)
            requireView().findViewById<Button>(R.id.buttonDecline).id -> onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A Payload of "terms" gives the key "terms_content"; the cast throws if the entry is
        // missing or is not a String.
        val cacheKey = "${mConfig["Payload"] as String}_content"
        //get from cache
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val cachedJSON = preferences.getString(cacheKey, null)
        // With nothing cached, remoteContent stays uninitialised and the pager gets no adapter.
        if (cachedJSON != null) {
            remoteContent = Gson().fromJson(cachedJSON, Model.RemoteContent::class.java)

            //set viewpage
            pagerAdapter = ViewPageAdapter(childFragmentManager, remoteContent.items, "", "")
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

            //set tablayout
            val themeConfig = ConfigChain(requireContext()).load(ConfigChain.APPTHEME)
            // Each colour lookup starts its own chain with reset().
            val textColor = themeConfig.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.FOREGROUNDCOLOR)
            val selectedColor = themeConfig.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.SEGMENTEDCONTROL).getColor(AppTheme.BORDERCOLOR)

            requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
            // Normal and selected text share one colour, so only the indicator marks the selected
            // tab.
            requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(textColor, textColor)
            requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(selectedColor)
            // Builds the tabs from the adapter's pages, so it must run after the adapter is set.
            requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener makes attachment fail with a
        // RuntimeException.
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
         * The config is kept in the fragment's arguments, so each instance keeps its own map, also
         * when the system recreates the fragment.
         */
        fun newInstance(config: Map<String, Any>): TabFragmentDeprecated {
            val fragment = TabFragmentDeprecated()
            // Copied into a HashMap because a Bundle needs a Serializable value and the Map type
            // does not guarantee one.
            fragment.arguments = Bundle().apply { putSerializable("config", HashMap(config)) }
            return fragment
        }
    }
}
