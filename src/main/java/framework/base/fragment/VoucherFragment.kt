/*
 * Shows an approve and a decline button and reports a press to the host as a
 * FragmentInteractionListener call, with Constant.NEXT or Constant.CANCEL and this class. The host
 * must implement the listener, or attaching throws.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant

/**
 * A simple [Fragment] subclass.
 */
class VoucherFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null

    override fun onClick(view: View?) {
        // Matches the clicked view's id against the ids of the two buttons, and any other view
        // does nothing.
        val id = view!!.id
        if (id == requireView().findViewById<Button>(R.id.buttonApprove).id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == requireView().findViewById<Button>(R.id.buttonDecline).id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voucher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This fragment is the click listener for both buttons, so onClick has to tell them apart
        // by id.
        requireView().findViewById<Button>(R.id.buttonApprove).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonDecline).setOnClickListener(this)
    }


    fun onButtonPressed(action: Int) {
        // Presses after onDetach are dropped, because the listener is null by then.
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            // The host stays the listener until onDetach clears it.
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

        fun newInstance(): VoucherFragment {
            // No arguments are needed.
            return VoucherFragment()
        }
    }


}
