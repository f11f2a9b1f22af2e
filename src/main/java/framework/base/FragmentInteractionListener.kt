package framework.base

import framework.custom.CustomFragmentInteractionListener

/**
 * The host of a fragment: takes the fragment's actions (Constant.NEXT, CANCEL, RETRY, DetailActivity.FINISH, ...)
 * and switches the app theme by name.
 */
interface FragmentInteractionListener : CustomFragmentInteractionListener {
    /**
     * Hosts whose screens keep their colours implement this with an empty body.
     */
    fun appThemeChanger(theme: String)
}
