package framework.base

import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.rest.ApiService

/**
 * The main screen that StartActivityDeprecated opens: hosts the app's fragments (a TabFragment in it
 * asks for the app theme) and holds the API, download and custom services, each built on first use.
 */
class MainActivity : BaseActivity(), FragmentInteractionListener {

    /**
     * Each service is built once, on its first use, against its own base address.
     */
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }
    val downloadService: ApiService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val customService: ApiService by lazy { ApiService.createApiService() }

    override fun fragmentInteraction(action: Int, fragmentClass: Class<*>) {
        // Every other action is ignored.
        if (action == DetailActivity.FINISH) finish()
    }

    // the named theme's navigation bar colour becomes the toolbar colour (the fragments' overscroll) and the status bar's
    override fun appThemeChanger(theme: String) {
        toolBarColor = ConfigChain(this).load(theme.toLowerCase()).reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)
        setStatusBarBackgroundColor(window, toolBarColor)
        // Dark status bar icons on a light colour.
        setLightStatusBar(window, isLight(toolBarColor))
    }
}
