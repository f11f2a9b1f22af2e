package framework.base.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import framework.base.BaseActivity
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme

/**
 * Fragment to display a loading spinner (progress bar) until loading is complete
 */
class LoadingFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_loading, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //get current theme from config and set background color
        val context = requireContext()
        // Every lookup below calls reset() first, so the same appTheme object can be walked from
        // its root again.
        val appTheme = ConfigChain(context).load(ConfigChain.APPTHEME)
        //set background color
        var color :Int = appTheme.reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.DEFAULT).getColor(AppTheme.BACKGROUNDCOLOR)
        // At this point color still holds the background colour; the comparison further down
        // relies on that.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(color)

        //get current theme from config and set highlight color of progress bar
        val highlightColor = appTheme.reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR)
        //use the toolbar color if it differs from the background color
        val toolBarColor = (requireActivity() as BaseActivity).toolBarColor
        // Picks the toolbar colour as the spinner tint unless it matches the background, where the
        // spinner would disappear. For example, a toolbar and background both set to white fall
        // back to the theme highlight colour.
        if(toolBarColor != color){
            color = toolBarColor
        } else {
            color = highlightColor
        }
        val progressDrawable = requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
        // SRC_IN replaces the drawable's own colours while keeping its shape, so the spinner takes
        // the chosen colour.
        progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Fragment interactions
     */
    fun onButtonPressed(action: Int) {
        // Actions are dropped silently while no listener is attached.
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // Only the host context is used as the listener here; a parent fragment is never
            // consulted.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a detached fragment keeps no reference to its host.
        mListener = null
    }

    /**
     * View click listener
     */
    override fun onClick(view: View) {
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this loading fragment
         * @return A new instance of loading fragment
         */
        fun newInstance(): LoadingFragment {
            // Takes no arguments; all styling is read from the theme config when the view is
            // created.
            return LoadingFragment()
        }
    }

}
