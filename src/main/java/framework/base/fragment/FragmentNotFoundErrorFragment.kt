/*
 * Shows the fragment_error layout and has no view logic of its own. onAttach requires the host
 * context to implement FragmentInteractionListener and throws otherwise. onButtonPressed forwards
 * an action, with this class, to that listener. onDetach clears the listener, so forwarding does
 * nothing outside attachment.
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

class FragmentNotFoundErrorFragment : Fragment(), View.OnClickListener
{
    private var mListener : FragmentInteractionListener ? = null

    override fun onClick(v : View?)
    {
        // A null v throws before any id is matched.
        when (v!!.id)
        {

        }
    }

    override fun onCreateView(
        inflater : LayoutInflater,
        container : ViewGroup?,
        savedInstanceState : Bundle?
    ) : View?
    {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

    }

    fun onButtonPressed(action : Int)
    {
        // Uses a safe call, so pressing while detached forwards nothing.
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onAttach(context : Context)
    {
        super.onAttach(context)
        if (context is FragmentInteractionListener)
        {
            mListener = context
        }
        else
        {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach()
    {
        super.onDetach()
        mListener = null
    }

    companion object
    {
        // Needs no arguments, because the fragment shows only its static layout.
        fun newInstance() : FragmentNotFoundErrorFragment = FragmentNotFoundErrorFragment()
    }
}
