package framework.base

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.CustomWebViewFragment
import framework.base.fragment.TabFragment
import framework.base.fragment.VoucherFragment

/**
 * Hosts the Fragment class given in the "fragment" extra; the intent's extras are the fragment's
 * arguments, "title" is shown in the toolbar and "theme" names the theme file it is coloured by.
 */
class DetailActivity : BaseActivity(), FragmentInteractionListener {

    /**
     * Sent through fragmentInteraction; 10 is the value MainActivity also closes on.
     */
    companion object {
        /** Action a fragment sends to close its DetailActivity. */
        val FINISH = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("title") ?: ""
        // Without a "theme" extra the app theme is used.
        appThemeChanger(intent.getStringExtra("theme") ?: ConfigChain.APPTHEME)

        // After recreation the fragment manager restores the fragment itself; adding another would
        // stack a second one.
        if (savedInstanceState == null) {
            // "RemoteContent" names the remote-content screen (reminders and table rows pass it so)
            val extra = intent.getSerializableExtra("fragment")
            // The extra is either the string or a Class with a public no-argument constructor; any
            // other value throws here.
            val fragment = (if (extra == "RemoteContent") TabFragment::class.java else extra as Class<*>).newInstance() as Fragment
            // All extras, "fragment", "title" and "theme" included, reach the fragment as its
            // arguments.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutDetail, fragment).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        // approve (NEXT) and decline (CANCEL) of the HTML-replacement page and the voucher page close them too
        if (action == FINISH || (javaClass == CustomWebViewFragment::class.java || javaClass == VoucherFragment::class.java) && (action == Constant.NEXT || action == Constant.CANCEL)) finish()
    }

    // colours the toolbar, its title and the system bars from the named theme file
    override fun appThemeChanger(theme: String) {
        // Both colours are read along the same path, COMPONENTS, then NAVIGATIONBAR.
        val appTheme = ConfigChain(this).load(theme.toLowerCase())
        toolBarColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)
        val tintColor = appTheme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.ITEMSTINTCOLOR)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setBackgroundColor(toolbar, toolBarColor)
        toolbar.setTitleTextColor(tintColor)
        setNavigationButtonColor(this, tintColor, R.drawable.ic_arrow_back_black_24dp)
        setStatusBarBackgroundColor(window, toolBarColor)
        // Dark status bar icons on a light toolbar colour, light ones on a dark colour.
        setLightStatusBar(window, isLight(toolBarColor))
    }
}
