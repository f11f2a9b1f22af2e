package framework.helper

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Window
import androidx.appcompat.widget.Toolbar
import framework.base.ConfigChain
import framework.base.constant.AppTheme
import framework.base.isLight
import framework.base.setBackgroundColor
import framework.base.setLightNavigationBar
import framework.base.setLightStatusBar
import framework.base.setNavigationBarBackgroundColor
import framework.base.setStatusBarBackgroundColor

fun Context.navigationBar(window: Window, toolbar: Toolbar, theme: String) {

    val configChain = ConfigChain(this).load(theme)

    // toolbarColor is the theme's navigation-bar background. It colors the toolbar and the status bar.
    val toolbarColor = configChain.getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)
    setBackgroundColor(toolbar, toolbarColor)

    // tabBarColor is the tab-bar background, read after reset() so the lookup starts from the top
    // again. It colors the system navigation bar.
    val tabBarColor: Int = configChain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.BACKGROUNDCOLOR)

    // Navigation Bar Color

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        // Below API 26 a light navigation bar cannot get dark icons, so the first dark color found
        // is used, and black if both are light.
        if (!tabBarColor.isLight()) {
            window.setNavigationBarBackgroundColor(tabBarColor)
        } else if (!toolbarColor.isLight()) {
            window.setNavigationBarBackgroundColor(toolbarColor)
        } else {
            window.setNavigationBarBackgroundColor(Color.BLACK)
        }
    } else {
        window.setNavigationBarBackgroundColor(tabBarColor)
    }

    // Light navigation-bar icons are asked for from the tab-bar color, even when black was used as
    // a fallback.
    window.setLightNavigationBar(tabBarColor.isLight())

    // Status Bar Color

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // Below API 23 the status bar cannot get dark icons, so the first dark color found is
        // used, and black if both are light.
        if (!toolbarColor.isLight()) {
            window.setStatusBarBackgroundColor(toolbarColor)
        } else if (!tabBarColor.isLight()) {
            window.setStatusBarBackgroundColor(tabBarColor)
        } else {
            window.setStatusBarBackgroundColor(Color.BLACK)
        }
    } else {
        window.setStatusBarBackgroundColor(toolbarColor)
    }

    window.setLightStatusBar(toolbarColor.isLight())
}
