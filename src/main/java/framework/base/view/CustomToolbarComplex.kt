/*
 * Builds a themed app bar as a vertical LinearLayout: a ConstraintLayout bar of action-bar height,
 * with a full-width overlay image stacked below it. The bar holds a left navigation icon, a logo
 * that fills the bar, a hidden right sponsor button and a title text. Colors and images come from
 * a ConfigChain loaded with APPTHEME, and the sponsor settings come from APPCONFIG. Clicks are
 * either passed to an OnToolbarItemClickListener or handled locally, and refresh can later repaint
 * the bar background and logo from another theme.
 */
package framework.base.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import framework.base.ConfigChain
import framework.base.ConfigChain.Companion.APPCONFIG
import framework.base.ConfigChain.Companion.APPTHEME
import framework.base.DetailActivity
import framework.base.R
import framework.base.constant.AppTheme.Companion.BACKGROUNDCOLOR
import framework.base.constant.AppTheme.Companion.BACKGROUNDIMAGENAME
import framework.base.constant.AppTheme.Companion.COMPONENTS
import framework.base.constant.AppTheme.Companion.ITEMSTINTCOLOR
import framework.base.constant.AppTheme.Companion.LOGOIMAGENAME
import framework.base.constant.AppTheme.Companion.NAVIGATIONBAR
import framework.base.constant.AppTheme.Companion.OVERLAYUNDERBARIMAGE
import framework.base.constant.AppTheme.Companion.OVERLAYUNDERBARTINTCOLOR
import framework.base.constant.AppTheme.Companion.TITLETINTCOLOR
import framework.base.fragment.SettingsFragment
import framework.base.fragment.WebViewFragment
import framework.base.setBackgroundImage
import framework.base.setNavigationButtonColor
import framework.helper.dpToPx

/**
 * The AttributeSet parameter is non-null, so the view can only be built with attributes, as when
 * it is inflated from a layout.
 */
class CustomToolbarComplex(context : Context, attrs : AttributeSet) : LinearLayout( context, attrs )
{
    lateinit var constraintLayoutToolbar    : ConstraintLayout
    lateinit var imageButtonLeft            : ImageView
    lateinit var imageButtonRight           : ImageView
    lateinit var imageViewLogo              : ImageView
    var textViewTitle       : TextView

    /**
     * Stays null until setOnToolbarItemClickListener is called. While it is null, a left click in
     * side-menu mode does nothing and a right click falls back to the sponsor action from the
     * config.
     */
    private var onToolbarItemClickListener: OnToolbarItemClickListener? = null
    /**
     * These flags are read from the CustomToolbar attributes in init and default to false.
     * sideMenu chooses both the left icon and the left click behaviour; sideMenu or backButton
     * makes the left icon visible.
     */
    private var sideMenu     : Boolean
    private var backButton   : Boolean
    private var slantView    : Boolean

    interface OnToolbarItemClickListener
    {
        // The item is a companion constant; the click handlers in this class send only LEFT or
        // RIGHT.
        fun onItemClick( item: Int )
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs Attribute
     */
    init
    {
        // This is the only view property that is not lateinit, so Kotlin requires it to be
        // assigned in init.
        textViewTitle = TextView( context )

        // OS Version check
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            // View.FOCUSABLE and the Int overload of setFocusable exist only from API 26.
            focusable = View.FOCUSABLE
        }

        isClickable = true

        // Vertical orientation stacks the bar on top and the overlay image directly under it.
        orientation = VERTICAL

        // The outer layout stays transparent, so only the bar and the overlay image are painted.
        setBackgroundColor( ResourcesCompat.getColor( resources, R.color.transparent, null) )

        // 56 dp is used only when the theme does not resolve actionBarSize.
        var actionBarSize : Int = dpToPx( 56 )
        val tv = TypedValue()
        if( context.theme.resolveAttribute( android.R.attr.actionBarSize, tv, true) )
            actionBarSize = TypedValue.complexToDimensionPixelSize( tv.data, resources.displayMetrics )

        // Constraint Layout
        constraintLayoutToolbar = ConstraintLayout( context )
        // The bar height fixes the height of every child, and the right button's width is derived
        // from it.
        constraintLayoutToolbar.layoutParams = LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, actionBarSize )
        addView( constraintLayoutToolbar )


        // Custom Attributes
        val ta = context.obtainStyledAttributes( attrs, R.styleable.CustomToolbar )
        sideMenu    = ta.getBoolean( R.styleable.CustomToolbar_sidemenu, false )
        backButton  = ta.getBoolean( R.styleable.CustomToolbar_backButton, false )
        slantView   = ta.getBoolean( R.styleable.CustomToolbar_slantView, false )

        // One ConfigChain is reused for several lookups. Each lookup after the first begins with
        // reset().
        val ui = ConfigChain( context ).load(APPTHEME)
        var color = ui.getMap( COMPONENTS ).getMap(NAVIGATIONBAR).getColor( BACKGROUNDCOLOR )
        constraintLayoutToolbar.setBackgroundColor( color )

        // When the theme gives a background image, it replaces the color drawable set just above.
        var drawable = ui.reset().getMap( COMPONENTS ).getMap(NAVIGATIONBAR).getDrawable( BACKGROUNDIMAGENAME ).mDrawable
        if ( drawable != null )
        {
            constraintLayoutToolbar.background = drawable
        }

        //slant view
        drawable = ui.reset().getMap(COMPONENTS).getMap(NAVIGATIONBAR).getDrawable( OVERLAYUNDERBARIMAGE ).mDrawable
        // This local shadows the slantView property. LayoutParams here is LinearLayout's, and with
        // WRAP_CONTENT plus adjustViewBounds the overlay's height follows the image's aspect
        // ratio.
        val slantView = ImageView( context )
        slantView.layoutParams = LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT )
        slantView.setImageDrawable( drawable )

        color = ui.reset().getMap(COMPONENTS).getMap(NAVIGATIONBAR).getColor( OVERLAYUNDERBARTINTCOLOR )
        // The overlay is tinted only when the configured color is not -1.
        if ( color != -1 )
        {
            slantView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        slantView.adjustViewBounds = true
        slantView.scaleType = ImageView.ScaleType.FIT_XY

        addView( slantView )
        // The outer layout gets a 4 dp elevation shadow only when there is no overlay image.
        if ( drawable == null )
        {
            elevation = dpToPx( 4 ).toFloat()
        }

        // Image Logo
        imageViewLogo = ImageView( context )
        // The numeric ids 1, 2, 3 and 5 are referenced by number in the ConstraintSet calls below.
        // Changing an id means changing the matching connect calls as well.
        imageViewLogo.id = 3
        val paramLogo = ConstraintLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT )
        imageViewLogo.layoutParams = paramLogo
        // 8 dp padding keeps the logo off the bar edges.
        imageViewLogo.setPadding( dpToPx( 8 ), dpToPx( 8 ), dpToPx( 8 ), dpToPx( 8 ) )
        constraintLayoutToolbar.addView( imageViewLogo )

        // Menu Button
        imageButtonLeft = ImageView( context )
        imageButtonLeft.id = 1
        // The button is as wide as its icon plus 16 dp of padding on each side, and as tall as the
        // bar.
        val params = ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT )
        val padding = dpToPx( 16 )
        imageButtonLeft.layoutParams = params
        imageButtonLeft.setPadding( padding, padding, padding, padding )
        imageButtonLeft.isClickable = true

        // The theme's borderless selectable background is read into a drawable, and the typed
        // array is recycled immediately. The drawable is used as the button's foreground below.
        val a = context.obtainStyledAttributes( intArrayOf( android.R.attr.selectableItemBackgroundBorderless ) )
        val background = a.getDrawable(0)
        a.recycle()

        constraintLayoutToolbar.addView( imageButtonLeft )

        imageButtonLeft.setOnClickListener(
            object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    // In side-menu mode a click is reported as LEFT. Otherwise the left icon acts
                    // as a back button.
                    if(sideMenu)
                    {
                        if( onToolbarItemClickListener != null )
                        {
                            onToolbarItemClickListener!!.onItemClick( LEFT )
                        }
                    }
                    else
                    {
                        // A click finishes the activity only when the context is an Activity. Any
                        // other context makes the click do nothing.
                        if( context is Activity )
                        {
                            ( context ).finish()
                        }
                    }


                }
            }
        )

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // View.setForeground is available only from API 23, so older devices get no press
            // feedback.
            imageButtonLeft.foreground = background
        }

        // AppSponsor Button
        imageButtonRight = ImageView( context )
        imageButtonRight.id = 2
        //TODO: value needs to be adjusted in case of size changes
        val paramR = ConstraintLayout.LayoutParams( actionBarSize * 2 , actionBarSize )
        // At 2 dp padding, the sponsor image nearly fills its box, which is two bar heights wide
        // and one tall.
        val paddingR = dpToPx( 2 )
        imageButtonRight.layoutParams = paramR
        imageButtonRight.setPadding( paddingR, paddingR, paddingR, paddingR )
        imageButtonRight.isClickable = true
        // The button stays GONE until setRightButton gives it a drawable.
        imageButtonRight.visibility = View.GONE

        val b = context.obtainStyledAttributes( intArrayOf( android.R.attr.selectableItemBackgroundBorderless ) )
        val backgroundR = b.getDrawable(0)
        b.recycle()

        imageButtonRight.setOnClickListener(
            object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    // A registered listener replaces the built-in sponsor behaviour entirely.
                    if( onToolbarItemClickListener != null )
                    {
                        onToolbarItemClickListener!!.onItemClick( RIGHT )
                    }
                    else
                    {
                        val cfg = ConfigChain(context)
                        val config = cfg.load( APPCONFIG ).reset()
                        // TapAction selects the behaviour, and TapUrl is its argument: a phone
                        // number for a call, otherwise a web address.
                        var tappedAction = config.getMap( "Advertisements" ).getMap( "AppSponsor" ).getString( "TapAction" ).mString
                        val preferences = PreferenceManager.getDefaultSharedPreferences( context )
                        var appSponsorUrl = config.reset().getMap( "Advertisements" ).getMap( "AppSponsor" ).getString( "TapUrl" ).mString
                        val storedAppSponsorUrl = preferences.getString("app_sponsor_app_url", "")
                        // A non-empty URL stored in shared preferences under app_sponsor_app_url
                        // overrides the configured TapUrl.
                        if ( storedAppSponsorUrl!!.isNotEmpty() )
                        {
                            appSponsorUrl = preferences.getString("app_sponsor_app_url", "")!!
                        }
                        // start a new activity
                        if( tappedAction.toUpperCase() == "PHONECALL".toUpperCase() )
                        {
                            // The action name is compared case-insensitively, so phonecall also
                            // matches. ACTION_DIAL opens the dialer with the number filled in but
                            // does not place the call.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:$appSponsorUrl")
                            context.startActivity( intent )
                        }
                        else if ( tappedAction.toUpperCase() == "Settings".toUpperCase() )
                        {

                            // Settings opens DetailActivity with SettingsFragment and an empty
                            // data extra; any URL is ignored.
                            context.startActivity( Intent( context, DetailActivity::class.java ).putExtra("data", "").putExtra( "fragment", SettingsFragment::class.java ) )
                        }
                        else
                        {
                            // Any other action opens the URL in WebViewFragment, but only when the
                            // URL is non-empty; an empty URL makes the click do nothing.
                            if( appSponsorUrl.isNotEmpty() )
                            {
                                context.startActivity(Intent(context, DetailActivity::class.java).putExtra("data", appSponsorUrl).putExtra("fragment", WebViewFragment::class.java))
                            }
                        }
                    }
                }
            }
        )

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            imageButtonRight.foreground = backgroundR
        }
        // The right button is added after the logo, so it draws above the logo where they overlap.
        constraintLayoutToolbar.addView( imageButtonRight )

        //Constraints
        val set = ConstraintSet()
        // The target ConstraintSet.PARENT_ID attaches every view to the toolbar's own edges.
        set.clone( constraintLayoutToolbar )

        //imageButtonLeft
        set.connect( 1, ConstraintSet.TOP,   ConstraintSet.PARENT_ID, ConstraintSet.TOP )
        set.connect( 1, ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM )
        // The left button is pinned top, bottom and left, so it sits against the left edge at full
        // bar height.
        set.connect( 1, ConstraintSet.LEFT,  ConstraintSet.PARENT_ID, ConstraintSet.LEFT )

        //imageViewLogo
        set.connect( 3, ConstraintSet.TOP,    ConstraintSet.PARENT_ID, ConstraintSet.TOP )
        set.connect( 3, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM )
        set.connect( 3, ConstraintSet.LEFT,   ConstraintSet.PARENT_ID, ConstraintSet.LEFT )
        // The logo is pinned to all four edges, so it is centered in the bar.
        set.connect( 3, ConstraintSet.RIGHT,  ConstraintSet.PARENT_ID, ConstraintSet.RIGHT )

        //imageButtonRight
        set.connect( 2, ConstraintSet.TOP,  ConstraintSet.PARENT_ID, ConstraintSet.TOP )
        set.connect( 2, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM )
        // The right button is pinned top, bottom and right, so it sits against the right edge.
        set.connect( 2, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT )

        // Only views already added receive these constraints. The title is added later and gets
        // none.
        set.applyTo( constraintLayoutToolbar )

        setImageLogo( ui )
        // This must run after sideMenu and backButton are read, because it chooses the icon and
        // visibility from them.
        setHomeButton( imageButtonLeft )

        // The title is the last child, so it draws over the logo and buttons. It fills the bar
        // with centered text.
        textViewTitle.id = 5
        val paramTitle = ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT )
        textViewTitle.layoutParams = paramTitle
        val paddingTitle = dpToPx( 12 )
        textViewTitle.setPadding( paddingTitle, paddingTitle, paddingTitle, paddingTitle )
        textViewTitle.gravity = Gravity.CENTER
        constraintLayoutToolbar.addView( textViewTitle )

        color = ui.reset().getMap( COMPONENTS ).getMap(NAVIGATIONBAR).getColor( TITLETINTCOLOR )
        // The title color comes from the theme's TITLETINTCOLOR, separately from the tint used for
        // the icons.
        textViewTitle.setTextColor( color )

        // This runs last because it needs imageButtonRight to exist.
        setAdButton()
    }

    private fun setAdButton()
    {
        try
        {
            // The resource name is taken from the logo path. For example, images/app-sponsor.png
            // becomes app-sponsor.png, then app_sponsor.png, then app_sponsor.
            val imageName = ConfigChain(context).load(APPCONFIG).reset().getMap("Advertisements").getMap("AppSponsor").getString( "LogoImage" ).mString.substringAfterLast("/").replace("-", "_").substringBefore(".")
            // An unknown name gives resource id 0, and the resulting lookup failure is caught
            // below, as is a failure in setRightButton.
            setRightButton( ResourcesCompat.getDrawable( resources, resources.getIdentifier( imageName, "drawable", context.packageName ), null ) )
        }
        catch( e: java.lang.Exception )
        {
            // Without a usable sponsor logo the right button stays hidden
        }
    }

    /**
     * Repaints only the bar background and the logo. The title color, icon tints and overlay keep
     * their values from init.
     */
    fun refresh( themeParam: String )
    {
        // An empty name falls back to apptheme. Any name is lowercased before loading, so
        // DarkTheme loads darktheme.
        val theme: String = if ( themeParam.isEmpty() )
        {
            "apptheme"
        }
        else
        {
            themeParam
        }

        val ui = ConfigChain( context ).load( theme.toLowerCase() )
        var color = ui.getMap( COMPONENTS ).getMap( NAVIGATIONBAR ).getColor( BACKGROUNDCOLOR )
        // setBackgroundColor also replaces any background image left by an earlier theme.
        constraintLayoutToolbar.setBackgroundColor(color)

        var drawable = ui.reset().getMap( COMPONENTS ).getMap( NAVIGATIONBAR ).getDrawable( BACKGROUNDIMAGENAME ).mDrawable
        if( drawable != null)
        {
            constraintLayoutToolbar.background = drawable
        }

        // A theme without a logo keeps whatever logo is already shown.
        setImageLogo( ui )
    }

    fun setImageLogo( appTheme: ConfigChain )
    {
        // reset() runs first because callers pass a ConfigChain that has already been used for
        // other lookups.
        var drawable = appTheme.reset().getMap( COMPONENTS ).getMap( NAVIGATIONBAR ).getDrawable( LOGOIMAGENAME ).mDrawable

        if ( drawable != null)
        {
            // The logo is rasterized and its fully transparent border is cropped before it is set
            // as the logo view's background.
            var bitmap = drawableToBitmap(drawable)
            bitmap = this.trim( bitmap )
            imageViewLogo.setBackgroundImage( bitmap )
        }
    }

    /**
     * A BitmapDrawable with a bitmap returns that bitmap directly. Any other drawable is drawn
     * onto an ARGB_8888 bitmap of its intrinsic size. A drawable without an intrinsic size, such
     * as a ColorDrawable, which reports -1, is drawn onto a 1x1 bitmap.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap
    {
        if( drawable is BitmapDrawable )
        {
            if( drawable.bitmap != null )
            {
                return drawable.bitmap
            }
        }

        var bitmap = if( drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0 )
        {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888 )
        }
        else
        {
            Bitmap.createBitmap( drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888 )
        }

        val canvas = Canvas(bitmap)
        // The bounds match the canvas, so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun setHomeButton( view: ImageView )
    {
        val ui = ConfigChain( context ).load( APPTHEME ).reset()

        val homeColor: Int                  = ui.getMap( COMPONENTS ).getMap( NAVIGATIONBAR ).getColor( ITEMSTINTCOLOR )
        // sideMenu gives the menu icon. Otherwise two specific package names get the home icon and
        // every other app gets the back arrow.
        val resource: Int = if ( sideMenu )
        {
            R.drawable.ic_menu_black_24dp
        }
        else
        {
            if (context.packageName.equals("com.conferenceapp.customer") || context.packageName.equals("com.conferenceapp.customer.debug"))
            {
                R.drawable.ic_home_black_24dp
            }
            else
            {
                R.drawable.ic_arrow_back_black_24dp
            }
        }

        // The navigation button color is set whether or not the icon is shown.
        setNavigationButtonColor( context, homeColor, resource )

        if ( (backButton) || (sideMenu) )
        {
            view.setImageResource( resource )
            view.setColorFilter( homeColor, PorterDuff.Mode.SRC_ATOP )
        }
        else
        {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            view.visibility = View.INVISIBLE
        }
    }

    fun setTitle( text: String )
    {
        // Only the title is shown from here on; no method in the class switches back to the logo.
        imageViewLogo.visibility    = View.GONE
        textViewTitle.visibility    = View.VISIBLE

        textViewTitle.text          = text
    }

    /**
     * drawable must be non-null. A null value throws, which setAdButton relies on to keep the
     * button hidden.
     */
    fun setRightButton( drawable: Drawable? )
    {
        val ui = ConfigChain( context ).load( APPTHEME ).reset()
        // The sponsor icon uses the same ITEMSTINTCOLOR as the left icon.
        val homeColor = ui.getMap( COMPONENTS ).getMap( NAVIGATIONBAR ).getColor( ITEMSTINTCOLOR )
        drawable!!.setColorFilter( homeColor, PorterDuff.Mode.SRC_ATOP )
        imageButtonRight.visibility = View.VISIBLE
        imageButtonRight.setImageDrawable( drawable )
    }

    fun setRightButtonMargin()
    {
        // The 2 dp padding from init is replaced by 16 dp top and bottom and zero left and right.
        imageButtonRight.setPadding( 0, dpToPx(16), 0, dpToPx(16) )
    }

    fun setSideMenu( value: Boolean )
    {
        // Only false has an effect: it clears the left button's background, image and click
        // handler. true restores nothing and leaves the sideMenu property unchanged.
        if( !value )
        {
            imageButtonLeft.background = null
            imageButtonLeft.setImageResource(0)
            imageButtonLeft.setOnClickListener( null )
        }
    }

    fun setOnToolbarItemClickListener( onToolbarItemClickListener: OnToolbarItemClickListener )
    {
        // Any earlier listener is replaced. The parameter is non-null, so the listener cannot be
        // removed through this method.
        this.onToolbarItemClickListener = onToolbarItemClickListener
    }

    /**
     * Each edge is found by scanning for the first pixel that is not exactly Color.TRANSPARENT,
     * which is 0. A pixel with alpha 0 but nonzero color bits therefore counts as content. For
     * example, in a 4x3 bitmap whose only opaque pixel is at (2,1), the scans give firstX 2,
     * firstY 1, lastX 2 and lastY 1, and the crop is 1x1.
     */
    fun trim( source: Bitmap ): Bitmap
    {
        var newSource = source

        var firstX = 0
        var firstY = 0
        var lastX = newSource.width - 1
        var lastY = newSource.height - 1
        // Pixels are stored row by row, so pixel (x, y) is at index x + y * width.
        val pixels = IntArray(newSource.width * newSource.height)

        newSource.getPixels( pixels, 0, newSource.width, 0, 0, newSource.width, newSource.height )

        loop@ for ( x in firstX until newSource.width )
        {
            for ( y in firstY until newSource.height )
            {
                if (pixels[x + y * newSource.width] != Color.TRANSPARENT)
                {
                    firstX = x
                    break@loop
                }
            }
        }

        // The row scan starts at firstX because the columns to its left are already known to be
        // empty.
        loop@ for ( y in firstY until newSource.height )
        {
            for ( x in firstX until newSource.width )
            {
                if (pixels[x + y * newSource.width] != Color.TRANSPARENT)
                {
                    firstY = y
                    break@loop
                }
            }
        }

        // The right and bottom scans stop at firstX and firstY, which bounds them by the edges
        // already found.
        loop@ for ( x in newSource.width - 1 downTo firstX )
        {
            for ( y in newSource.height - 1 downTo firstY )
            {
                if (pixels[x + y * newSource.width] != Color.TRANSPARENT)
                {
                    lastX = x
                    break@loop
                }
            }
        }

        loop@ for ( y in newSource.height - 1 downTo firstY )
        {
            for ( x in newSource.width - 1 downTo firstX )
            {
                if (pixels[x + y * newSource.width] != Color.TRANSPARENT)
                {
                    lastY = y
                    break@loop
                }
            }
        }

        // lastX and lastY are the last opaque column and row, so both are kept. Example: in a
        // 10x10 bitmap with opaque pixels only in columns 2..5, the crop starts at x 2 with width
        // 4. A fully transparent bitmap keeps firstX 0 and lastX = width - 1, so it is returned
        // uncropped.
        newSource = Bitmap.createBitmap(newSource, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1)

        return newSource
    }


    /**
     * These are the item codes passed to OnToolbarItemClickListener.onItemClick. They are declared
     * var, so they can be reassigned at runtime.
     */
    companion object
    {
        var ALL   = 1
        var LEFT  = 2
        var RIGHT = 3
        var AD    = 4
    }


}
