/*
 * Shows a list of players in a RecyclerView, where the item at layout position 0 is drawn as a
 * heading and every other item as a player card. Each card has a photo, a name and a jersey and
 * position line. The app's cleaned package name is compared with the App constants to pick the
 * text colours and whether positions get German labels. Clicking a card passes its player to the
 * listener given to the constructor.
 */
package framework.base.vbl

import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.constant.App
import framework.helper.cleanPackageName
import framework.helper.stripHtml
import kotlinx.android.synthetic.main.item_team.view.*

class TeamAdapter(private val items : List<VblModel.Player>, private val listener: (VblModel.Player)->Unit)
    : RecyclerView.Adapter<TeamAdapter.ViewHolder>() {

    // Inflates item_team without attaching it to the parent, since the RecyclerView attaches it
    // later. Every holder gets the same listener.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team, parent, false)
        return ViewHolder(v, listener)
    }

    override fun getItemCount(): Int = items.size

    // Binding uses only the player at this position; bindItems decides between heading and card
    // from the holder's layoutPosition.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (VblModel.Player)->Unit) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(item: VblModel.Player) {
            with(itemView) {
                // if heading show no image
                if (layoutPosition == 0) {
                    findViewById<LinearLayout>(R.id.linearLayoutImageHolder).visibility = View.GONE
                    textViewTitle.text = item.name
                    textViewTitle.textSize = 13F
                    textViewInfo.visibility = View.GONE
                    // Only the two App packages recolour the title here; any other package leaves
                    // the title colour unchanged.
                    val packageName = context!!.packageName.cleanPackageName()
                    when (packageName) {
                        App.DVVPOKAL ->
                            findViewById<TextView>(R.id.textViewTitle).setTextColor(Color.parseColor("#003c58"))
                        App.VBLSUPERCUP ->
                            findViewById<TextView>(R.id.textViewTitle).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                    }
                } else {
                // Holders are recycled, so this branch resets the visibility and text size that
                // the heading branch changes. Without this, a reused heading view would keep its
                // image hidden and its small title.
                findViewById<LinearLayout>(R.id.linearLayoutImageHolder).visibility = View.VISIBLE
                textViewInfo.visibility = View.VISIBLE
                textViewTitle.textSize = 18F
                textViewTitle.text = item.name.stripHtml()

                val packageName = context!!.packageName.cleanPackageName()
                when (packageName) {
                    App.DVVPOKAL -> {
                        // For jersey 7 and position "SETTER" this gives "(7)  Zuspiel". The else
                        // branch below would show "(7)  SETTER".
                        textViewInfo.text = "(${item.jerseyNumber})  " + getPositionName(item.position)
                        findViewById<TextView>(R.id.textViewInfo).setTextColor(Color.WHITE)
                        findViewById<TextView>(R.id.textViewTitle).setTextColor(Color.parseColor("#003c58"))
                    }
                    App.VBLSUPERCUP -> {
                        textViewInfo.text = "(${item.jerseyNumber})  " + getPositionName(item.position)
                        findViewById<TextView>(R.id.textViewInfo).setTextColor(Color.WHITE)
                        findViewById<TextView>(R.id.textViewTitle).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                    }
                    else -> textViewInfo.text = "(${item.jerseyNumber})  ${item.position}"
                }


                // put image into view
                if (item.photo.isNotEmpty()) {
                    // Posting defers the Picasso load until the ImageView's queued layout work has
                    // run.
                    findViewById<ImageView>(R.id.imageViewPlayer).post(object : Runnable {
                        override fun run() {
                            val width = 150 // card width
                            val height = 300 // twice the width

                            // centerInside scales the photo to fit within the 150 by 300 box while
                            // keeping its aspect ratio.
                            Picasso.get().load(item.photo).resize(width, height).centerInside().into(findViewById<ImageView>(R.id.imageViewPlayer), object : Callback {
                                override fun onSuccess() {
                                }

                                // When the photo fails to load, the same placeholder is shown as
                                // for a player with no photo.
                                override fun onError(e: Exception?) {
                                    findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
                                    Log.i("Picasso", e!!.stackTrace.toString())
                                }
                            })
                        }
                    })
                } else {
                    findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
                }

                // The listener is set again on each bind and replaces the old one, so a click
                // always reports the player currently bound.
                setOnClickListener {
                    listener(item)
                }}
            }
        }

        /**
         * Compares the position code with six known codes, ignoring case, and returns a German
         * label. For example "setter" gives "Zuspiel". A code it does not know, such as "COACH",
         * is returned unchanged.
         */
        private fun getPositionName(position: String) : String {
            val positionName =
                when {
                    position.toLowerCase() == "SETTER".toLowerCase() -> "Zuspiel"
                    position.toLowerCase() == "OPPOSITE".toLowerCase() -> "Diagonal"
                    position.toLowerCase() == "WING_SPIKER".toLowerCase() -> "Außenangriff"
                    position.toLowerCase() == "MIDDLE_BLOCKER".toLowerCase() -> "Mittelblock"
                    position.toLowerCase() == "LIBERO".toLowerCase() -> "Libero"
                    position.toLowerCase() == "UNIVERSAL".toLowerCase() -> "Universal"
                    else -> position
                }
            return positionName
        }
    }
}
