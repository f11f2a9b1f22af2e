package framework.base

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.fragment.LoginStartFragment
import framework.base.fragment.StartFragment
import framework.base.fragment.TermsFragment

/**
 * The start after the splash screen: runs its steps one after another, each a fragment that sends
 * Constant.NEXT when it is done. StartFragment comes first (register, hello, version check, preload),
 * then the steps that the app config's StartUp.Sequences names in their order ("Terms": TermsFragment,
 * "Login": LoginStartFragment); after the last one MainTilesActivity opens. CANCEL (terms declined)
 * ends the app. With StartUp.AbortAppStartWithoutGeoPosition the start first waits for the device's
 * position (LoadingFragment) and stops without one (LoadingErrorFragment, whose RETRY looks again).
 */
class IntroActivity : BaseActivity(), FragmentInteractionListener, LocationHelper.Listener {

    companion object {
        /**
         * Maps the names in StartUp.Sequences to steps; an unknown name is dropped.
         */
        private val STEPS = mapOf<String, Class<out Fragment>>("Terms" to TermsFragment::class.java, "Login" to LoginStartFragment::class.java)
    }

    private lateinit var mStartUp: Map<*, *>
    private lateinit var mSteps: List<Class<out Fragment>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        // Reads the map an earlier Config.generate stored in STORAGE mode; throws if it is absent
        // or has no "StartUp".
        mStartUp = Config(this, Config.STORAGE).load().properties!!["StartUp"] as Map<*, *>
        // E.g. Sequences ["Terms", "Login"] gives [StartFragment, TermsFragment,
        // LoginStartFragment]; with no list only StartFragment runs.
        mSteps = listOf<Class<out Fragment>>(StartFragment::class.java) + (mStartUp["Sequences"] as? List<*>).orEmpty().mapNotNull { STEPS[it] }
        // A recreated activity keeps its current fragment; start runs only on the first creation.
        if (savedInstanceState == null) start()
    }

    private fun start() {
        // The flag is a string; only "true" in any letter case turns the position check on, and a
        // missing value counts as false.
        if ((mStartUp["AbortAppStartWithoutGeoPosition"] as? String).toBoolean()) {
            show(LoadingFragment.newInstance())
            LocationHelper(this).getLocation(LocationHelper.Method.GPS, this)
        } else {
            show(StartFragment.newInstance())
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frameLayoutIntro, fragment).commit()
    }

    override fun fragmentInteraction(action: Int, fragmentClass: Class<*>) {
        when (action) {
            Constant.NEXT -> {
                // A class outside mSteps (LoadingFragment, LoadingErrorFragment) gives 0 and is
                // ignored. E.g. with three steps, NEXT from the third gives 3, which equals the
                // size and opens MainTilesActivity.
                val next = mSteps.indexOf(fragmentClass) + 1
                if (next in 1 until mSteps.size) {
                    show(mSteps[next].newInstance())
                } else if (next == mSteps.size) {
                    startActivity(Intent(this, MainTilesActivity::class.java))
                    finish()
                }
            }
            Constant.CANCEL -> finish()
            // Repeats the whole start, position check included.
            Constant.RETRY -> start()
        }
    }

    // the position is kept where the photo streams' requests and fences read it
    override fun onLocationFound(location: Location?) {
        // A null position is handled like no position at all.
        if (location == null) return onLocationNotFound()
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("latitude", location.latitude.toString()).putString("longitude", location.longitude.toString()).apply()
        show(StartFragment.newInstance())
    }

    override fun onLocationNotFound() {
        show(LoadingErrorFragment.newInstance(Constant.ERROR))
    }

    // the start's fragments keep the app theme that SplashActivity stored
    override fun appThemeChanger(theme: String) {
    }
}
