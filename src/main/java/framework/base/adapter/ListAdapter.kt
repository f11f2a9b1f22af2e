/*
 * Shows scanned QR code entries in a RecyclerView, one row per entry, inflated from the layout
 * resource passed in. Each ViewHolder gets the shared attributes and listener; bindItems sets a
 * title taken from the scan result, a date and time subtitle taken from the entry id, the row
 * colors and a click handler. Titles are only built when the cleaned package name equals
 * App.LG_CONVENTION; in any other package the title is empty.
 */
package framework.base.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.constant.App
import framework.base.model.QRCodeData
import framework.helper.Attributes
import framework.helper.cleanPackageName

import java.net.URLDecoder
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class ListAdapter(
    private val itemResource: Int,
    private val attributes: Attributes,
    private val items: List<QRCodeData.QRCodeEntry>,
    private val listener: (QRCodeData.QRCodeEntry, position: Int) -> Unit
) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    /**
     * Inflates the item views
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val infalter = LayoutInflater.from(parent.context)
        val v = infalter.inflate(itemResource, parent, false)
        return ViewHolder(attributes, v, listener)
    }

    /**
     * Binds items
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(items[position])
    }

    /**
     * Returns number of items
     */
    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(
        private val attributes: Attributes,
        itemView: View,
        private val listener: (QRCodeData.QRCodeEntry, position: Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * In the App.LG_CONVENTION package scanResult must be non-null, since each branch there
         * asserts it with !!. The exact vendor URL is compared case-insensitively and gets a fixed
         * title; it is checked before the portal-host branch.
         */
        fun bindItems(item: QRCodeData.QRCodeEntry) {

            // Title
            var name: String = if (itemView.context.packageName.cleanPackageName() == App.LG_CONVENTION && item.scanResult!!.toLowerCase() == "http://www.vendor.example/HomeEntertainment2020".toLowerCase()) {
                "HE Datenblätter"
            } else if (itemView.context.packageName.cleanPackageName() == App.LG_CONVENTION && item.scanResult!!.toLowerCase().contains("apps.qrportal.example")) {
                // For links containing the portal host, the title is the last path segment of the
                // URL, or empty for a link with no path.
                val uri = Uri.parse(item.scanResult)
                val filename = uri.lastPathSegment ?: ""
                filename
            } else if (itemView.context.packageName.cleanPackageName() == App.LG_CONVENTION) {
                // Text after the first "=", so "x?id=abc" gives "abc"; with no "=" the whole scan
                // result is kept.
                item.scanResult!!.substringAfter("=")
            } else {
                ""
            }

            // Percent escapes and '+' are decoded as UTF-8, so "A%20B+C" becomes "A B C". A
            // title with a malformed escape is shown as it is.
            name = try { URLDecoder.decode(name, "UTF-8") } catch (e: IllegalArgumentException) { name }
            itemView.findViewById<TextView>(R.id.textViewTableHeadline).text = name
            itemView.findViewById<TextView>(R.id.textViewTableHeadline).setTextColor(attributes.titleColor)

            // Sub title
            val dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT,
                Locale.getDefault()
            )
            val calendar = Calendar.getInstance()
            // The entry id is read as epoch milliseconds and formatted in the default locale and
            // time zone, with short date and time styles.
            calendar.timeInMillis = item.id.toLong()

            itemView.findViewById<TextView>(R.id.textViewTableSub).text = dateFormat.format(calendar.time)
            itemView.findViewById<TextView>(R.id.textViewTableSub).setTextColor(attributes.textColor)

            // Clicklistener
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    // layoutPosition is the row's place in the current layout, read at click time
                    // rather than at bind time.
                    listener(item, layoutPosition)
                }
            })
        }

    }

}
