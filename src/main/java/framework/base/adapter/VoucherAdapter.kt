/*
 * Lists Model.RemoteContentItemListItem entries in rows inflated from item_voucher; bindItems
 * fills no view from the item and only wires a row tap to the callback.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.rest.Model

class VoucherAdapter(private val items: List<Model.RemoteContentItemListItem>, private val listener: (Model.RemoteContentItemListItem) -> Unit) :
  RecyclerView.Adapter<VoucherAdapter.ViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher, parent, false)
    return ViewHolder(v, listener)
  }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

  class ViewHolder(itemView: View, private val listener: (Model.RemoteContentItemListItem) -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun bindItems(item: Model.RemoteContentItemListItem) {
      // Each bind replaces the listener a recycled row held, so a tap passes the item now shown.
      itemView.setOnClickListener {
        listener(item)
      }
    }
  }
}
