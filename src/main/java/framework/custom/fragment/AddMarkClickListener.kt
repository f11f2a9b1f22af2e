package framework.custom.fragment

import android.view.View
import framework.custom.CustomDialog

/** The school mark list's add button: opens the dialog for a new mark, which AddMarkItemCallback stores. */
class AddMarkClickListener(val fragment: SchoolMarkFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The callback is given this listener, and through it the fragment.
        CustomDialog(fragment.requireContext(), AddMarkItemCallback(this)).generate().add()
    }
}
