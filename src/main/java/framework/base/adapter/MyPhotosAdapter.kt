/*
 * Shows photo entries whose thumbnails are read from the app-private images_thumb directory, using
 * each entry's name as the file name. A selected entry is drawn inset with a select marker shown,
 * and an unselected one fills its view with the marker gone. Taps and long presses both go to the
 * single listener, which gets the item, its layout position and a flag telling the two apart. The
 * adapter works on the caller's mutable list directly, so changes to that list must be followed by
 * the matching RecyclerView notify call.
 */
package framework.base.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import framework.base.R
import framework.base.model.MyPhotoData
import framework.helper.dpToPx

import kotlinx.android.synthetic.main.item_my_photo.view.*

import java.io.File

class MyPhotosAdapter(
    private val items: MutableList<MyPhotoData.MyPhoto>,
    private val listener: (item: MyPhotoData.MyPhoto, position: Int, longPress: Boolean) -> Unit
) : RecyclerView.Adapter<MyPhotosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_photo, parent, false)
        return ViewHolder(view, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    class ViewHolder(
        itemView: View,
        private val listener: (item: MyPhotoData.MyPhoto, position: Int, longPress: Boolean) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(item: MyPhotoData.MyPhoto) {
            with(itemView) {
                // Both branches set padding and marker visibility, because a recycled holder may
                // still carry the look of an earlier item.
                if(item.selected) {
                    val padding = 16.dpToPx()
                    imageViewPhoto.setPadding(padding, padding, padding, padding)
                    imageViewSelect.visibility = View.VISIBLE
                } else {
                    imageViewSelect.visibility = View.GONE
                    imageViewPhoto.setPadding(0, 0, 0, 0)
                }

                try {
                    val directory: File = itemView.context.getDir("images_thumb", Context.MODE_PRIVATE)
                    // decodeFile yields null when the file is missing or can't be decoded, and
                    // that leads to the placeholder. The catch block shows the same placeholder
                    // for exceptions thrown by getDir or by the decode.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(File(directory, item.name).path)
                    if(bitmap != null) {
                        imageViewPhoto.setImageBitmap(bitmap)
                    } else {
                        imageViewPhoto.setImageResource(R.drawable.nothumbs)
                    }
                } catch (exception: Exception) {
                    imageViewPhoto.setImageResource(R.drawable.nothumbs)
                }

                setOnLongClickListener {
                    listener(item, layoutPosition, true)
                    // Returning true consumes the long press, so the plain click listener isn't
                    // also triggered for it.
                    true
                }

                setOnClickListener {
                    listener(item, layoutPosition, false)
                }
            }
        }
    }
}
