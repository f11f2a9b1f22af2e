package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model
import framework.base.util.ImageTransformation
import framework.helper.getLocalDateStyle
import framework.helper.setViewGone
import framework.helper.setViewVisible

import kotlinx.android.synthetic.main.item_table_ott.view.*

/**
 * Adapter to show a list of OTT movies
 *
 * @property items - list of movies
 * @property listener - listener when a movie item was clicked
 */
class OTTAdapter(
    private val items: MutableList<Model.OTTMovie>,
    private val listener: (item: Model.OTTMovie) -> Unit
) : RecyclerView.Adapter<OTTAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_table_ott, parent, false)
        return ViewHolder(view, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    /**
     * A movie item
     *
     * @param itemView - top layout view of item
     * @param listener - movie item was clicked
     */
    class ViewHolder(
        itemView: View,
        private val listener: (item: Model.OTTMovie) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: Model.OTTMovie) {
            with(itemView) {
                textViewTableOttHeadline.text = item.headline
                // subHeadline is passed through getLocalDateStyle rather than shown as is.
                textViewTableOttSub.text = getLocalDateStyle(item.subHeadline, context)

                // Without a teaser URL no image load is started and the image is cleared. A load
                // that failed for an earlier item hid the view, so it is shown again here.
                setViewVisible(imageViewTableOtt)
                if(!item.teaserUrl.isNullOrEmpty()) {
                    // Deferred with post so the image view is laid out before
                    // ImageTransformation.getTransformation reads it.
                    imageViewTableOtt.post {
                        Picasso.get().load(item.teaserUrl).transform(ImageTransformation.getTransformation(imageViewTableOtt))
                            .into(imageViewTableOtt,object : Callback {
                                override fun onSuccess() { }

                                // A failed load hides the image view until the next bind.
                                override fun onError(e: Exception) {
                                    setViewGone(imageViewTableOtt)
                                }
                            })
                    }
                } else Picasso.get().load(null as String?).into(imageViewTableOtt)

                // A click listener is only attached when movieUrl is non-empty; otherwise the one
                // a recycled holder kept for an earlier item is cleared.
                if (item.movieUrl.isNotEmpty()) {
                    setOnClickListener { listener(item) }
                } else setOnClickListener(null)
            }
        }
    }
}
