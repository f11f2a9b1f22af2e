/*
 * Shows a full-screen, swipeable set of images that starts at a chosen index, with a toolbar title
 * counting the current page out of the total. onCreate reads the launch extras, passes them to
 * FotoDetailsViewPageAdapter, and keeps the title in step with page changes. Image fragments
 * report gestures back through fragmentInteraction. That method either closes the screen with a
 * vertical exit animation or moves the pager by one page. Colours for the background, back button,
 * navigation bar and status bar come from the stored app theme.
 */
package framework.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import framework.base.constant.AppTheme
import framework.base.fragment.ImageFragment
import framework.base.pageadapter.FotoDetailsViewPageAdapter

import kotlinx.android.synthetic.main.activity_photo_view_details.*

class PhotoViewDetailsActivity : AppCompatActivity(), FragmentInteractionListener {
    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    // Finish actions close the activity and choose the exit animation by direction. Swipe actions
    // step the pager by one page: left goes to the next page and right to the previous one. Any
    // other action code is ignored.
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        if (action == ImageFragment.FINISH_DOWN) {
            finish()
            // This must follow finish() so the given animations replace the default exit
            // transition, while the incoming screen uses R.anim.nothing.
            overridePendingTransition(R.anim.nothing, R.anim.finish_down)
        } else if (action == ImageFragment.FINISH_UP){
            finish()
            overridePendingTransition(R.anim.nothing, R.anim.finish_up)
        } else if (action == ImageFragment.SWIPE_LEFT) {
            viewPager.currentItem = viewPager.currentItem+1
        } else  if (action == ImageFragment.SWIPE_RIGHT) {
            viewPager.currentItem = viewPager.currentItem-1
        }
    }

    // Total page count from the launch extras. setToolbarTitle reads it, so it is assigned before
    // the first title is set.
    private var mSize: Int = 0

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view_details)
        // All four extras are required. With no extras the !! throws, and a missing key or a value
        // of the wrong type fails the cast.
        val data : String = intent.extras!!.get("data") as String
        val type : Int = intent.extras!!.get("type") as Int
        mSize = intent.extras!!.get("size") as Int
        var position : Int = intent.extras!!.get("position") as Int
        val adapter = FotoDetailsViewPageAdapter(supportFragmentManager,
                                                data,
                                                type,
                                                mSize)
        // The adapter is attached before currentItem is set, so the start position refers to its
        // pages.
        viewPager.adapter = adapter
        viewPager.currentItem = position
        // The page listener is added only after this call, so the first title is set by hand.
        setToolbarTitle(position)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                setToolbarTitle(position)
            }
        });
        applyTheme()
    }

    // Position is zero-based, so position 2 with mSize 5 shows "3/5".
    fun setToolbarTitle(position: Int) {
        toolbarCustom.setTitle("${position + 1}/${mSize}")
    }

    private fun applyTheme() {
        val chain = ConfigChain(this).load(ConfigChain.APPTHEME)
        // Each colour is read through its own reset().getMap(...) path on the chain loaded once
        // above.
        val backgroundColorPhotoViewer = chain.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.MEDIAVIEWER)
                .getColor(AppTheme.BACKGROUNDCOLOR)
        coordinatorLayoutRoot.setBackgroundColor(backgroundColorPhotoViewer)

        val navigationBarBackgroundColor = chain.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.BACKGROUNDCOLOR)
        val navigationButtonColor = chain.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.ITEMSTINTCOLOR)
        val navigationBarTitleColor = chain.reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.TITLETINTCOLOR)
        // Tints the back arrow drawable with the theme's navigation item colour.
        setNavigationButtonColor(this, navigationButtonColor, R.drawable.ic_arrow_back_black_24dp)
        // Below Android O, a light navigation bar colour is replaced with black. From O onward the
        // theme colour is used as it is.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            if (!isLight(navigationBarBackgroundColor)) {
                window.setNavigationBarBackgroundColor(navigationBarBackgroundColor)
            } else {
                window.setNavigationBarBackgroundColor(Color.BLACK)
            }
        }
        else {
            window.setNavigationBarBackgroundColor(navigationBarBackgroundColor)
        }
        // The light flags and the status bar colour are all derived from the navigation bar
        // background colour.
        window.setLightNavigationBar(isLight(navigationBarBackgroundColor))
        window.setStatusBarBackgroundColor(navigationBarBackgroundColor)
        window.setLightStatusBar(isLight(navigationBarBackgroundColor))
    }
}
