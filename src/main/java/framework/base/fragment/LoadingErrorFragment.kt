/*
 * Shows a themed error message, with an optional retry button, when content fails to load, and
 * reports the retry to a listener. The factories put a content type and an optional button flag
 * into the arguments. onViewCreated reads them to choose the message text and button visibility,
 * and colours the views from the theme loaded through ConfigChain. onAttach takes the listener
 * from the hosting context, onViewCreated swaps in the parent fragment when there is one, and
 * onDetach clears it. A retry tap calls onButtonPressed, which forwards Constant.RETRY and this
 * class to whichever listener is current.
 */
package framework.base.fragment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant

/**
 * Fragment to display an error if loading content failed
 */
class LoadingErrorFragment : Fragment(), View.OnClickListener {

    /**
     * Receives button actions. It is set from the context in onAttach, replaced by the parent
     * fragment in onViewCreated if one exists, and nulled in onDetach.
     */
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_loading_error, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //get current theme from config
        val context = requireContext()
        // Each colour below is read by calling reset() and then walking COMPONENTS into a section
        // map: the background comes from the DEFAULT section and the text colour from the
        // CONTENTHUB section.
        val appTheme = ConfigChain(context).load(ConfigChain.APPTHEME)
        //set background color
        var color :Int = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.BACKGROUNDCOLOR)
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(color)
        //text color
        color = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewLoadingError).setTextColor(color)
        //button text color
        color = Color.WHITE
        // The button text is always white and is not read from the theme.
        requireView().findViewById<Button>(R.id.buttonLoadingError).setTextColor(color)
        //button background color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val tint = requireContext().resources.getColorStateList(R.color.colorPrimary, null )
            requireView().findViewById<Button>(R.id.buttonLoadingError).backgroundTintList = tint
        }
        else{
            val tint = requireContext().resources.getColorStateList(R.color.colorPrimary)
            requireView().findViewById<Button>(R.id.buttonLoadingError).backgroundTintList = tint
        }

        //try get parent fragment for callback handling
        if (parentFragment != null) {
            // This runs after onAttach, so a parent fragment's listener takes the place of the
            // activity's, and retry taps go to the parent when the fragment is nested.
            onAttachToParentFragment(parentFragment!!)
        }
        //prepare view according to content type
        val type = arguments?.getInt("type")
        val hasButtonArgument = arguments?.containsKey("button")
        // The button is visible by default. Only the two-argument newInstance writes the "button"
        // key, so fragments made with newInstance(type) keep the retry button.
        var showButton = true
        if(hasButtonArgument!!){
            showButton = arguments!!.getBoolean("button")
        }
        // Maps the content type to a message; TEXTVIEW, ERROR and any unlisted value share the
        // generic content error. For example, newInstance(Constant.USERS, false) shows the
        // no-users text and hides the button.
        if (type == Constant.WEBVIEW) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_website)
        }
        else if (type == Constant.TEXTVIEW) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_content)
        }
        else if (type == Constant.ERROR) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_content)
        }
        else if (type == Constant.PHOTOSTREAM) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_photos)
        }
        else if (type == Constant.USERS) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_no_users)
        }
        else if (type == Constant.FAVORITES) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_no_favorites)
        }
        else if (type == Constant.CHATS) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_no_chats)
        }
        else if (type == Constant.VOTING) {
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_no_voting_active)
        }else{
            requireView().findViewById<TextView>(R.id.textViewLoadingError).text = getString(R.string.error_loading_content)
        }
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if(!showButton){
            requireView().findViewById<Button>(R.id.buttonLoadingError).visibility = View.GONE
        }
        // Callback for retry button
        requireView().findViewById<Button>(R.id.buttonLoadingError).setOnClickListener {
            // Reports the retry together with this fragment's class, so the receiver can tell
            // which fragment asked.
            onButtonPressed(Constant.RETRY)
        }
    }

    /**
     * Fragment interactions
     */
    fun onButtonPressed(action: Int) {
        // Without an attached listener the action is dropped silently.
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    private fun onAttachToParentFragment(parentFragment: Fragment) {
        try {
            // A parent fragment that does not implement FragmentInteractionListener makes view
            // creation throw ClassCastException.
            mListener = parentFragment as FragmentInteractionListener
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement ")
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement FragmentInteractionListener; otherwise attaching throws
        // RuntimeException.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops actions from reaching the host after detach.
        mListener = null
    }

    companion object {

        /**
         * Stores only the type, so the retry button stays visible.
         */
        fun newInstance(type: Int): LoadingErrorFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = LoadingErrorFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores the type and, under the "button" key, whether the retry button is shown.
         */
        fun newInstance(type: Int, showButton: Boolean): LoadingErrorFragment{
            val args = Bundle()
            args.putInt("type", type)
            args.putBoolean("button", showButton)
            val fragment = LoadingErrorFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
