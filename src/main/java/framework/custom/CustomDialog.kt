/*
 * Builds a title-less dialog for entering or editing one school mark entry with a date, a mark and
 * a class name. Callers chain generate(), which loads the layout, wires both buttons and shows the
 * dialog, then add() or edit(), which read views from that layout. setDate and the picker callback
 * both go through getDayName, which also stores the chosen day in mDateInMs, and Save reads that
 * field. The listener gets a new item on Save or null on Delete.
 */
package framework.custom

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import framework.base.R
import framework.custom.model.Model
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CustomDialog (val context: Context, val listener: ((Model.SchoolDataItem?) -> Unit)) {
    val dialog: Dialog = Dialog(context)
    /**
     * Milliseconds of the selected day at local midnight; it stays 0 until setDate has run.
     */
    private var mDateInMs: Long = 0;
    fun generate(): CustomDialog {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog)
        val width = (context.resources.displayMetrics.widthPixels)
        val height = (context.resources.displayMetrics.heightPixels * 0.50).toInt()
        dialog.window!!.setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT)
        val delete = dialog.findViewById(R.id.buttonDelete) as Button
        delete.setOnClickListener {
            listener(null)
            dialog.dismiss()
        }
        val save = dialog.findViewById(R.id.buttonSave) as Button
        save.setOnClickListener {
           val markET = dialog.findViewById(R.id.editTextMark) as EditText
            val mark = markET.text.toString()
            val classNameET = dialog.findViewById(R.id.editTextClassName) as EditText
            val className = classNameET.text.toString()
            // Marks that are not a number of up to two digits must be 2-3 chars long and contain a plus or minus
            if(mark.isNotEmpty() && (mark.toIntOrNull() == null || mark.length > 2)) {
                // Example: "5" and "12" skip this check, and "2+" passes it (length 2, has a
                // plus). "123" and "ab" fail, show the toast and leave the dialog open. An empty
                // mark skips validation and is saved empty.
                if (2 > mark.length || 3 < mark.length || !mark.contains(Regex("(\\+|\\-)"))) {
                    Toast.makeText(context, "Note bitte überarbeiten.", Toast.LENGTH_LONG)
                        .show()
                    return@setOnClickListener
                }
            }
            // The date comes from mDateInMs, not from the date text field, so only setDate or a
            // picker change updates it.
            val item = Model.SchoolDataItem(mDateInMs, mark, className)
            listener(item)
            dialog.dismiss()
        }
        dialog.show()
        return this
    }

    /**
     * Month is 1-based here. The text is parsed in the default time zone, so mDateInMs becomes
     * midnight of that day and any time of day is dropped. The result is the short weekday name in
     * the default locale.
     */
    fun getDayName(year: Int, month: Int, day: Int): String {
        val dateToParse = "%d-%d-%d".format(year, month, day)
        val sdf = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        val date: Date = sdf.parse(dateToParse)
        mDateInMs = date.time
        val dayFormatter = SimpleDateFormat("EE", Locale.getDefault())
        val dayOfTheWeek: String = dayFormatter.format(date)
        return dayOfTheWeek
    }

    fun edit(item: Model.SchoolDataItem): CustomDialog {
        val classNameET = dialog.findViewById(R.id.editTextClassName) as EditText
        classNameET.setText(item.className, TextView.BufferType.EDITABLE)
        val markET = dialog.findViewById(R.id.editTextMark) as EditText
        markET.setText(item.mark, TextView.BufferType.EDITABLE)
        val button = dialog.findViewById(R.id.buttonDelete) as Button
        button.visibility = View.VISIBLE
        setDate(item.date)
        return this
    }

    fun add(): CustomDialog {
        val button = dialog.findViewById(R.id.buttonDelete) as Button
        button.visibility = View.INVISIBLE
        setDate(0)
        return this
    }

    /**
     * A timeInMs of 0 or less keeps the current date. Calendar months are 0-based, so the month is
     * shifted up for getDayName and the text and back down for the picker.
     */
    private fun setDate(timeInMs: Long) {
        val picker = dialog.findViewById(R.id.datePicker) as DatePicker
        val calendar = Calendar.getInstance()
        if(timeInMs > 0)
        calendar.timeInMillis = timeInMs
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val name = getDayName(year, month, day)
        val editDateET = dialog.findViewById(R.id.editTextDate) as EditText
        editDateET.setText("$name, $day.$month.$year", TextView.BufferType.EDITABLE)

        // Each picker change recomputes the weekday, updates mDateInMs through getDayName and
        // rewrites the field as day.month.year.
        picker.init(
            year, month - 1, day
        ) { view, year, monthOfYear, dayOfMonth ->
            val name = getDayName(year, monthOfYear + 1, dayOfMonth)
            val editDateET = dialog.findViewById(R.id.editTextDate) as EditText
            editDateET.setText("$name, $dayOfMonth.${monthOfYear + 1}.$year", TextView.BufferType.EDITABLE)
        }
    }

}
