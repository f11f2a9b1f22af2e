/*
 * Shows the terms text from a raw resource with approve and decline buttons and reports the choice
 * to the host activity, which must implement FragmentInteractionListener. Approving stores
 * "terms_accepted" in default shared preferences and sends NEXT. Declining sends CANCEL and stores
 * nothing. Once the flag is set, onCreateView sends NEXT straight away, yet the layout is still
 * inflated and set up.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.helper.dpToPx
import framework.helper.getResId
import framework.helper.getStatusBarHeight
import framework.helper.getSystemNavigationBarHeight
import framework.helper.hasSystemNavigationBar
import kotlinx.android.synthetic.main.fragment_terms.*

class TermsFragment : Fragment(), View.OnClickListener {

    // Set in onAttach, so it is already available when onCreateView reports an earlier acceptance.
    private var mListener: FragmentInteractionListener? = null

    override fun onClick(v: View?) {
        when (v!!.id) {
            buttonApprove.id -> {
                // The flag is written before NEXT is sent, so every later instance skips straight
                // past the terms.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putBoolean("terms_accepted", true).apply()

                onButtonPressed(Constant.NEXT)
            }
            buttonDecline.id -> {
                onButtonPressed(Constant.CANCEL)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Only a true flag triggers NEXT; a missing key counts as not accepted.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("terms_accepted", false)) {
            onButtonPressed(Constant.NEXT)
        }

        return inflater.inflate(R.layout.fragment_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding clears the status bar plus 8dp; the bottom buttons are lifted only when a
        // system navigation bar exists.
        toolbar.setPadding(0, getStatusBarHeight(context!!) + dpToPx(8), 0, dpToPx(16))

        if (context!!.hasSystemNavigationBar()) {
            linearLayoutBottomButtons.setPadding(0, 0, 0, getSystemNavigationBarHeight(context!!))
        }

        textViewTitle.text = getString(R.string.terms_title)

        // Any failure while reading leaves the content text as the layout defines it.
        try {
            // The resource name is fixed, so the same terms text is shown for every locale.
            val inputStream = resources.openRawResource(getResId("terms_de_de", R.raw::class.java))
            // The buffer is sized by available(), filled in one read call, and decoded as UTF-8 by
            // Kotlin's String constructor.
            val byteArray = ByteArray(inputStream.available())
            inputStream.read(byteArray)
            val text = String(byteArray)
            textViewContent.text = text
            textViewContent.setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
        }
        catch (e: java.lang.Exception ) {

        }

        // Both buttons route through onClick, which tells them apart by view id.
        buttonApprove.setOnClickListener(this)
        buttonDecline.setOnClickListener(this)

    }

    fun onButtonPressed(action: Int) {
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

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        fun newInstance(): TermsFragment {
            return TermsFragment()
        }
    }
}
