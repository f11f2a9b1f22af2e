/*
 * Callback contract passing an integer action code together with a fragment class.
 */
package framework.custom

interface CustomFragmentInteractionListener {
    fun fragmentInteraction(action: Int, fragmentClass: Class<*>)
}
