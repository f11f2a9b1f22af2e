/*
 * Parses a settings string of name=value pairs and writes the recognised toggles and one URL into
 * the app's default SharedPreferences, from which getBoolean reads them back. storeValues
 * lowercases the payload and tests each flag as a plain substring, so matching ignores case and
 * position. A flag missing from the payload leaves its stored value as it was. storeBoolean and
 * storeString each save one key through apply.
 */
package framework.base

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class Payload(val context: Context) {


    /**
     * This is the app-wide default preferences file, so any other reader of that file sees these
     * same keys.
     */
    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The "=0" and "=1" checks for a flag run one after the other, so if a payload holds both, the
     * later check wins. For example, "facebookdisabled=0,facebookdisabled=1" stores true.
     */
    fun storeValues(payload:String){

        //Toggles
        val facebookDisabledValue = "facebookdisabled"
        val facebookDisabledKey = "facebook_disabled"

        if (payload.toLowerCase().contains(("${facebookDisabledValue}=0").toLowerCase()))
            storeBoolean(false, facebookDisabledKey)

        if (payload.toLowerCase().contains(("${facebookDisabledValue}=1").toLowerCase()))
            storeBoolean(true, facebookDisabledKey)

        val facebookAppendHashTagValue = "appendhashtagstofacebook"
        val facebookAppendHashTagKey = "facebook_append_hashtag"

        // Here "=1" is checked before "=0", so a payload holding both stores false. This is the
        // opposite order from the flag above.
        if (payload.toLowerCase().contains(("${facebookAppendHashTagValue}=1").toLowerCase()))
            storeBoolean(true, facebookAppendHashTagKey)

        if (payload.toLowerCase().contains(("${facebookAppendHashTagValue}=0").toLowerCase()))
            storeBoolean(false, facebookAppendHashTagKey)


        val HideLoginFromSideMenuValue = "HideLoginFromSideMenu"
        val HideLoginFromSideMenuKey = "sidemenu_login_hide"

        if (payload.toLowerCase().contains(("${HideLoginFromSideMenuValue}=0").toLowerCase()))
            storeBoolean(false, HideLoginFromSideMenuKey)

        if (payload.toLowerCase().contains(("${HideLoginFromSideMenuValue}=1").toLowerCase()))
            storeBoolean(true, HideLoginFromSideMenuKey)

        val hideUserGeneratedStreamsValue = "HideUserGeneratedStreamsWhenNotLoggedIn"
        val hideUserGeneratedStreamsKey = "generated_streams_not_logged_in_hide"

        if (payload.toLowerCase().contains(("${hideUserGeneratedStreamsValue}=0").toLowerCase()))
            storeBoolean(false, hideUserGeneratedStreamsKey)

        if (payload.toLowerCase().contains(("${hideUserGeneratedStreamsValue}=1").toLowerCase()))
            storeBoolean(true, hideUserGeneratedStreamsKey)

        val HideTournamentFromSideMenuValue = "HideTournamentFromSideMenu"
        val HideTournamentFromSideMenuKey = "sidemenu_tournement_hide"

        // Only "=1" is handled, so "=0" never clears a true that was stored earlier.
        if (payload.toLowerCase().contains(("${HideTournamentFromSideMenuValue}=1").toLowerCase()))
            storeBoolean(true, HideTournamentFromSideMenuKey)

        val DisableRatingValue = "DisableRating"
        val DisableRatingKey = "rating_disabled"

        if (payload.toLowerCase().contains(("${DisableRatingValue}=0").toLowerCase()))
            storeBoolean(false, DisableRatingKey)

        if (payload.toLowerCase().contains(("${DisableRatingValue}=1").toLowerCase()))
            storeBoolean(true, DisableRatingKey)

        val canshareforeignmomentsValue = "canshareforeignmoments"
        val canshareforeignmomentsKey = "foreign_moments_share"

        if (payload.toLowerCase().contains(("${canshareforeignmomentsValue}=0").toLowerCase()))
            storeBoolean(false, canshareforeignmomentsKey)

        if (payload.toLowerCase().contains(("${canshareforeignmomentsValue}=1").toLowerCase()))
            storeBoolean(true, canshareforeignmomentsKey)

        val loadVotingChoicesFromApiValue = "loadvotingchoicesfromapi"
        val loadVotingChoicesFromApiKey = "voting_choices_load"

        // As with the tournament flag, only "=1" is handled here.
        if (payload.toLowerCase().contains(("${loadVotingChoicesFromApiValue}=1").toLowerCase()))
            storeBoolean(true, loadVotingChoicesFromApiKey)

        // Value is taken from after the key up to the next comma, past the "="
        val appSponsorTapUrlValue = "AppSponsorTapUrl"
        val appSponsorTapUrlKey = "app_sponsor_app_url"

        // The test has no "=", so the name alone triggers a store. The value is cut at the first
        // comma after the name, and an "=" inside the URL survives. With no "=" before that comma,
        // substringAfter returns its whole input: "AppSponsorTapUrl,x=1" stores
        // "AppSponsorTapUrl".
        if (payload.toLowerCase().contains(("${appSponsorTapUrlValue}").toLowerCase()))
            // The key is found in any case, but the value is taken from the payload as given, so
            // a URL keeps its case. For example, "AppSponsorTapUrl=AbC,x=1" stores "AbC".
            storeString(payload.substring(payload.toLowerCase().indexOf("${appSponsorTapUrlValue}".toLowerCase())).substringBefore(",").substringAfter("="), appSponsorTapUrlKey)

    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a
     * getBoolean right after sees the new value.
     */
    fun storeBoolean(value:Boolean, prefKey:String){
        pref.edit().putBoolean(prefKey, value).apply()
    }

    fun storeString(value:String, prefKey:String){
        pref.edit().putString(prefKey, value).apply()
    }

    /**
     * Keys that were never stored read as false.
     */
    fun getBoolean(prefKey: String): Boolean{
        return pref.getBoolean(prefKey, false)
    }
}
