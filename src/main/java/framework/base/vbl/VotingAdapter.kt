/*
 * Shows a list of PlayerVoting entries in a RecyclerView, one item_vbl_voting row each, and
 * reports taps to the caller through listener. onCreateViewHolder inflates a row and hands the
 * listener to a ViewHolder. onBindViewHolder passes the item at that position to bindItems, which
 * fills the row's texts, highlight and photo. The item list is fixed at construction, so the row
 * count is its size.
 */
package framework.base.vbl

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.vbl.VblModel.PlayerVoting

class VotingAdapter(private val items : List<VblModel.PlayerVoting>, private val listener : (VblModel.PlayerVoting, Int) -> Unit) : RecyclerView.Adapter<VotingAdapter.ViewHolder>() {

    class ViewHolder(itemView : View,  private val listener: (PlayerVoting, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: VblModel.PlayerVoting){
            with(itemView){
                // Rows are recycled, so both branches set the background, or a reused row could
                // keep the highlight of an earlier selected item.
                if (item.selected){
                    findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(Color.parseColor("#e19f1b"))
                    findViewById<TextView>(R.id.textViewTitle).setTextColor(ResourcesCompat.getColor(resources,R.color.textcolor_default, null))
                } else {
                    findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).setBackgroundColor(ResourcesCompat.getColor(resources,R.color.transparent, null))
                    findViewById<TextView>(R.id.textViewTitle).setTextColor(ResourcesCompat.getColor(resources,R.color.textcolor_default, null))
                }
                findViewById<TextView>(R.id.textViewTitle).text = item.player.name
                // Example: jerseyNumber 7 and position "SETTER" give "(7) Zuspiel".
                findViewById<TextView>(R.id.textViewInfo).text = "(${item.player.jerseyNumber}) " + getPositionName(item.player.position)
                findViewById<TextView>(R.id.textViewTeam).text = item.team.name
                if (item.player.photo.isNotEmpty()) {
                    // The load is posted to the ImageView's message queue and the image is scaled
                    // to fit within 150 by 300 pixels without cropping, and on failure the
                    // placeholder image is shown.
                    findViewById<ImageView>(R.id.imageViewPlayer).post{
                        Picasso.get().load(item.player.photo).resize(150, 300).centerInside().into(findViewById<ImageView>(R.id.imageViewPlayer), object : Callback{
                            override fun onSuccess() {

                            }

                            override fun onError(e: Exception?) {
                                findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
                                Log.i("Picasso", e!!.stackTrace.toString())
                            }

                        })
                    }

                } else {
                    // Without a photo the placeholder is set explicitly, so a recycled row does
                    // not show the previous player's picture.
                    findViewById<ImageView>(R.id.imageViewPlayer).setImageResource(R.drawable.nothumbs)
                }
                // The click reports layoutPosition as read at tap time, not the position at bind
                // time, together with the item bound here.
                setOnClickListener {
                    listener(item, layoutPosition)
                }
            }
        }

        /**
         * Compares without regard to case, so "wing_spiker" and "WING_SPIKER" both map to
         * "Außenangriff", and a value that matches none of the six codes is returned unchanged.
         */
        private fun getPositionName(position : String) : String{
            if (position.toLowerCase() == "SETTER".toLowerCase()) return "Zuspiel"
            if (position.toLowerCase() == "OPPOSITE".toLowerCase()) return "Diagonal"
            if (position.toLowerCase() == "WING_SPIKER".toLowerCase()) return "Außenangriff"
            if (position.toLowerCase() == "MIDDLE_BLOCKER".toLowerCase()) return "Mittelblock"
            if (position.toLowerCase() == "LIBERO".toLowerCase()) return "Libero"
            if (position.toLowerCase() == "UNIVERSAL".toLowerCase()) return "Universal"
            return position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vbl_voting, parent, false)
        return ViewHolder(view, listener = listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

}
