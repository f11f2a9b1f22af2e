/*
 * Activity that, on creation, parses the raw appconfig resource into an AppConfigModel, toasts the
 * parse time in milliseconds, then hands the layout's text view to the bottom bar setup.
 */
package framework.base

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import framework.base.util.ObjectParser
import framework.helper.model.appconfig.AppConfigModel

class MainActivityDeprecated : AppCompatActivity() {

    private var appConfigModel: AppConfigModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_deprecated)

        // Taken just before parsing, so the toast measures only the parse.
        val tsLong = System.currentTimeMillis()
        appConfigModel = ObjectParser(this).parse(R.raw.appconfig, AppConfigModel::class.java)
        Toast.makeText(this, "Time to load plist in ms: " + (System.currentTimeMillis() - tsLong), Toast.LENGTH_SHORT).show()

        val textView: TextView = findViewById(R.id.textView)
        setupBottomBar(textView)
    }

    /**
     * Overwrites the text, e.g. position 2 shows "Tab 2 selected".
     */
    fun showContent(position: Int, textView: TextView) {
        textView.text = "Tab $position selected"
    }

    private fun setupBottomBar(textView: TextView) {
    }
}
