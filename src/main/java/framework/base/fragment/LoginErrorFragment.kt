/*
 * Shows the login error layout and can forward button actions to a listener. The layout is
 * inflated as is, and onViewCreated adds no setup. onAttach takes the listener from the hosting
 * context, onDetach clears it, and onButtonPressed passes an action with this fragment's class to
 * it while attached.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import framework.base.FragmentInteractionListener
import framework.base.R

/**
 * Fragment to display an error if login failed
 */
class LoginErrorFragment : Fragment(), View.OnClickListener {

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
        val rootView = inflater.inflate(R.layout.fragment_login_error, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Fragment interactions
     */
    fun onButtonPressed(action: Int) {
        // Actions that arrive while no listener is attached are dropped.
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement FragmentInteractionListener throws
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
         * Use this factory method to create a new instance of the login error fragment
         * @return A new instance of login error fragment
         */
        fun newInstance(): LoginErrorFragment {
            // No arguments are stored, since the fragment needs no input.
            val fragment = LoginErrorFragment()
            return fragment
        }
    }

}
