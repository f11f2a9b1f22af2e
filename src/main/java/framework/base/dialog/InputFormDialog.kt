/*
 * Collects a first name, last name, email and newsletter choice in a dialog that cannot be
 * cancelled, checks them, and hands the result to the listener as a JsonObject. As with the
 * single-field prompt, generate() must run before the setters and show(), because it installs the
 * layout they search. The left button reports LEFT with an empty JsonObject and skips every check.
 * The right button checks the fields in a fixed order and toasts the first failure, leaving the
 * dialog open. Only when all checks pass does it fill the four companion keys and report RIGHT.
 */
package framework.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.google.gson.JsonObject

import framework.base.R
import framework.base.view.EditTextWithClear
import framework.helper.hideKeyboard
import framework.helper.isValidEmail
import framework.helper.toast

class InputFormDialog(val context: Context, val listener: (Int, JsonObject) -> Unit) {

    val dialog: Dialog = Dialog(context)

    /**
     * FIRST_NAME through NEWSLETTER are the keys of the JsonObject passed with RIGHT.
     */
    companion object {
        val LEFT = 1
        val RIGHT = 2
        val FIRST_NAME = "firstname"
        val LAST_NAME = "lastname"
        val EMAIL = "email"
        val NEWSLETTER = "newsletter"
    }

    fun generate(): InputFormDialog {
        // Not cancelable, so back or an outside touch does not close it; only the buttons or
        // dismiss() do.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_input_form)
        val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<Button>(R.id.buttonLeft).setOnClickListener {
            // Any typed values are dropped; the listener gets an empty object.
            listener(InputFormDialog.LEFT, JsonObject())
            context.hideKeyboard(dialog.findViewById<EditTextWithClear>(R.id.editTextFirst))
            dialog.dismiss()
        }
        dialog.findViewById<Button>(R.id.buttonRight).setOnClickListener {
            // Checks stop at the first failure, e.g. first name "Anna" with an empty last name
            // toasts only the last-name message, leaves the dialog open and does not call the
            // listener.
            if (dialog.findViewById<EditTextWithClear>(R.id.editTextFirst).text.toString().isEmpty()) {
                context.toast("Das Feld für Vorname darf nicht leer sein.")
            }
            else if (dialog.findViewById<EditTextWithClear>(R.id.editTextSecond).text.toString().isEmpty()) {
                context.toast("Das Feld für Nachname darf nicht leer sein.")
            }
            else if (dialog.findViewById<EditTextWithClear>(R.id.editTextThird).text.toString().isEmpty()) {
                context.toast("Das Feld für Email darf nicht leer sein.")
            }
            else if (!dialog.findViewById<EditTextWithClear>(R.id.editTextThird).text.toString().isValidEmail()) {
                context.toast("Bitte Email-Adresse überprüfen.")
            }
            else {
                val result = JsonObject()
                result.addProperty(FIRST_NAME, dialog.findViewById<EditTextWithClear>(R.id.editTextFirst).text.toString())
                result.addProperty(LAST_NAME, dialog.findViewById<EditTextWithClear>(R.id.editTextSecond).text.toString())
                result.addProperty(EMAIL, dialog.findViewById<EditTextWithClear>(R.id.editTextThird).text.toString())
                // The checkbox is stored as the string "1" or "0", not as a JSON boolean.
                result.addProperty(NEWSLETTER, if(dialog.findViewById<CheckBox>(R.id.checkBoxNewsletter).isChecked) "1" else "0")
                // The listener runs before the keyboard is hidden and the dialog dismissed.
                listener(InputFormDialog.RIGHT, result)
                context.hideKeyboard(dialog.findViewById<EditTextWithClear>(R.id.editTextFirst))
                dialog.dismiss()
            }
        }
        return this
    }

    fun setButtonLeftName(text: String): InputFormDialog {
        dialog.findViewById<Button>(R.id.buttonLeft).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonLeft).text = text
        return this
    }

    fun setButtonRightName(text: String): InputFormDialog {
        dialog.findViewById<Button>(R.id.buttonRight).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonRight).text = text
        return this
    }

    fun setButtonLeftName(text: Int): InputFormDialog {
        dialog.findViewById<Button>(R.id.buttonLeft).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonLeft).text = context.getString(text)
        return this
    }

    fun setButtonRightName(text: Int): InputFormDialog {
        dialog.findViewById<Button>(R.id.buttonRight).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.buttonRight).text = context.getString(text)
        return this
    }

    fun setTitle(text: String): InputFormDialog {
        dialog.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewTitle).text = text
        return this
    }

    fun setTitle(text: Int): InputFormDialog {
        dialog.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.textViewTitle).text = context.getString(text)
        return this
    }

    /**
     * Gives callers a way to close the dialog from code, since it cannot be cancelled by the user.
     */
    fun dismiss() {
        dialog.dismiss()
    }


    fun show() {
        dialog.show()
        // The first name field gets focus, with the cursor after any text it holds.
        dialog.findViewById<EditTextWithClear>(R.id.editTextFirst).setSelection(dialog.findViewById<EditTextWithClear>(R.id.editTextFirst).getText().toString().length)
        dialog.findViewById<EditTextWithClear>(R.id.editTextFirst).requestFocus()
        // If the service is absent, the keyboard is not requested.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
