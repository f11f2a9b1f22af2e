package framework.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import framework.base.R

/**
 * Builder for a dialog with a title, a message and up to two buttons. Call generate() before any
 * setter or show(), because the views only exist after setContentView. A button shows only once it
 * is named; a tap on it passes LEFT or RIGHT to the listener and dismisses the dialog.
 */
class DecisionDialog(val context: Context, val listener: (Int) -> Unit) {

    /**
     * One dialog per builder; the setters change this dialog's views.
     */
    val dialog: Dialog = Dialog(context)

    companion object {
        val LEFT = 1
        val RIGHT = 2
    }

    /**
     * Cancellable by back or outside touch unless setCancable(false); a cancel calls no listener.
     */
    fun generate(): DecisionDialog {
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_decision)
        // 90% of the screen width, e.g. 1080 px gives 972 px; the height follows the content.
        val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<Button>(R.id.buttonLeft).setOnClickListener {
            // The listener runs before the dialog is dismissed.
            listener(DecisionDialog.LEFT)
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.buttonRight).setOnClickListener {
            listener(DecisionDialog.RIGHT)
            dialog.dismiss()
        }
        return this
    }

    fun setButtonLeftName(text: String): DecisionDialog {
        dialog.findViewById<Button>(R.id.buttonLeft).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonLeft).text = text
        return this
    }

    fun setButtonRightName(text: String): DecisionDialog {
        dialog.findViewById<Button>(R.id.buttonRight).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonRight).text = text
        return this
    }

    /**
     * The Int overload takes a string resource id.
     */
    fun setButtonRightName(text: Int): DecisionDialog = setButtonRightName(context.getString(text))

    fun setTitle(text: String): DecisionDialog {
        dialog.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewTitle).text = text
        return this
    }

    fun setMessage(text: String): DecisionDialog {
        dialog.findViewById<TextView>(R.id.textViewMessage).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewMessage).text = text
        return this
    }

    fun setCancable(cancelable: Boolean): DecisionDialog {
        // False keeps the dialog open on back and outside touch, so only the buttons close it.
        dialog.setCancelable(cancelable)
        return this
    }

    fun show() {
        // Call this after the setters; a button that was never named stays hidden.
        dialog.show()
    }
}
