/*
 * A team tile: a LinearLayout that inflates kader_view and presets its image and label from XML
 * attributes. setText replaces the label at runtime.
 */
package framework.base.vbl

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import framework.base.R

class KaderView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.kader_view, this)
        // Indexes 0 and 1 follow the attribute order in R.styleable.KaderView, so reordering that
        // declaration swaps which value is read as the drawable and which as the text.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KaderView)
        findViewById<ImageView>(R.id.imageViewTeam).setImageDrawable(typedArray.getDrawable(0))
        findViewById<TextView>(R.id.textViewTeam).text = typedArray.getString(1)
        typedArray.recycle()
    }

    /* Dynamische Änderung der Überschrift */
    fun setText(name : String) {
        findViewById<TextView>(R.id.textViewTeam).text = name
    }
}
