/*
 * Shows one text content item inside a holder frame: a loading fragment first, then either the
 * item's styled text, hero image and optional bottom button, or a loading-error or login-error
 * fragment. The item comes from the "content" argument, from a preferences cache keyed by
 * "_content" plus the payload, or from a remote request whose service is picked by the url's form.
 * Cached items pass through loginChecker's visibility rule; "content" and remote items go straight
 * to displayContent. displayContent needs the fragment's view, since it swaps the text layout into
 * the holder and themes it. The bottom button can open a login screen or toggle a reminder kept as
 * JSON in preferences.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import framework.base.Config
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.model.ReminderData
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.setTextColor
import framework.helper.PseudoMarkDown

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ObjectInputStream

class TextFragmentRework : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed forwards through it.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Holds the latest remote request so onDetach can dispose it and its callbacks no longer reach
     * this fragment.
     */
    var disposable: Disposable? = null
    /**
     * Both services are built on first use: downloadService for urls with both placeholders,
     * customService for any other url.
     */
    val downloadService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val customService by lazy { ApiService.createApiService() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_holder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading fragment covers the holder while the cache or network lookup runs.
        showLoadingView()
        // A fragment built from "content" alone shows that content; otherwise both "payload" and
        // "url" must be present.
        arguments!!.getString("content")?.let { displayContent(Model.RemoteContentItem(content = it)); return }
        // The casts throw if "payload" or "url" is absent.
        val payload = arguments!!.get("payload") as String
        val url = arguments!!.get("url") as String
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        //check rest cache
        val cached = sharedPrefs.getString("_content" + payload, null)
        if (cached != null) {
            // Only the first cached item is used. An empty item list throws here.
            val cachedItem = Gson().fromJson(cached, Model.RemoteContent::class.java).items[0]
            loginChecker(cachedItem)
        } else
        { //cache not hit, load from web
            // The result arrives asynchronously; the loading fragment stays until displayContent
            // or the error view replaces or covers it.
            loadRemoteContent(url)
        }
    }

    /**
     * commit() runs later, which is why showContentView flushes pending transactions before
     * looking up this fragment.
     */
    private fun showLoadingView() {
        val fm: FragmentManager = childFragmentManager
        val ft = fm.beginTransaction()
        // Each status view is added on top of the holder and never replaced; showContentView
        // removes the loading one.
        ft.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        ft.commit()
    }
    /**
     * The error fragment is added over the loading fragment, which stays underneath.
     */
    private fun showLoadingErrorView() {
        val fm: FragmentManager = childFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(Constant.WEBVIEW))
        ft.commit()
    }
    private fun showLoginErrorView() {
        val fm: FragmentManager = childFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoginErrorFragment.newInstance())
        ft.commit()
    }
    private fun showContentView() {
        val inflater = LayoutInflater.from(context)
        // The loading fragment's add may still be pending, and its view would then be attached over
        // the text later: it is run now and the loading fragment removed before the text is inflated.
        childFragmentManager.executePendingTransactions()
        // findFragmentById returns the most recently added fragment in the holder, and commitNow
        // removes it before the text layout is inflated.
        childFragmentManager.findFragmentById(R.id.frameLayoutHolder)?.let { childFragmentManager.beginTransaction().remove(it).commitNow() }
        // Passing the holder as root attaches the inflated text layout to it, so the lookups in
        // applyTheme and displayContent find its views through requireView().
        inflater.inflate(R.layout.fragment_text, requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder))
    }

    /**
     * displayContent calls this right after showContentView; requireView() throws if the fragment
     * has no view.
     */
    fun applyTheme() {
        val theme = ConfigChain(context!!).load(ConfigChain.APPTHEME)

        // apply theme to views
        val textTextView = requireView().findViewById<TextView>(R.id.textViewText)
        // Each lookup starts from reset() on the same loaded theme and walks COMPONENTS, then
        // CONTENTHUB.
        setTextColor(textTextView, theme.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.TEXTCOLOR))

        val relativeLayoutRoot = requireView().findViewById<RelativeLayout>(R.id.relativeLayoutRoot)
        setBackgroundColor(relativeLayoutRoot, theme.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.BACKGROUNDCOLOR))

        val backgroundImageDrawable = theme.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getDrawable(AppTheme.BACKGROUNDIMAGE).mDrawable

        // Without a theme background image the background image view is left as the layout defines
        // it.
        if (backgroundImageDrawable != null) {
            val imageViewBackground = requireView().findViewById<ImageView>(R.id.imageViewBackground)
            setBackgroundImage(imageViewBackground, backgroundImageDrawable)
        }
    }

    /**
     * Null or blank visibility shows the item; exactly "IsLoggedIn:TRUE" shows it only when a
     * non-empty "username" is stored. Any other value, such as "IsLoggedIn:FALSE", or
     * "IsLoggedIn:TRUE" with no username, falls through to the login error view.
     */
    fun loginChecker(remoteContentItem: Model.RemoteContentItem) {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val visibilityCondition = remoteContentItem.visibility
        if (visibilityCondition.isNullOrBlank()) {
            displayContent(remoteContentItem)
        } else {
            if (visibilityCondition=="IsLoggedIn:TRUE")
            {
                val _username = sharedPrefs.getString("username", "")
                if (_username.length > 0) {
                    displayContent(remoteContentItem)
                    return
                }
            }
            showLoginErrorView()
        }
    }

    /**
     * Order matters: showContentView removes the loading fragment and inflates the text layout,
     * then the theme and the item's fields are applied to those views.
     */
    fun displayContent(remoteContentItem: Model.RemoteContentItem) {
        showContentView()
        applyTheme()

        // The highlight color comes from the DEFAULT component rather than CONTENTHUB.
        val highlightColor = ConfigChain(context!!).load(ConfigChain.APPTHEME).reset()
                .getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR);
        val content = remoteContentItem.content
        val text = requireView().findViewById<TextView>(R.id.textViewText)
        PseudoMarkDown.styleTextView(content, text, highlightColor,context!!)

        //set hero image
        val headImg = requireView().findViewById<ImageView>(R.id.imageViewTextHead)
        // post defers the image load to a later pass of the UI thread, after this method returns.
        headImg.post {
            // an item without an image keeps the view empty (Picasso refuses an empty path)
            if (remoteContentItem.image.isNotEmpty()) Picasso.get().load(remoteContentItem.image).into(headImg, ContentImageCallback())
        }

        // A null or blank label hides the button; an unmatched behaviour leaves it visible with no
        // listener set here.
        val buttonText = remoteContentItem.bottomButton
        if (buttonText!=null && !buttonText.isBlank()) {
            val button = requireView().findViewById<Button>(R.id.buttonBottom)
            button.visibility = View.VISIBLE
            when (remoteContentItem.bottomButtonBehaviour) {
                "LoginLogout" -> {
                    // Logged in or not, the click opens LoginFragment in DetailActivity with empty
                    // data; only the label differs.
                    requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(context, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", LoginFragment::class.java)
                            startActivity(intent)
                        }
                    });
                    //if a user is logged in, the button offers to log out
                    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val _username = sharedPrefs.getString("username", "")
                    if (_username.length > 0) {
                        requireView().findViewById<Button>(R.id.buttonBottom).setText("Ausloggen")
                    } else {
                        requireView().findViewById<Button>(R.id.buttonBottom).setText("Einloggen")
                    }
                }
                "AddRemoveReminderWithConfirmation" -> addRemoveReminder(remoteContentItem)
            }
        } else {
            val button = requireView().findViewById<Button>(R.id.buttonBottom)
            button.visibility = View.GONE
        }
    }

    /**
     * Both placeholders must appear for the download service path; otherwise the whole url goes to
     * customService.
     */
    fun loadRemoteContent(url: String) {
        //check if url contains the DownloadBase params here
        if (url.contains("{DownloadBase}") && url.contains("{realm}")) {
            // For "{DownloadBase}/{realm}/a/b/cid1": cid is "cid1", and repoPath drops the last
            // segment and the first two, giving "a/b".
            val cid = url.substringAfterLast("/")
            val config = Config(context!!,Config.STORAGE)
              // load() fills the config before "realm" is read; the stored realm is used, not the
              // url's placeholder text.
              config.load()
            val realm = config.getString("realm")
            val repoPath =  url.substringBeforeLast("/").substringAfter("/").substringAfter("/")
            disposable = downloadService.remoteContent(realm, repoPath, cid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // Only the first item is shown. With RxJava's lambda subscriber, a
                                // throw here (an empty list, or one inside displayContent) is
                                // passed to the error handler below.
                                val remoteContent = it.items[0]
                                displayContent(remoteContent)
                            },
                            {
                                //show error view
                                showLoadingErrorView()
                            }
                    )
        } else {
            disposable = customService.remoteContentCustom(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                val remoteContent = it.items[0]
                                displayContent(remoteContent)
                            },
                            {
                                //show error view
                                showLoadingErrorView()
                            }
                    )
        }
    }

    /**
     * Reads the "reminder" JSON list (an empty string gives an empty list) and looks for the first
     * entry whose id equals bottomButtonTarget. Each click saves the changed list and calls this
     * method again, which rereads preferences and flips the label and listener: with [A, B] and
     * target B, index 1 is found, a click saves [A], and the rerun shows the add label.
     */
    fun addRemoveReminder(remoteContentItem: Model.RemoteContentItem) {
        var reminders = ArrayList<ReminderData.ReminderEntry>()
        var remindersList = ReminderData.ReminderList(reminders)
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val _reminders = sharedPrefs.getString("reminder", "")
        if (_reminders.length > 0) {
            remindersList = Gson().fromJson(_reminders, ReminderData.ReminderList::class.java)
        }
        var reminderExistsAtIndex = -1
        var position = 0
        for (rem in remindersList.items) {
            if (rem.id == remoteContentItem.bottomButtonTarget) {
                reminderExistsAtIndex = position
                break
            }
            position++
        }
        if (reminderExistsAtIndex != -1) {
            val button = requireView().findViewById<Button>(R.id.buttonBottom)
            button.text = "Erinnerung entfernen"
            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {
                // drop the existing reminder and store the remaining ones
                val remaining = remindersList.items.filterIndexed { index, _ -> index != reminderExistsAtIndex }
                remindersList = ReminderData.ReminderList(remaining.toMutableList())
                sharedPrefs.edit().putString("reminder", Gson().toJson(remindersList)).apply()
                addRemoveReminder(remoteContentItem)
            }
        } else {
            val button = requireView().findViewById<Button>(R.id.buttonBottom)
            button.text = "Erinnerung hinzufügen"
            // Read when no reminder exists, before any click: the file must hold a serialized map
            // whose "RemindersList" map has a "TimespanForReminder" string, or the open or a cast
            // throws.
            val fis = context!!.openFileInput("map_any.txt")
            val oStream = ObjectInputStream(fis)
            val map: Map<String, Any> = oStream.readObject() as Map<String, Any>
            oStream.close()
            val reminderItem = map.get("RemindersList") as Map<String, Any>
            val timespan = reminderItem.get("TimespanForReminder") as String
            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {
                // store a new reminder for this content
                val entry = ReminderData.ReminderEntry(remoteContentItem.bottomButtonTarget, timespan, 0, notificationId = 0)
                remindersList = ReminderData.ReminderList((remindersList.items + entry).toMutableList())
                sharedPrefs.edit().putString("reminder", Gson().toJson(remindersList)).apply()
                addRemoveReminder(remoteContentItem)
            }
        }
    }

    /**
     * Does nothing while no listener is attached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener?.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FragmentInteractionListener, otherwise attaching
        // throws.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Disposing the pending request keeps its callbacks from running after detach.
        disposable?.dispose()
    }

    override fun onClick(view: View) {

    }

    companion object {
        /**
         * The payload forms the cache key and the url the remote source used when the cache
         * misses.
         */
        fun newInstance(payload: String, url: String): TextFragmentRework {
            val args = Bundle()
            args.putString("payload", payload)
            args.putString("url", url)
            val fragment = TextFragmentRework()
            fragment.arguments = args
            return fragment
        }

        /**
         * This variant stores only "content", which onViewCreated shows as it is.
         */
        fun newInstance(content: String): TextFragmentRework {
            val args = Bundle()
            args.putString("content", content)
            val fragment = TextFragmentRework()
            fragment.arguments = args
            return fragment
        }
    }
}
