/*
 * Abstract AppCompatActivity base that adds a toolBarColor field starting at 0.
 */
package framework.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    var toolBarColor = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun getToolbarColor() {}
}
