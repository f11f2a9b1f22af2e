/*
 * Shows a single-line text prompt in a dialog built from the dialog_input layout and hands the
 * entered text to the listener along with which of two buttons was pressed. Callers chain
 * generate() first, because it sets the content view that every later view lookup searches, then
 * any setters, then show(). Each setter makes its view visible and sets its text, either from a
 * plain string or from a string resource id. A click on either button reports LEFT or RIGHT with
 * the current text, hides the keyboard and dismisses the dialog.
 */
package framework.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView

import framework.base.R
import framework.base.view.EditTextWithClear
import framework.helper.hideKeyboard

/**
 * The listener gets LEFT or RIGHT as its first argument and the field's text, read at click time,
 * as its second.
 */
class InputDialog(val context: Context, val listener: (Int, String) -> Unit) {

    val dialog: Dialog = Dialog(context)

    companion object {
        // The codes passed to the listener: 1 for the left button, 2 for the right one.
        val LEFT = 1
        val RIGHT = 2
    }

    fun generate(): InputDialog {
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_input)
        // Width is 90% of the screen width, e.g. 1080 px gives 972 px, while the height wraps the
        // content.
        val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<Button>(R.id.buttonLeft).setOnClickListener {
            // The text is read when the button is clicked, so it includes anything typed after
            // setText.
            listener(InputDialog.LEFT, dialog.findViewById<EditTextWithClear>(R.id.editText).text.toString())
            context.hideKeyboard(dialog.findViewById<EditTextWithClear>(R.id.editText))
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.buttonRight).setOnClickListener {
            listener(InputDialog.RIGHT, dialog.findViewById<EditTextWithClear>(R.id.editText).text.toString())
            context.hideKeyboard(dialog.findViewById<EditTextWithClear>(R.id.editText))
            dialog.dismiss()
        }
        return this
    }

    /**
     * Must run after generate(), since these lookups search the content view set there.
     */
    fun setButtonLeftName(text: String): InputDialog {
        dialog.findViewById<Button>(R.id.buttonLeft).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonLeft).text = text
        return this
    }

    fun setButtonRightName(text: String): InputDialog {
        dialog.findViewById<Button>(R.id.buttonRight).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonRight).text = text
        return this
    }

    /**
     * The Int overloads take a string resource id and resolve it with context.getString.
     */
    fun setButtonLeftName(text: Int): InputDialog {
        dialog.findViewById<Button>(R.id.buttonLeft).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonLeft).text = context.getString(text)
        return this
    }

    fun setButtonRightName(text: Int): InputDialog {
        dialog.findViewById<Button>(R.id.buttonRight).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonRight).text = context.getString(text)
        return this
    }

    fun setTitle(text: String): InputDialog {
        dialog.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewTitle).text = text
        return this
    }

    fun setTitle(text: Int): InputDialog {
        dialog.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewTitle).text = context.getString(text)
        return this
    }

    /**
     * Prefills the field; show() then puts the cursor after this text.
     */
    fun setText(text: String): InputDialog {
        dialog.findViewById<EditTextWithClear>(R.id.editText).setText(text)
        return this
    }


    fun show() {
        dialog.show()
        // Moves the cursor to the end, e.g. a prefilled "Hello" gives selection 5, so typing
        // appends.
        dialog.findViewById<EditTextWithClear>(R.id.editText).setSelection(dialog.findViewById<EditTextWithClear>(R.id.editText).getText().toString().length)
        dialog.findViewById<EditTextWithClear>(R.id.editText).requestFocus()
        // The nullable cast means no keyboard request is made if the service is absent.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }



}
