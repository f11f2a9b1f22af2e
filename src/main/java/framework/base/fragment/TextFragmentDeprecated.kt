/*
 * Shows one remote content item passed in the fragment's arguments: themed text rendered through
 * PseudoMarkDown, an optional header image with a configurable tap action, and an optional bottom
 * button. Each onResume rereads the "data", "payload" and "url" arguments, applies theme colors
 * and padding through applyTheme, and then calls showContent only when the item's visibility rule
 * is met; otherwise, while the page is visible, a dialog offers the login screen.
 * setUserVisibleHint records visibility and reruns onResume when the page becomes visible while
 * already resumed. The reminder button keeps a Gson list in default shared preferences under
 * "reminder" and rebinds itself after every change.
 */
package framework.base.fragment

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import framework.base.BaseActivity
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.VideoFullScreenActivity
import framework.base.constant.AppTheme
import framework.base.dialog.DecisionDialog
import framework.base.model.ReminderData
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.setTextColor
import framework.base.util.ImageTransformation
import framework.helper.DateHelper
import framework.helper.NotificationPublisher
import framework.helper.NotificationUtils
import framework.helper.PseudoMarkDown
import framework.helper.ScrollViewUtility
import framework.helper.calculateViewHeight
import framework.helper.dpToPx
import framework.helper.replaceUrl

import kotlinx.android.synthetic.main.fragment_text.*

import java.io.ObjectInputStream
import java.util.ArrayList

/**
 * Create through newInstance with a bundle holding "data" (a serializable
 * Model.RemoteContentItem), "payload" and "url"; onResume throws if the bundle or any of the three
 * is missing.
 */
class TextFragmentDeprecated : Fragment(), View.OnClickListener {

    /**
     * Saved with a new reminder under the preference key payload + "_url".
     */
    private lateinit var mUrl: String
    /**
     * Written by setUserVisibleHint; only a page marked visible shows the login dialog, so pages
     * resumed off screen stay silent.
     */
    var mIsVisibleToUser = false
    private lateinit var mData: Model.RemoteContentItem
    /**
     * Stored in each reminder entry and used as the prefix of the preference key that holds mUrl.
     */
    private lateinit var mPayload: String
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View {

        return inflater.inflate(R.layout.fragment_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // mData must be assigned before applyTheme, which loads the theme named by mData.theme.
        mData = arguments?.getSerializable("data") as Model.RemoteContentItem
        applyTheme()
        mPayload = arguments!!.getString("payload") as String
        mUrl = arguments!!.getString("url") as String

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        var userIsLoggedIn = false
        var username : String? = ""
        val login = "IsLoggedIn:TRUE"

        // A null or blank visibility shows content to everyone; exactly "IsLoggedIn:TRUE" needs a
        // non-empty stored "username"; any other value leaves userIsLoggedIn false, so the content
        // is never shown.
        if(mData.visibility.isNullOrBlank()){
            userIsLoggedIn = true
            showContent()
        } else if(mData.visibility == login){
             username = sharedPrefs.getString("username", "")
            if(username!!.isNotEmpty()){
                userIsLoggedIn = true
                showContent()
            }
        }

        // Runs on every resume, so returning to a gated, visible page shows the dialog again.
        if (!userIsLoggedIn && mIsVisibleToUser) {

                // Unlike the reminder listeners, this one does not check the action value before
                // opening LoginFragment in DetailActivity.
                val loginDialogListener = { _: Int ->
                    val i = Intent(context, DetailActivity::class.java)
                            .putExtra("data", "")
                            .putExtra("fragment", LoginFragment::class.java)
                    startActivity(i)
                }
                DecisionDialog(context!!, loginDialogListener ).generate()
                        .setButtonRightName("Einloggen").setTitle("Achtung").setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.").show()
        }
    }

    /**
     * Case-insensitive suffix test: "a/b.JPG" gives true, while "a.png?x=1" gives false because
     * the query follows the extension.
     */
    fun isImageUrl(url:String): Boolean{
        if(url.endsWith(".png", ignoreCase = true) ||
                url.endsWith(".jpg", ignoreCase = true) ||
                url.endsWith(".jpeg", ignoreCase = true)){
            return true
        }

        return false
    }

    /**
     * Image and text are filled inside a posted block, while the bottom button code after it runs
     * at once, so the button is set up before the text appears.
     */
    fun showContent() {

        imageViewTextHead.post {

            if(!mData.image.isNullOrEmpty()) {
                imageViewTextHead.visibility = VISIBLE

                val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                // The stored realm is passed with the image address to replaceUrl before loading.
                val realm = sharedPref.getString("realm", "")

                // With both dimensions, the view height is set from calculateViewHeight before
                // loading; otherwise Picasso applies ImageTransformation for the view. toInt
                // throws NumberFormatException on non-numeric dimensions.
                if (!mData.imageWidth.isNullOrEmpty() && !mData.imageHeight.isNullOrEmpty()) {

                    imageViewTextHead.layoutParams.height = calculateViewHeight(context!!, mData.imageWidth!!.toInt(), mData.imageHeight!!.toInt())
                    imageViewTextHead.requestLayout()

                    Picasso.get().load(replaceUrl(realm, mData.image!!)).into(imageViewTextHead)
                } else {
                    Picasso.get()
                            .load(replaceUrl(realm, mData.image!!))
                            .transform(ImageTransformation.getTransformation(imageViewTextHead))
                            .into(imageViewTextHead)
                }

                // Adding a tapAction to the image
                if (!mData.imageTapTarget.isNullOrEmpty()) {
                    // A null or empty action becomes "" so the when below gets a non-null key and
                    // takes the "" branch.
                    if (mData.imageTapAction.isNullOrEmpty()) {
                        mData.imageTapAction = ""
                    }
                    imageViewTextHead.setOnClickListener {
                        // Upper-casing makes matching case-insensitive. "" and "WEBVIEW" behave
                        // alike (image URLs open ImageFragment, others WebViewFragment);
                        // "IMAGEVIEW" opens ImageFragment whatever the extension; unknown actions
                        // open WebViewFragment. The target is read at tap time.
                        when (mData.imageTapAction!!.toUpperCase()) {
                            "" -> if (isImageUrl(mData.imageTapTarget!!)) {
                                // ImageFragment receives the target wrapped in Model.Image and
                                // serialized to JSON as its "data" extra.
                                val data = Gson().toJson(Model.Image(mData.imageTapTarget!!))
                                startActivity(Intent(context, DetailActivity::class.java)
                                        .putExtra("type", ImageFragment.IMAGE)
                                        .putExtra("data", data)
                                        .putExtra("fragment", ImageFragment::class.java))
                            } else {
                                startActivity(Intent(context, DetailActivity::class.java)
                                        .putExtra("data", mData.imageTapTarget)
                                        .putExtra("fragment", WebViewFragment::class.java))
                            }
                            "WebView".toUpperCase() -> if(isImageUrl(mData.imageTapTarget!!)){
                                        val data = Gson().toJson(Model.Image(mData.imageTapTarget!!))

                                        startActivity(Intent(context, DetailActivity::class.java)
                                                .putExtra("type", ImageFragment.IMAGE)
                                                .putExtra("data", data)
                                                .putExtra("fragment", ImageFragment::class.java))
                                     }else {
                                        val i = Intent(context, DetailActivity::class.java)
                                                .putExtra("data", mData.imageTapTarget)
                                                .putExtra("fragment", WebViewFragment::class.java)

                                        startActivity(i)
                                     }
                            "VideoPlayer".toUpperCase() -> startActivity(Intent(context, VideoFullScreenActivity::class.java).putExtra("url", mData.imageTapTarget))
                            "ImageView".toUpperCase() -> {
                                // No isImageUrl check here, so any target goes to ImageFragment.
                                val data = Gson().toJson(Model.Image(mData.imageTapTarget!!))
                                startActivity(Intent(context, DetailActivity::class.java)
                                        .putExtra("type", ImageFragment.IMAGE)
                                        .putExtra("data", data)
                                        .putExtra("fragment", ImageFragment::class.java))
                            }
                            else -> {
                                // Any unrecognised action falls back to showing the target in
                                // WebViewFragment.
                                val i = Intent(context, DetailActivity::class.java)
                                        .putExtra("data", mData.imageTapTarget)
                                        .putExtra("fragment", WebViewFragment::class.java)

                                startActivity(i)
                            }
                        }
                    }
                }
            }

            // Show text as PseudoMarkDown
            val color = ConfigChain(context!!).load(mData.theme).reset()
                    .getMap(AppTheme.COMPONENTS)
                    .getMap(AppTheme.DEFAULT)
                    .getColor(AppTheme.HIGHLIGHTCOLOR)

            // The highlight color comes from the theme's components/default map; content!! throws
            // if the item has no content.
            PseudoMarkDown.styleTextView(mData.content!!, textViewText!!, color, context!!)

        }

        // Bottom button
        if (!mData.bottomButtonBehaviour.isNullOrEmpty()) {

            // The behaviour is lowercased and compared with lowercased literals, so "loginlogout"
            // and "LoginLogout" match alike; any other value leaves the button as the layout
            // defines it.
            when (mData.bottomButtonBehaviour.toString().toLowerCase()) {

                "LoginLogout".toLowerCase() -> {
                    buttonBottom.visibility = VISIBLE

                    // The button always opens LoginFragment; only its label depends on whether a
                    // username is stored.
                    buttonBottom.setOnClickListener {
                        val i = Intent(context, DetailActivity::class.java)
                                .putExtra("data", "")
                                .putExtra("fragment", LoginFragment::class.java)
                        startActivity(i)
                    }
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
                    val username = sharedPref.getString("username", "")
                    if (!username.isNullOrEmpty()) {
                        buttonBottom.text = "Ausloggen"
                    } else {
                        buttonBottom.text = "Einloggen"
                    }
                }
                "AddRemoveReminderWithConfirmation".toLowerCase() -> {
                    buttonBottom.visibility = VISIBLE
                    // addRemoveReminder sets both the label and the click listener.
                    addRemoveReminder()
                }
                "OpenMapApp".toLowerCase() -> {
                    buttonBottom.visibility = VISIBLE
                    buttonBottom.text = mData.bottomButton
                    buttonBottom.setOnClickListener {
                        // The target is "lat|lng": "52.5|13.4" gives
                        // geo:52.5,13.4?q=52.5,13.4(title). Without "|", substringBefore and
                        // substringAfter both return the whole string, so lat and lng are equal.
                        val lat = mData.bottomButtonTarget.substringBefore("|")
                        val lng = mData.bottomButtonTarget.substringAfter("|")
                        val uri = "geo:$lat,$lng?q=$lat,$lng(${mData.title})"
                        val geoLocation = Uri.parse(uri)
                        showMap(geoLocation)
                    }

                }
                else -> {
                }
            }
        }
    }


    fun showMap(geoLocation: Uri) {

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = geoLocation

        // When no installed activity resolves the geo intent, the tap does nothing.
        if (intent.resolveActivity(context!!.packageManager) != null) {

            startActivity(intent)
        }
    }

    /**
     * Reads the stored list on every call and looks for an entry whose id equals bottomButtonId: a
     * match binds a remove action, none binds an add action. Both actions save and then call this
     * method again, which rereads the list and rebinds label and listener.
     */
    internal fun addRemoveReminder() {

        var list = ReminderData.ReminderList(ArrayList())
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val json = sharedPref.getString("reminder", "")
        // An empty stored string leaves the new empty list in place.
        if(!json.isEmpty()) {
            // Transform json to list
            list = Gson().fromJson(json, ReminderData.ReminderList::class.java)
        }
        // check if this reminder already exist

        var exist = -1
        // The first entry with a matching id wins.
        for((index, entry) in list.items.withIndex()) {
            val id = entry.id
            if(id == mData.bottomButtonId) {
                exist = index
                break
            }
        }

        if(exist != -1) {
            buttonBottom.text = getString(R.string.reminder_remove)
            buttonBottom.setOnClickListener {

                val removeReminderDialogListener = { action: Int ->
                    if (action == DecisionDialog.RIGHT) {
                        // exist and list are the values read when this listener was bound; the
                        // recursive call after saving rebinds with fresh ones.
                        list.items.removeAt(exist)
                        val reminderJson = Gson().toJson(list)
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("reminder", reminderJson).apply()
                        addRemoveReminder()
                    }
                }

                DecisionDialog(context!!, removeReminderDialogListener).generate()
                        .setButtonRightName(getString(R.string.remove))
                        .setButtonLeftName(getString(R.string.cancel))
                        .setTitle(getString(R.string.reminder_remove))
                        .setMessage(getString(R.string.reminder_remove_info)).show()
            }
        } else {
            buttonBottom.text = getString(R.string.reminder_add)
            // Reminder settings come from the stored config map
            val inputStream = context!!.openFileInput("map_any.txt")
            // The app configuration is read as a Java-serialized Map from the private file
            // "map_any.txt" on each call without a match; a missing file, or a missing
            // "RemindersList" map or "TimespanForReminder" string, throws before any listener is
            // set.
            val objectInputStream = ObjectInputStream(inputStream)
            @Suppress("UNCHECKED_CAST")
            val appConfig = objectInputStream.readObject() as Map<String, Any>
            objectInputStream.close()
            @Suppress("UNCHECKED_CAST")
            val settings = appConfig["RemindersList"] as Map<String, Any>
            // The number of minutes before the event at which the notification fires, kept as text
            // and parsed with toLong when saving.
            val timespanInMinutes = settings["TimespanForReminder"] as String

            buttonBottom.setOnClickListener {
                val addReminderDialogListener = { action: Int ->
                    if (action == DecisionDialog.RIGHT) {
                        // Next notification id is one above the highest one in use
                        var maxNotificationId = 0
                        // New id is the highest in use plus one: ids 3 and 7 give 8, an empty list
                        // gives 1.
                        for (entry in list.items) {
                            if (entry.notificationId > maxNotificationId) {
                                maxNotificationId = entry.notificationId
                            }
                        }
                        // The target must match yyyy-MM-dd'T'HH:mm:ss; if DateHelper returns null,
                        // !! throws.
                        val eventTime = DateHelper.getDateFromString("yyyy-MM-dd'T'HH:mm:ss",
                                mData.bottomButtonTarget)!!.time
                        // Example: event at 10:00 and timespan "30" subtract 30 × 60 × 1000 =
                        // 1,800,000 ms, so the notification time is 09:30 in epoch milliseconds.
                        val notificationTime = eventTime - timespanInMinutes.toLong() * 60 * 1000
                        val notificationId = maxNotificationId + 1
                        list.items.add(ReminderData.ReminderEntry(mData.bottomButtonId, mData.bottomButtonTarget,
                                eventTime, mData.title, mPayload, notificationId))
                        val reminderJson = Gson().toJson(list)
                        Log.d("reminderList", reminderJson)
                        // The list and mUrl are written in one edit.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("reminder", reminderJson).putString(mPayload + "_url", mUrl).apply()
                        // activity!! throws if the fragment is detached when the dialog answers.
                        NotificationUtils().setNotification(notificationTime, notificationId, activity!!,
                                getString(R.string.reminder_notification, timespanInMinutes), mData.title)
                        addRemoveReminder()
                    }
                }

                DecisionDialog(context!!, addReminderDialogListener).generate()
                        .setButtonRightName(getString(R.string.save))
                        .setButtonLeftName(getString(R.string.cancel))
                        .setTitle(getString(R.string.reminder_add))
                        .setMessage(getString(R.string.reminder_add_info, timespanInMinutes)).show()
            }
        }
    }

    /**
     * Posts a notification with the fixed title "Title" and text "Text" through
     * NotificationPublisher. Using notificationId as the request code with FLAG_CANCEL_CURRENT
     * replaces an earlier pending intent of the same id.
     */
    fun scheduleNotification(context: Context, delay: Long, notificationId: Int) {//delay is after how much time(in millis) from current time you want to schedule the notification

        val builder = NotificationCompat.Builder(context)
                .setContentTitle("Title")
                .setContentText("Text")
                .setAutoCancel(true)

        builder.setContentIntent(PendingIntent
                .getActivity(context, notificationId,
                        Intent(context, DetailActivity::class.java),
                        PendingIntent.FLAG_CANCEL_CURRENT))

        val notification = builder.build()

        val notificationIntent = Intent(context, NotificationPublisher::class.java)
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId)
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification)

        val pendingIntent = PendingIntent.getBroadcast(context, notificationId,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        // elapsedRealtime keeps counting during sleep, and ELAPSED_REALTIME_WAKEUP wakes the
        // device when the alarm fires.
        val futureInMillis = SystemClock.elapsedRealtime() + delay
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent)

    }
    /**
     * Needs mData assigned and the layout views present; every lookup below starts with reset()
     * and reads a path from the top of the loaded theme.
     */
    fun applyTheme(){

        val chain = ConfigChain(context!!)
        val config = chain.load(this.mData.theme)

        // A white under-bar tint skips the 56 dp top padding entirely; with clipToPadding false,
        // children still draw into the padded area while scrolling.
        val underBarTint = config
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)

        // Set padding only if fragment is not within a TabFragment
        if (underBarTint != Color.WHITE) {
            val parentTag = parentFragment?.javaClass?.simpleName
            val targetTag = TabFragment::class.java.simpleName
            // Parents are compared by simple class name, so any class named TabFragment counts; a
            // fragment hosted directly by an activity has no parent and gets the padding.
            if (parentTag != targetTag) {
                relativeLayoutRoot.setPadding(0, dpToPx(56), 0, 0)
                relativeLayoutRoot.clipChildren = false
                relativeLayoutRoot.clipToPadding = false
            }
        }

        // Set the text color
        val textColor = config
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.TEXTCOLOR)

        setTextColor(this.textViewText, textColor)

        // Link color
        val linkColor = config
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.LINKCOLOR)

        textViewText.setLinkTextColor(linkColor)

        val bgImage = config
                .reset()
                .getMap(AppTheme.THEME_ASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString

        val backgroundColor = config
                .reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.BACKGROUNDCOLOR)

        setBackgroundColor(relativeLayoutRoot, backgroundColor)

        // A non-empty theme value only switches the image on; the drawable used is always the app
        // resource named "background", and !! throws if no drawable is found for that id.
        if (bgImage.isNotEmpty()) {
            val backgroundId = resources.getIdentifier("background", "drawable", context!!.packageName)

            setBackgroundImage(imageViewBackground, ResourcesCompat.getDrawable(resources, backgroundId, null)!!)
        }

        // Casts the host to BaseActivity for its toolBarColor, so any other host throws
        // ClassCastException.
        ScrollViewUtility.setEdgeGlowColor(scrollView, (activity as BaseActivity).toolBarColor)

    }

    /**
     * Forwards the action and this class to the host; does nothing while detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a FragmentInteractionListener fails at attach time.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Pagers call this as pages change; when it arrives before the fragment is resumed, only the
     * flag is stored and the next onResume uses it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIsVisibleToUser = isVisibleToUser
        if (isVisibleToUser && isResumed) {
            onResume()
        }
    }

    override fun onClick(view: View?) {

    }

    companion object {

        /**
         * Attaches the bundle as the fragment's arguments for onResume to read.
         */
        fun newInstance(bundle: Bundle): TextFragmentDeprecated {
            val fragment = TextFragmentDeprecated()
            fragment.arguments = bundle
            return fragment
        }
    }
}
