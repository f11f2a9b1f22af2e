/*
 * The saved list is read once in onCreate. mPhotos.items is handed straight to the adapter, so
 * selection flags set in the click callback and removals in removeSelected show up in the grid
 * once the adapter is notified. Removing a photo deletes its stored files, rewrites the saved
 * JSON, refreshes the grid and updates the empty text.
 */
package framework.base

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import framework.base.adapter.MyPhotosAdapter
import framework.base.constant.AppTheme
import framework.base.dialog.DecisionDialog
import framework.base.model.MyPhotoData
import framework.base.util.GridSpacingItemDecoration
import framework.helper.dpToPx

import java.io.File

/**
 * The moments this device uploaded (CameraUploadFragment keeps them as "photo_list"), as a grid of their thumbnails.
 * A tap selects or deselects a photo; a long press offers to remove the selected photos and the pressed one from
 * this device.
 */
class MyPhotoActivity : BaseActivity() {

    /**
     * Shared with the adapter, which shows mPhotos.items itself. It is set in onCreate before the
     * adapter is built.
     */
    private lateinit var mPhotos: MyPhotoData.MyPhotoList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_photo)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.own_moments)

        val appTheme = ConfigChain(this).load(ConfigChain.APPTHEME)
        // Both toolbar colours come from the theme's navigation bar entry: the background here,
        // the title and back arrow tint below.
        toolBarColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)
        val tintColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.ITEMSTINTCOLOR)
        toolbar.setBackgroundColor(toolBarColor)
        toolbar.setTitleTextColor(tintColor)
        setNavigationButtonColor(this, tintColor, R.drawable.ic_arrow_back_black_24dp)
        setStatusBarBackgroundColor(window, toolBarColor)
        setLightStatusBar(window, isLight(toolBarColor))

        val json = PreferenceManager.getDefaultSharedPreferences(this).getString("photo_list", "")!!
        // When no list has been saved yet, an empty list is used, so the grid is empty and the
        // empty text shows.
        mPhotos = if (json.isEmpty()) MyPhotoData.MyPhotoList() else Gson().fromJson(json, MyPhotoData.MyPhotoList::class.java)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewMyPhotos)
        // Three columns, with 4 dp spacing between thumbnails.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(4), false))
        recyclerView.adapter = MyPhotosAdapter(mPhotos.items) { item, position, longPress ->
            if (longPress) {
                // A long press selects the pressed photo, so it is removed along with any already
                // selected ones. Cancelling the dialog leaves it selected.
                item.selected = true
                recyclerView.adapter?.notifyItemChanged(position)
                // generate() must come before the setters, which need the dialog's views. Only the
                // right (delete) button acts; the left button just dismisses.
                DecisionDialog(this) { button ->
                    if (button == DecisionDialog.RIGHT) removeSelected()
                }.generate().setMessage(getString(R.string.delete_own_moments))
                    .setButtonLeftName(getString(R.string.cancel)).setButtonRightName(R.string.delete).show()
            } else {
                // A tap toggles the flag, and only that position is redrawn.
                item.selected = !item.selected
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }
        showEmptyText()
    }

    /** Drops the selected photos from the list and their copies from the app's storage. */
    private fun removeSelected() {
        // Each photo's files are looked up by name in both private folders. A missing file just
        // makes delete return false.
        for (photo in mPhotos.items.filter { it.selected }) {
            File(getDir("images_thumb", Context.MODE_PRIVATE), photo.name).delete()
            File(getDir("images_full", Context.MODE_PRIVATE), photo.name).delete()
        }
        // Files are deleted first, while the selected flags still identify which entries to drop.
        mPhotos.items.removeAll { it.selected }
        // The pruned list is saved back under "photo_list", so the removal lasts. apply writes in
        // the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("photo_list", Gson().toJson(mPhotos)).apply()
        // Several positions may have gone at once, so the whole grid is refreshed.
        findViewById<RecyclerView>(R.id.recyclerViewMyPhotos).adapter?.notifyDataSetChanged()
        showEmptyText()
    }

    private fun showEmptyText() {
        // Shown only when no photos remain, on opening or after a removal.
        findViewById<TextView>(R.id.textViewEmpty).visibility = if (mPhotos.items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
