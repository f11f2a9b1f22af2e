package framework.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import framework.base.R

/**
 * Builder for a dialog that offers a list of actions, one button each. Call generate() first. A tap
 * on a button added with a tag passes that tag to the listener and dismisses the dialog; the cancel
 * button and a cancel by back only dismiss it.
 */
class ListDialog(val context: Context, val listener: (String) -> Unit) {

    val dialog: Dialog = Dialog(context)

    /**
     * Must come first: setTitle and the buttons look up their views in this layout, so they need
     * it set.
     */
    fun generate(): ListDialog {
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_list)
        // Nine tenths of the screen width, e.g. 1080 px gives a 972 px wide dialog; the height
        // follows the content.
        val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setTitle(text: String): ListDialog {
        dialog.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewTitle).text = text
        return this
    }

    fun addButton(tag: String, text: String): ListDialog = button(text) { listener(tag) }

    /**
     * The Int overload takes a string resource id.
     */
    fun addButton(tag: String, text: Int): ListDialog = addButton(tag, context.getString(text))

    /**
     * The action is empty, so this button only dismisses and never calls the listener.
     */
    fun addCancelButton(): ListDialog = button(context.getString(R.string.cancel)) { }

    private fun button(text: String, action: () -> Unit): ListDialog {
        val button = Button(context)
        button.text = text
        // Every button dismisses after its action, so the listener never has to close the dialog
        // itself.
        button.setOnClickListener {
            action()
            dialog.dismiss()
        }
        // Buttons stack in the order they are added, each as wide as the dialog.
        dialog.findViewById<LinearLayout>(R.id.linearLayoutButtons)
                .addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun show() {
        dialog.show()
    }
}
