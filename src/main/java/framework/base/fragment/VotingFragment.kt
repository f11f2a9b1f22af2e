/*
 * Shows a single voting fetched from the server and picks one of four states for it (not started,
 * active, closed, result) by comparing the current UTC time with the server's date strings. After
 * `onViewCreated` applies the theme, `loadVoting` fetches the list and hands the first entry to
 * `showContent`, which dispatches to one of the `showVoting*` methods. In the active state the
 * user picks one choice and confirms it in a dialog, optionally fills in a form, and `sendVoting`
 * posts the vote. A successful post stores a per-voting flag in the default shared preferences,
 * which `showContent` reads on later loads to show the "already voted" text instead of the
 * choices. The realm and language settings come from those same preferences, and a loading or
 * error child fragment occupies `frameLayoutHolder` while no content is shown.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.preference.PreferenceManager
import android.util.Log
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.picasso.Picasso

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.VotingAdapter
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.dialog.InputFormDialog
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.util.Authorization
import framework.base.util.ImageTransformation
import framework.base.setBackgroundColor as applyBackgroundColor
import framework.base.setBackgroundImage
import framework.helper.calculateViewHeight
import framework.helper.dpToPx
import framework.helper.replaceUrl
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_voting.*

import org.json.JSONObject

class VotingFragment : Fragment(), View.OnClickListener, FragmentInteractionListener {

    /**
     * Host activity callback, set in `onAttach` and cleared in `onDetach`, so it is null whenever
     * the fragment is detached.
     */
    private var mListener: FragmentInteractionListener? = null
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_API_V2)
    }
    /**
     * Holds only the most recent RxJava subscription, from either the load or the send, and is
     * disposed in `onDestroyView` so a late result does not touch views that no longer exist.
     */
    var disposable: Disposable? = null
    var mIsVisibleToUser = false
    /**
     * Prefix for the preference key that marks a voting as already voted; the id is upper-cased
     * both on write and on read, so `votingId` "ab12" always maps to "voted_AB12" whatever its
     * casing.
     */
    val VOTED = "voted_"

    companion object {
        fun newInstance() = VotingFragment()
    }


    /**
     * Any interaction callback reloads the voting, whatever the action code or sender class.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadVoting()
    }

    override fun appThemeChanger(theme: String) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTheme()
        loadVoting()
    }


    fun loadVoting() {
        showLoadingView()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val realm = preferences.getString("realm", "")
        val language = preferences.getString("language", "de-DE")
        // The language falls back to "de-DE" when none is stored, and the auth key is read
        // eagerly, before the request is sent.
        disposable = apiService
                .getVoting(Authorization(context!!).key!!, realm, language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContentView()

                    // The holder is hidden first and is shown again here only when the server
                    // returns no votings; otherwise the list's first voting is the only one
                    // displayed.
                    if (it.isEmpty()) {
                        showLoadingErrorView(Constant.VOTING)
                    } else {
                        showContent(it.get(0))
                    }

                }, {
                    // Any network or parsing failure ends in the generic error view rather than
                    // the voting-specific one.
                    showLoadingErrorView(Constant.ERROR)
                })
    }



    /**
     * The loading fragment is added on top of whatever the holder already contains;
     * `showContentView` only hides the holder and does not remove it.
     */
    private fun showLoadingView() {
        frameLayoutHolder.visibility = View.VISIBLE

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        transaction.commit()
    }

    private fun showLoadingErrorView(type: Int) {
        frameLayoutHolder.visibility = View.VISIBLE

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        transaction.commit()
    }

    /**
     * Hides the holder so the voting layouts behind it become visible.
     */
    private fun showContentView() {
        frameLayoutHolder.visibility = View.GONE
    }




    override fun onResume() {
        super.onResume()

    }

    fun showContent(voting: Model.Voting) {
        // Both panels are hidden first so that a reload starts from a blank state before one
        // branch below turns its own panel back on.
        linearLayoutVotingInfo.visibility = View.GONE
        linearLayoutVotingResult.visibility = View.GONE

        imageViewHead.layoutParams.height = calculateViewHeight(context!!, 750, 320)
        imageViewHead.requestLayout()

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val realm = preferences.getString("realm", "")
        // The image is loaded in a posted runnable, which runs after the new height from
        // `requestLayout` is applied; the view stays as it is when the voting has no header image.
        imageViewHead.post {
            if (!voting.headerImage.isNullOrEmpty()) {
                imageViewHead.visibility = View.VISIBLE
                Picasso.get().load(replaceUrl(realm!!, voting.headerImage)).into(imageViewHead)
            }
        }



        var voteStartDate   = voting.startDate
        val voteEndDate     = voting.endDate
        val voteResultDate  = voting.showResultDate

        // CURRENT TIME AS UTC STRING FOR COMPARE WITH SERVER VOTE DATES

        val localSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        localSimpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // The current time uses the same fixed-width pattern as the server strings, so the plain
        // string comparisons below order the values the same way time does.
        val utcStringDate = localSimpleDateFormat.format(Date()).toString()
        println("UTC String vom HANDY : " + utcStringDate)

        // Example: a start at 10:00 UTC on a device in UTC+2 becomes the string "…T12:00:00",
        // which the default-zone parser on the next lines reads back as the same instant for
        // display.
        val convertedCurrentTZ = convertToCurrentTimeZone(voteStartDate)
        var correctDateTime: Date? = null
        try {
            correctDateTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(convertedCurrentTZ)
        } catch (pe: Exception) {
            pe.printStackTrace()
        }

        var displayDateFormat: DateFormat? = null
        try {
            displayDateFormat = SimpleDateFormat("EEEE, dd.MM.yyyy' um 'HH:mm' Uhr'")
        } catch (pe: Exception) {
            pe.printStackTrace()
        }
        val displayStartDateString = displayDateFormat!!.format(correctDateTime)
        println("UTC String vom Server : " + voteStartDate)
        println("Local String converted: " + convertedCurrentTZ)
        println("\n")
        println("Final Display String  : " + displayStartDateString)


        textViewTitle.text = voting.votingName
        // Dispatch order: before start shows the not-active text with the formatted start; after
        // end shows the result once the result date has passed and the closed text until then; in
        // between shows either the already-voted text or the choices, depending on the stored
        // flag.
        if (utcStringDate.compareTo(voteStartDate) < 0) {

            showVotingNotActive(voting.votingName, displayStartDateString)

        } else if (utcStringDate.compareTo(voteEndDate) > 0) {
            // voting has ended

            if (utcStringDate.compareTo(voteResultDate) > 0) {
                // result can be shown
                showVotingResult(voting)
            } else {
                showVotingClosed()
            }
        } else if (utcStringDate.compareTo(voteStartDate) > 0 && utcStringDate.compareTo(voteEndDate) < 0) {
            // voting is active
            if (preferences.getBoolean(VOTED + voting.votingId.toUpperCase(), false)) { // prüft ob User schon mal abgestimmt hat  (return false wenn nie gespeichert ist)
                showVotingDoneByUser()
            } else {
                showVotingActive(voting)
            }
        }
    }


    // Wandelt einen UTC-Zeitstempel in die Zeitzone des Geräts um, bei Fehler ""
    fun convertToCurrentTimeZone(utcDate: String): String {
        try {    /* Date/Time Pattern, bezieht sich auf String den man übergeben bekommt */
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")  //TimeZone ist UTC
            val convertedDate = sdf.parse(utcDate)
            /* Date/Time Pattern, bezieht sich auf String der an den User Display gehen soll */
            val sdf2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // The target zone is the device's default zone, so `sdf2` renders the parsed instant
            // as local wall-clock time in the same pattern.
            sdf2.timeZone = TimeZone.getTimeZone(getCurrentTimeZone())

            val dateString = sdf2.format(convertedDate)
            return dateString
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""

    }

    /**
     * Returns the id of the default calendar zone, a value such as "Europe/Berlin", which
     * `TimeZone.getTimeZone` in `convertToCurrentTimeZone` accepts.
     */
    private fun getCurrentTimeZone(): String {
        val tz = Calendar.getInstance().timeZone
        println(tz.displayName) //Ex:Central Standard Time
        return tz.id
    }

    fun sendVoting(votingId: String, choiceId: String, data: JsonObject) {
        // A member that is absent yields null here, so the empty `JsonObject` sent when there is
        // no form gives null for all four fields.
        val firstName = data.getAsJsonPrimitive(InputFormDialog.FIRST_NAME)?.asString
        val lastName = data.getAsJsonPrimitive(InputFormDialog.LAST_NAME)?.asString
        val email = data.getAsJsonPrimitive(InputFormDialog.EMAIL)?.asString
        val newsletter = data.getAsJsonPrimitive(InputFormDialog.NEWSLETTER)?.asString

        // The button is disabled while the request runs, so repeated taps cannot post the same
        // vote twice; the error callback re-enables it.
        buttonSendVoting.isEnabled = false
        buttonSendVoting.text = "Auswahl wird gesendet"

        val preferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val realm = preferences.getString("realm", "")

        val json = JSONObject()
        json.put("realm", realm)
        json.put("choiceid", choiceId)
        json.put("firstname", firstName)
        json.put("lastname", lastName)
        json.put("email", email)
        // Android's `JSONObject.put` with a null value removes the key, so a vote without form
        // data sends only "realm" and "choiceid".
        json.put("newsletter", newsletter)

        disposable = apiService
                .sendVoting(Authorization(context!!).key!!, votingId, realm!!,
                        json.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The flag is written only after the server accepts the vote; after a failure
                    // the user can still vote again.
                    preferences.edit().putBoolean(VOTED + votingId.toUpperCase(), true).apply()
                    showVotingDoneByUser()
                }, {
                    Log.d("send voting", it.message)
                    context!!.toast("Es gab einen Fehler beim Senden des Votings.")
                    // Restores the button's enabled state and its label so the user can retry.
                    buttonSendVoting.isEnabled = true
                    buttonSendVoting.text = "Abstimmen"
                })
    }




    fun showVotingDoneByUser() {
        linearLayoutVoting.visibility = View.GONE
        linearLayoutVotingInfo.visibility = View.VISIBLE
        textViewVotingInfo.text = "Du hast bereits bei diesem Voting abgestimmt..\n" +
                "Das Ergebnis wird hier in Kürze angezeigt."
    }

    fun showVotingNotActive(votingName: String, startDateString: String) {
        linearLayoutVotingInfo.visibility = View.VISIBLE

        if (votingName.isEmpty()) {
            textViewVotingInfo.text = "Das Voting beginnt am\n$startDateString"
        } else {
            textViewVotingInfo.text = "Das Voting '$votingName' beginnt am\n" +
                    startDateString
        }
    }

    fun showVotingActive(voting: Model.Voting) {
        linearLayoutVotingInfo.visibility = View.GONE
        linearLayoutVoting.visibility = View.VISIBLE

        recyclerViewVoting.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // This local is captured by both the adapter callback and the send button's listener, so
        // it is the single shared record of the current selection; -1 means nothing is chosen.
        var selectedChoice = -1
        // Image taps open the choice's details in `DetailActivity` only when there are details,
        // while vote taps move the single selection.
        recyclerViewVoting.adapter = VotingAdapter(voting.choices, 0) { type, votingItem, items, position ->
            if (type == VotingAdapter.IMAGE) {
                if (votingItem.details.isNotEmpty()) {
                    val imageJson = Gson().toJson(Model.Image(votingItem.details))

                    startActivity(Intent(context, DetailActivity::class.java)
                            .putExtra("type", ImageFragment.IMAGE)
                            .putExtra("data", imageJson)
                            .putExtra("fragment", ImageFragment::class.java)
                    )
                }
            } else if (type == VotingAdapter.VOTE) {
                // Example: with choice 2 selected, tapping choice 4 clears and redraws item 2,
                // then marks and redraws item 4, leaving `selectedChoice` at 4.
                if (selectedChoice >= 0) {
                    voting.choices.get(selectedChoice).selected = false
                    recyclerViewVoting.adapter!!.notifyItemChanged(selectedChoice)
                }

                voting.choices.get(position).selected = true
                recyclerViewVoting.adapter!!.notifyItemChanged(position)
                selectedChoice = position
            }
        }

        buttonSendVoting.setOnClickListener {

            if (selectedChoice >= 0) {
                DecisionDialog(context!!) {
                    if (it == DecisionDialog.RIGHT) {
                        // Display styles containing "form", in any case, ask for the user's data
                        // before sending; all other styles send at once.
                        if (voting.tableDisplayStyle.contains("form", true)) {
                            InputFormDialog(context!!) { button, data ->
                                if (button != InputFormDialog.LEFT) {
                                    sendVoting(voting.votingId, voting.choices.get(selectedChoice).id, data)
                                }
                            }
                                    .generate()
                                    .setTitle("Zum Abstimmen gib bitte deine Daten an!")
                                    .setButtonLeftName(getString(R.string.cancel))
                                    .setButtonRightName("Absenden")
                                    .show()
                        } else {
                            sendVoting(voting.votingId, voting.choices.get(selectedChoice).id, JsonObject())
                        }
                    }
                }
                .generate()
                .setTitle("Voting absenden")
                .setMessage("Bist du sicher, dass du dieses Voting absenden möchtest?")
                .setButtonRightName("ja")
                .setButtonLeftName("abbrechen").show()
            } else {
                DecisionDialog(context!!) {}
                        .generate()
                        .setTitle("Keine Auswahl")
                        .setMessage("Du musst eine Auswahl treffen!")
                        .setButtonRightName("ok")
                        .show()
            }
        }
    }

    fun showVotingClosed() {
        linearLayoutVotingInfo.visibility = View.VISIBLE
        textViewVotingInfo.text = "Das Voting wurde beendet. Das Ergebnis wird in Kürze hier angezeigt."
    }

    fun showVotingResult(voting: Model.Voting) {
        linearLayoutVotingResult.visibility = View.VISIBLE

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val realm = preferences.getString("realm", "")

        // Sorts a copy, so the order of `voting.choices` is left unchanged; index 0 is the choice
        // with the most votes.
        val choices: MutableList<Model.VotingItem> = ArrayList<Model.VotingItem>()
        choices.addAll(voting.choices)

        if (choices.size > 1) {
            // `votesCount` is compared as an integer, so "10" ranks above "7" instead of following
            // string order.
            choices.sortByDescending { it.votesCount.toInt() }
        }

        // The winning choice's image is loaded and made clickable only when it has a thumbnail.
        if (!choices[0].thumbnail.isNullOrEmpty()) {
            Picasso.get().load(replaceUrl(realm!!, choices[0].thumbnail))
                    .transform(ImageTransformation.getTransformation(imageViewVoting))
                    .into(imageViewVoting)


            imageViewVoting.setOnClickListener {
                val imageJson = Gson().toJson(Model.Image(choices[0].details))
                startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("type", ImageFragment.IMAGE)
                        .putExtra("data", imageJson)
                        .putExtra("fragment", ImageFragment::class.java)
                )
            }
        }

        // Ensures the loading holder is hidden once the result panel is visible.
        showContentView()
    }



    fun applyTheme() {
        val theme = ConfigChain(context!!).load("apptheme")

        // Every lookup begins with `reset()` on the same loaded theme object before it walks its
        // own path of maps.
        var colorSet = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
        val underBarTint = colorSet.getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)
        // The top padding of 56 dp and the disabled clipping apply only when the navigation bar
        // tint is not white.
        if (underBarTint != Color.WHITE) {
            // Compares class names rather than types; a fragment hosted directly by an activity has
            // no parent and gets the padding.
            if (parentFragment?.javaClass?.simpleName != TabFragment::class.java.simpleName) {
                relativeLayoutRoot.setPadding(0, dpToPx(56), 0, 0)
                relativeLayoutRoot.setClipChildren(false)
                relativeLayoutRoot.setClipToPadding(false)
            }
        }

        // Only whether this asset string is empty matters; the image drawn is always the app's
        // drawable named "background".
        val backgroundImage = theme.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString

        colorSet = theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB)
        relativeLayoutRoot.applyBackgroundColor(colorSet.getColor(AppTheme.BACKGROUNDCOLOR))
        if (backgroundImage.isNotEmpty()) {
            val resId = resources.getIdentifier("background", "drawable", context!!.packageName)
            val img = ResourcesCompat.getDrawable(resources, resId, null)!!
            imageViewBackground.setBackgroundImage(img)
        }

        // The info text takes its colour from the same content-hub section that provides the
        // background colour.
        textViewVotingInfo.setTextColor(theme.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.TEXTCOLOR))
    }


    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the interaction listener; attaching to any other host
        // throws at once.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops pending load or send callbacks from writing to views after they are
        // destroyed.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        mIsVisibleToUser = isVisibleToUser
        // When the fragment becomes visible while already resumed, `onResume` is called again by
        // hand, because no lifecycle event fires in that case.
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    override fun onClick(v: View) {

    }


}
