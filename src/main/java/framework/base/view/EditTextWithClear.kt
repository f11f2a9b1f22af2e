package framework.base.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * An EditText with a clear button at its end, shown while the field holds text; a tap on it empties
 * the field. The listener hears the text after each change, so a search follows the typing and
 * gets "" on a clear.
 */
class EditTextWithClear(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface OnEditTextWithClearClickListener {
        fun onItemClick(search: String)
    }

    /**
     * If this is null, the clear icon never shows.
     */
    private val clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
    private var listener: OnEditTextWithClearClickListener? = null

    constructor(context: Context) : this(context, null)

    init {
        // Init runs after the superclass has set any layout text, so prefilled text shows the icon
        // at once.
        showClearIcon()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showClearIcon()
                // Called on every change, including programmatic ones and the clear (with "").
                // Changes made before a listener is set are not reported.
                listener?.onItemClick(s.toString())
            }
        })
    }

    fun setOnEditWithClearClickListener(listener: OnEditTextWithClearClickListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 is the right-hand drawable, which is where the clear icon is placed.
        val icon = compoundDrawables[2]
        // A touch within the icon's width from the right padding is consumed for its whole height.
        // The field is emptied only on the lift.
        if (icon != null && event.x >= width - paddingRight - icon.intrinsicWidth) {
            if (event.action == MotionEvent.ACTION_UP) text?.clear()
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun showClearIcon() {
        // This sets all four compound drawables, so any others given in the layout are replaced.
        setCompoundDrawablesWithIntrinsicBounds(null, null, if (text.isNullOrEmpty()) null else clearIcon, null)
    }
}
