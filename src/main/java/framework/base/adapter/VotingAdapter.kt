package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.rest.Model
import android.util.Log

/**
 * The listener receives an action code (IMAGE or VOTE), the item, the previously clicked position
 * and the clicked position.
 */
class VotingAdapter(private val items: List<Model.VotingItem>, private val selectedItem: Int, private val listener: (Int, Model.VotingItem, Int, Int) -> Unit) :
  RecyclerView.Adapter<VotingAdapter.ViewHolder>() {
  companion object {
    var IMAGE = 0
    var VOTE  = 1
  }

  // The last position clicked in this list, starting at the item selected when it opens. It is
  // kept here and not per holder, since each row is bound to a holder of its own.
  private var previousItemChecked = selectedItem

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_voting, parent, false)
    return ViewHolder(v, selectedItem, listener)
  }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

  inner class ViewHolder(itemView: View, private val selectedItem: Int, private val listener: (Int, Model.VotingItem, Int, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
    fun bindItems(item: Model.VotingItem) {
      itemView.findViewById<RadioButton>(R.id.radioButton).isChecked = item.selected
      itemView.findViewById<RadioButton>(R.id.radioButton).setOnClickListener{
        // The old position is reported before it is overwritten, so the first click sends the
        // item selected at the start.
        listener(VOTE, item, previousItemChecked, layoutPosition)
        previousItemChecked = layoutPosition
      }


      if (item.thumbnail.isNullOrEmpty()) {
        itemView.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.nothumbs)
      } else {
        itemView.findViewById<ImageView>(R.id.imageView).post {
          Picasso.get().load(item.thumbnail).into(itemView.findViewById<ImageView>(R.id.imageView), object: Callback {
            override fun onSuccess() {}

            override fun onError(e: Exception?) {
              // A failed load falls back to the same drawable used for a missing thumbnail.
              itemView.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.nothumbs)
              Log.i("Picasso", e!!.stackTrace.toString())
            }
          })
        }
      }

      itemView.findViewById<ImageView>(R.id.imageView).setOnClickListener {
        // Image clicks send 0 for both positions, so the receiver must check the action code
        // first.
        listener(IMAGE, item, 0, 0)
      }
    }
  }
}
