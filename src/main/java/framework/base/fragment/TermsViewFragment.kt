package framework.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import framework.base.R

/**
 * Shows a legal text (imprint, terms, privacy) from res/raw. The caller's bundle is nested under
 * "bundle", as DetailActivity's extras and newInstance hand it on, and carries the raw id as "content".
 */
class TermsViewFragment : Fragment() {

    companion object {
        fun newInstance(bundle: Bundle): TermsViewFragment {
            val fragment = TermsViewFragment()
            // The caller's bundle is nested under "bundle", which is where onViewCreated looks for
            // it.
            fragment.arguments = Bundle().apply { putBundle("bundle", bundle) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The `!!` assumes newInstance made this fragment. A missing "content" gives 0, which is
        // no resource, so openRawResource throws.
        val content = requireArguments().getBundle("bundle")!!.getInt("content")
        view.findViewById<TextView>(R.id.textViewContent).text =
            resources.openRawResource(content).bufferedReader().use { it.readText() }
    }
}
