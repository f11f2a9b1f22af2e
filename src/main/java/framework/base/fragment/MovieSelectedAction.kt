/*
 * Sends a picked movie either to the fragment's ticket check or to a login prompt, depending on
 * its login flag and on whether a username is stored in default shared preferences. As a Function1
 * it serves as a (Model.OTTMovie) -> Unit callback.
 */
package framework.base.fragment

import android.content.Intent
import android.preference.PreferenceManager

import framework.base.DetailActivity
import framework.base.R
import framework.base.dialog.DecisionDialog
import framework.base.rest.Model

internal class MovieSelectedAction(private val fragment: OTTCFragment) : Function1<Model.OTTMovie, Unit> {
    override fun invoke(ottMovie: Model.OTTMovie) {
        if (ottMovie.loginRequired.toBoolean()) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.context)
            val username = sharedPreferences.getString("username", "")
            if(username.isNotEmpty()) {
                fragment.checkValidTicket(ottMovie)
            } else {
                // The dialog's action opens DetailActivity hosting LoginFragment; nothing here
                // retries the movie afterwards, so the user has to pick it again once logged in.
                DecisionDialog(fragment.context!!){
                    fragment.startActivity(
                        Intent(fragment.context, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", LoginFragment::class.java)
                    )
                }.generate().setButtonRightName(R.string.login).setTitle(fragment.getString(R.string.login_required)).setMessage(fragment.getString(R.string.login_required_info)).show()
            }
        } else {
            fragment.checkValidTicket(ottMovie)
        }
    }
}
