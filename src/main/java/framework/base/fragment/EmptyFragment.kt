/*
 * Shows a fixed layout with no behaviour of its own; its only logic is the attach check on the
 * host and a helper that forwards action codes to it.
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

class EmptyFragment : Fragment(), View.OnClickListener {


    /**
     * Set by onAttach and cleared by onDetach; onButtonPressed does nothing while it is null.
     */
    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Sends the action with this fragment's class so the host knows which screen sent it.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to an activity without FragmentInteractionListener throws, so this fragment
        // needs such a host.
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

    override fun onClick(p0: View?) {

    }

    companion object {

        fun newInstance(): EmptyFragment {
            val fragment = EmptyFragment()
            return fragment
        }
    }

}
