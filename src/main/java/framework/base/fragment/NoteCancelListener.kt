package framework.base.fragment

import android.view.View

import framework.base.DetailActivity

/**
 * Leaves the note screen without sending or storing the note.
 */
class NoteCancelListener(private val fragment: NoteFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Closes through the fragment's callback; nothing is sent or stored.
        fragment.onButtonPressed(DetailActivity.FINISH)
    }
}
