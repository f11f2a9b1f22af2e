/*
 * Each constructor inflates the player_info_view layout into this LinearLayout, so the row can be
 * built from code or declared in XML with attributes.
 */
package framework.base.vbl

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import framework.base.R

class PlayerInfoView : LinearLayout {
    constructor(context: Context) : super(context, null) {
        LinearLayout.inflate(context, R.layout.player_info_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        LinearLayout.inflate(context, R.layout.player_info_view, this)
    }
}
