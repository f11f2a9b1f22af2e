/*
 * Binds a list of RSS items into RecyclerView rows and hands a tapped item to a listener supplied
 * by the caller. Every holder shares one Attributes instance, which sets the title, subtitle and
 * indicator colours. The row image comes from the item's image address, else from the attributes
 * drawable, else it is hidden.
 */
package framework.base.adapter

import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.rssconverter.RssItem
import framework.helper.Attributes

import kotlinx.android.synthetic.main.item_rss.view.*

class RssAdapter(
    private val items: List<RssItem>,
    private val attributes: Attributes,
    private val listener: (RssItem) -> Unit
) : RecyclerView.Adapter<RssAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rss, parent, false)
        // Each holder keeps the listener and attributes, so bindItems needs only the item.
        return ViewHolder(v, listener, attributes)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    class ViewHolder(itemView: View, private val listener: (RssItem) -> Unit, private val attributes: Attributes) :
        RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: RssItem) {
            with(itemView) {
                // Colours are set again on every bind, because recycled rows keep whatever an
                // earlier bind set.
                findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(attributes.titleColor)
                findViewById<TextView>(R.id.textViewTableSub).setTextColor(attributes.textColor)
                findViewById<ImageView>(R.id.imageViewOpenIndicator)
                    .setColorFilter(attributes.indicatorColor, PorterDuff.Mode.SRC_IN)
                //Titel setzen
                textViewTableHeadline.text = item.title
                //Beschreibungstext darstellen
                textViewTableSub.text = item.description
                // The third text line is always hidden for RSS rows.
                textViewTableText.visibility = View.GONE
                //Attribute-Bild setzen falls vorhanden
                imageViewTable.visibility = View.VISIBLE
                // A null or empty image address skips loading and falls through to the attributes
                // drawable.
                if (item.image != null && item.image!!.isNotEmpty())
                Picasso.get().load(item.image).fit().centerCrop().into(imageViewTable, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {
                        // A failed load shows the nothumbs placeholder and logs the stack trace at
                        // info level.
                        imageViewTable.setImageResource(R.drawable.nothumbs)
                        Log.i("Picasso", Log.getStackTraceString(e))
                    }
                })
                else if (attributes.imageDrawable != null) {
                    imageViewTable.setImageDrawable(attributes.imageDrawable)
                } else imageViewTable.visibility = View.GONE

                // A missing or empty link gets no click action. The listener is cleared then, so a
                // recycled holder does not report an earlier item.
                if (!item.link.isNullOrEmpty())
                setOnClickListener { listener(item) }
                else setOnClickListener(null)
            }
        }
    }
}
