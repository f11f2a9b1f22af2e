/*
 * Shows one remote content item as styled, themed text inside a holder layout, with an optional
 * login gate and an optional action button. onViewCreated first inflates a loading layout into the
 * holder. It then gets the content in one of three ways: directly from the arguments, from a JSON
 * copy cached in default shared preferences, or from one of two REST services, chosen by the URL's
 * placeholders. Cached and fetched items go through loginChecker, which either shows a login
 * prompt or calls displayContent. displayContent inflates the text layout, applies the theme and
 * wires the bottom button to reminder or login behaviour. The network subscription is kept in
 * disposable and released in onDestroyView.
 */
package framework.base.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import framework.base.Config
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.setBackgroundImage
import framework.base.setBackgroundColor as setThemeBackgroundColor
import framework.base.setTextColor as setThemeTextColor
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.model.ReminderData
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.helper.PseudoMarkDown
import framework.helper.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ObjectInputStream

class TextFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Holds the latest subscription from loadRemoteContent; each call overwrites it, and
     * onDestroyView disposes whichever one is current.
     */
    var disposable: Disposable? = null
    /**
     * Created on first use, which happens only for URLs carrying both placeholders.
     */
    val downloadService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    /**
     * Created on first use, for every URL that lacks either placeholder.
     */
    val customService by lazy { ApiService.createApiService() }


    /**
     * Inflates only the holder shell; the loading and text layouts are added into its
     * frameLayoutHolder afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_holder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing the frame as root attaches the loading layout to it at once; displayContent
        // later inflates the text layout into the same frame.
        LayoutInflater.from(requireContext()).inflate(R.layout.layout_loading, requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder))

        // The calendar's info tab hands only "content", which is shown as it is; otherwise both
        // "payload" and "url" must be present.
        requireArguments().getString("content")?.let { displayContent(Model.RemoteContentItem(content = it)); return }
        // Both casts throw if the key is absent, so the fragment must be built through one of the
        // newInstance overloads.
        val payload = requireArguments().get("payload") as String
        val url = requireArguments().get("url") as String

        // The cache key is "_content" plus the payload, so payload "news" reads "_contentnews"; a
        // cached copy replaces the network load entirely.
        val savedRemoteContentString = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("_content" + payload, null)
        if (savedRemoteContentString != null) {
            // Only the first item is used. An empty items list throws here.
            val item = Gson().fromJson(savedRemoteContentString, Model.RemoteContent::class.java).items[0]
            loginChecker(item)
        } else {
            // Content fetched over the network passes through loginChecker too.
            loadRemoteContent(url)
        }
    }

    /**
     * Every lookup restarts with reset() on the one loaded config before walking its map path, so
     * the lookups do not depend on each other's order.
     */
    fun applyTheme() {
        val config = ConfigChain(requireContext()).load(ConfigChain.APPTHEME)
        val textColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        requireView().findViewById<TextView>(R.id.textViewText).setThemeTextColor(textColor);

        val backgroundImage = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getDrawable(AppTheme.BACKGROUNDIMAGE).mDrawable;
        // The CONTENTHUB background image is applied only when the theme supplies a drawable.
        backgroundImage?.let {
            requireView().findViewById<ImageView>(R.id.imageViewBackground).setBackgroundImage(backgroundImage);
        }

        val linkColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.LINKCOLOR);
        requireView().findViewById<TextView>(R.id.textViewText).setLinkTextColor(linkColor)

        val viewsBackgroundImage = config.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString;
        // Only whether the VIEWSBACKGROUNDIMAGE asset is empty matters, not its value. Empty
        // colours the root from CONTENTHUB; otherwise the packaged drawable named "background" is
        // drawn on the same image view, replacing any CONTENTHUB image set above.
        if (viewsBackgroundImage.length == 0) {
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutRoot).setThemeBackgroundColor(config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR))
        } else {
            // Resolves the drawable by name at runtime within the app's own package.
            val drawableId: Int = resources.getIdentifier("background", "drawable", requireContext().getPackageName())
            requireView().findViewById<ImageView>(R.id.imageViewBackground).setBackgroundImage(ResourcesCompat.getDrawable(resources, drawableId, null)!!)
        }
    }

    /**
     * Null or blank visibility, and any value other than exactly "IsLoggedIn:TRUE", displays
     * immediately, so "IsLoggedIn:FALSE" is shown to everyone. That one value needs a non-empty
     * stored username; otherwise a login prompt appears instead of the content.
     */
    fun loginChecker(remoteContentItem: Model.RemoteContentItem) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val itemVisibilityString = remoteContentItem.visibility
        if (itemVisibilityString.isNullOrBlank()) {
            displayContent(remoteContentItem)
        } else {
            when (remoteContentItem.visibility) {
                "IsLoggedIn:TRUE" -> {
                    // A missing username defaults to "", which counts as logged out.
                    val username = preferences.getString("username", "")!!
                    if (username.length == 0) {
                        showLoginRequiredDialog()
                    } else {
                        displayContent(remoteContentItem)
                    }
                }
                else -> {
                    displayContent(remoteContentItem)
                }
            }
        }
    }

    /**
     * The lambda given to DecisionDialog starts DetailActivity with LoginFragment as the
     * "fragment" extra and an empty "data" extra. Until content is displayed, the loading layout
     * stays in place.
     */
    private fun showLoginRequiredDialog() {
        val dialog = DecisionDialog(requireContext()) {
            val intent = Intent(requireContext(), DetailActivity::class.java)
                    .putExtra("data", "")
                    .putExtra("fragment", LoginFragment::class.java)
            startActivity(intent)
        }.generate()
                .setButtonRightName("Einloggen")
                .setTitle("Achtung")
                .setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.")
        dialog.show()
    }

    /**
     * Needs the view to exist because it inflates into the holder. applyTheme must follow the
     * inflation since it looks up views from fragment_text.
     */
    fun displayContent(remoteContentItem: Model.RemoteContentItem) {
        LayoutInflater.from(requireContext()).inflate(R.layout.fragment_text, requireView().findViewById<FrameLayout>(R.id.frameLayoutHolder))
        applyTheme()
        // The highlight colour comes from the DEFAULT component section, not CONTENTHUB.
        val highlightColor = ConfigChain(requireContext()).load(ConfigChain.APPTHEME).reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR)
        PseudoMarkDown.styleTextView(remoteContentItem.content, requireView().findViewById(R.id.textViewText), highlightColor, requireContext())
        // Links become tappable only with LinkMovementMethod. Linkify runs after PseudoMarkDown
        // has styled the text and adds spans for plain web URLs.
        requireView().findViewById<TextView>(R.id.textViewText).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.textViewText).isClickable = true
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.textViewText), Linkify.WEB_URLS)
        // Posted to the image view's message queue, so ShowHeadRunnable runs after the current
        // layout pass rather than immediately.
        requireView().findViewById<ImageView>(R.id.imageViewTextHead).post(ShowHeadRunnable(this, remoteContentItem))
        val bottomButtonText = remoteContentItem.bottomButton
        // Any non-blank label shows the button, but the label text itself is not used. Each
        // behaviour sets its own text, and an unrecognised behaviour leaves the layout's default
        // text with no click listener.
        if (bottomButtonText != null && bottomButtonText.isNotBlank()) {
            requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.VISIBLE

            val remoteContentBottomButtonBehaviour = remoteContentItem.bottomButtonBehaviour
            when (remoteContentBottomButtonBehaviour) {
                "AddRemoveReminderWithConfirmation" -> {
                    addRemoveReminder(remoteContentItem);
                }
                "LoginLogout" -> {
                    requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener {
                        val intent = Intent(requireContext(), DetailActivity::class.java)
                                .putExtra("data", "")
                                .putExtra("fragment", LoginFragment::class.java)
                        startActivity(intent)
                    }
                    val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    // The label reflects the current login state, while the click opens the login
                    // screen in both cases.
                    if (preferences.getString("username", "")!!.length > 0) {
                        requireView().findViewById<Button>(R.id.buttonBottom).setText("Ausloggen")
                    } else {
                        requireView().findViewById<Button>(R.id.buttonBottom).setText("Einloggen")
                    }
                }
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonBottom).visibility = View.GONE
        }
    }

    fun loadRemoteContent(url: String) {
        // URLs with both placeholders are resolved against the download service using the stored realm
        if (url.contains("{DownloadBase}") && url.contains("{realm}")) {
            val filename = url.substringAfterLast("/")
            val config = Config(requireContext(), Config.STORAGE)
            config.load()
            val realm = config.getString("realm")
            // Example: "{DownloadBase}/{realm}/de/page.json" gives filename "page.json".
            // substringBeforeLast leaves "{DownloadBase}/{realm}/de", and the two substringAfter
            // calls drop two segments to give lang "de". The realm segment is ignored in favour of
            // the stored value.
            val lang = url.substringBeforeLast("/").substringAfter("/").substringAfter("/")
            // Work runs on the io scheduler and results arrive on the main thread. An error only
            // toasts its message ("null" when absent) and leaves the loading layout showing.
            disposable = downloadService.remoteContent(realm, lang, filename)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { remoteContent: Model.RemoteContent ->
                                val remoteContentItem = remoteContent.items[0]
                                // Only the first item is passed on, matching the cached path.
                                loginChecker(remoteContentItem)
                            },
                            { error: Throwable ->
                                toast(requireContext(), error.message.toString())
                            }
                    )
        } else {
            // Any other URL is requested exactly as given through the custom service.
            disposable = customService.remoteContentCustom(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { remoteContent: Model.RemoteContent ->
                                val remoteContentItem = remoteContent.items[0]
                                loginChecker(remoteContentItem)
                            },
                            { error: Throwable ->
                                toast(requireContext(), error.message.toString())
                            }
                    )
        }
    }

    /**
     * Reminders are stored as a JSON ReminderList under "reminder", and an empty string means no
     * list yet. The item's bottomButtonTarget is compared with entry ids: the first match
     * configures removal, and no match configures adding.
     */
    internal fun addRemoveReminder(remoteContentItem: Model.RemoteContentItem) {
        var list = ReminderData.ReminderList(ArrayList<ReminderData.ReminderEntry>())
        val json = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("reminder", "")!!
        if (json.length > 0) list = Gson().fromJson(json, ReminderData.ReminderList::class.java)
        // Stays -1 when no entry matches, which includes an empty list.
        var index = -1
        for ((i, entry) in list.items.withIndex()) {
            if (entry.id == remoteContentItem.bottomButtonTarget) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            requireView().findViewById<Button>(R.id.buttonBottom).setText("Erinnerung entfernen")
            // The listener receives the loaded list and the match index, so the removal acts on
            // the list as read here.
            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener(RemoveReminderClickListener(this, list, index, remoteContentItem))
        } else {
            requireView().findViewById<Button>(R.id.buttonBottom).setText("Erinnerung hinzufügen")

            val map_any: Map<String, Any>
            // Adding needs TimespanForReminder, read from a serialized map in the private file
            // map_any.txt. A missing file, key or wrong type throws here before any listener is
            // set.
            val objectInputStream = ObjectInputStream(requireContext().openFileInput("map_any.txt"))
            map_any = objectInputStream.readObject() as Map<String, Any>
            objectInputStream.close()

            val reminderMap = map_any.get("RemindersList") as Map<String, Any>
            val timespanForReminder = reminderMap.get("TimespanForReminder") as String

            requireView().findViewById<Button>(R.id.buttonBottom).setOnClickListener(AddReminderClickListener(this, list, remoteContentItem, timespanForReminder))
        }
    }

    /**
     * Forwards the action code together with this class to the attached listener and does nothing
     * when detached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement FragmentInteractionListener fails
        // immediately, with the context's toString in the message.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated loads again when the view is created again
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(v: View) {

    }

    companion object {
        /**
         * Builds the fetch path: payload keys the preference cache, and url is loaded on a cache
         * miss.
         */
        fun newInstance(payload: String, url: String): TextFragment {
            val fragment = TextFragment()
            val args = Bundle()
            args.putString("payload", payload)
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }

        /**
         * Builds the direct path: content is displayed without cache, network or login check.
         */
        fun newInstance(content: String): TextFragment {
            val fragment = TextFragment()
            val args = Bundle()
            args.putString("content", content)
            fragment.arguments = args
            return fragment
        }
    }
}
