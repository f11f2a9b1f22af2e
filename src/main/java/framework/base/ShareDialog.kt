/*
 * Shows a title-less dialog with two choices. It reports the tapped choice to the listener as 1 or
 * 2 and then closes the dialog.
 */
package framework.base

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.LinearLayout

class ShareDialog(val context: Context, val listener: (Int) -> Unit) {
    val dialog = Dialog(context)
    /**
     * Nothing is shown until this is called. It builds, wires and shows the dialog, then returns
     * this for chaining. The layout must contain linearLayout1 and linearLayout2.
     */
    fun generate() : ShareDialog {
        // requestWindowFeature has to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_share)
        dialog.findViewById<LinearLayout>(R.id.linearLayout1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.invoke(1)
                dialog.dismiss()
            }
        })
        dialog.findViewById<LinearLayout>(R.id.linearLayout2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.invoke(2)
                dialog.dismiss()
            }
        })
        dialog.show()
        return this
    }
}
