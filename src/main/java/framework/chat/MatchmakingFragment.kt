/*
 * Shows another user's profile and lets the viewer accept or deny that user for matchmaking.
 * onActivityCreated reads the user from the arguments, hides the editing and chat controls, and
 * fills the name, two property texts and the avatar. It then wires the accept and deny buttons,
 * which write the user's upper-cased id into one of two string sets in the default
 * SharedPreferences and finish the host activity. Each time the fragment resumes, onResume
 * rebuilds the two tag lists from the user's comma-separated tags. Both steps skip the
 * user-specific parts when no user was supplied.
 */
package framework.chat

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.constant.App
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.tag.adapter.TagDisplayAdapter
import framework.helper.cleanPackageName
import io.reactivex.disposables.Disposable

class MatchmakingFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Nests the caller's bundle under the "bundle" key. onActivityCreated looks there first
         * and falls back to the arguments themselves, so either layout of arguments works.
         */
        fun newInstance(bundle: Bundle): MatchmakingFragment {

            val args = Bundle().apply {
                putBundle("bundle", bundle)
            }

            return MatchmakingFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Lazy, so the chat v2 service is only built on first access.
     */
    val apiService by lazy {
        ApiService.create(baseUrl = Constant.BASE_CHAT_V2)
    }
    var disposable: Disposable? = null

    private lateinit var mPropertyOnePlaceholder: String
    private lateinit var mPropertyTwoPlaceholder: String
    private lateinit var mPropertyInfoOnePlaceholder: String
    private lateinit var mPropertyInfoTwoPlaceholder: String

    lateinit var user: Model.UserLogin

    /**
     * Returns the stored "user_favorites" set, or a new empty set when the key is absent.
     */
    fun loadData(): MutableSet<String> {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("user_favorites", null)
            ?: mutableSetOf()
    }

    private var viewModel: User? = null

    /**
     * The inflated layout also holds editing controls, which onActivityCreated hides for this
     * read-only view.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.user_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The chat start and favorites buttons are hidden whether or not a user was passed.
        val buttonStartChat = requireView().findViewById<Button>(R.id.buttonChatStart)
        buttonStartChat.visibility = View.GONE
        val buttonAddFav = requireView().findViewById<Button>(R.id.buttonFavoritesAdd)
        buttonAddFav.visibility = View.GONE
        // The placeholders start empty and get strings only for the two app package names checked
        // below. In any other app an empty property shows as empty text.
        mPropertyOnePlaceholder = ""
        mPropertyTwoPlaceholder = ""
        mPropertyInfoOnePlaceholder = ""
        mPropertyInfoTwoPlaceholder = ""
        // Throws if the fragment has no context. Otherwise the cleaned package name picks the
        // placeholder strings.
        val packageName = (context ?: throw NullPointerException()).packageName.cleanPackageName()
        if (packageName == App.HORIZONT) {
            mPropertyOnePlaceholder = getString(R.string.company_name)
            mPropertyTwoPlaceholder = getString(R.string.position)
            mPropertyInfoOnePlaceholder = getString(R.string.enter_company_name)
            mPropertyInfoTwoPlaceholder = getString(R.string.enter_position)
        } else if (packageName == App.TAKEAWAY) {
            mPropertyOnePlaceholder = getString(R.string.info_no_office)
            mPropertyTwoPlaceholder = getString(R.string.info_no_departement)
            mPropertyInfoOnePlaceholder = getString(R.string.enter_location_office)
            mPropertyInfoTwoPlaceholder = getString(R.string.enter_departement)
        }
        // The user is read from the "user" entry of the bundle passed to newInstance, or of
        // DetailActivity's extras. A missing entry leaves user unset.
        val serializable = (arguments?.getBundle("bundle") ?: arguments)?.getSerializable("user")
        if (serializable != null) {
            // A value stored under "user" that is not a Model.UserLogin throws ClassCastException
            // here.
            user = serializable as Model.UserLogin
        }
        // Without a user the profile fields and the accept and deny buttons stay untouched, and
        // onResume shows no tags.
        if (::user.isInitialized) {

            val buttonEditPropertyOne = requireView().findViewById<Button>(R.id.buttonEditPropertyOne)
            buttonEditPropertyOne.visibility = View.GONE
            val buttonEditPropertyTwo = requireView().findViewById<Button>(R.id.buttonEditPropertyTwo)
            buttonEditPropertyTwo.visibility = View.GONE
            val buttonEditTagOffered = requireView().findViewById<Button>(R.id.buttonEditTagsOffering)
            buttonEditTagOffered.visibility = View.GONE
            val buttonEditTagSeekingFor = requireView().findViewById<Button>(R.id.buttonEditTagsSeekingFor)
            buttonEditTagSeekingFor.visibility = View.GONE
            val switchContactAllowed = requireView().findViewById<Switch>(R.id.switchContactAllowed)
            switchContactAllowed.visibility = View.GONE

            val textViewUserName = requireView().findViewById<TextView>(R.id.textViewUserName)
            // First and last name are joined by a single space, e.g. "Ann" and "Lee" give "Ann
            // Lee".
            textViewUserName.text = StringBuilder()
                    .append(user.firstname)
                    .append(" ")
                    .append(user.lastname).toString()

            val textViewPropertyOne = requireView().findViewById<TextView>(R.id.textViewPropertyOne)
            // An empty property1 falls back to the placeholder. In the HORIZONT app that is the
            // company_name string.
            textViewPropertyOne.text = if (user.property1.isEmpty()) mPropertyOnePlaceholder else user.property1

            val textViewPropertyTwo = requireView().findViewById<TextView>(R.id.textViewPropertyTwo)
            textViewPropertyTwo.text = if (user.property2.isEmpty()) mPropertyTwoPlaceholder else user.property2

            // Resolves the drawable by name in the running app's package, so each app can provide
            // its own avatar placeholder.
            val defaultImageId = resources.getIdentifier("placeholder_avatar", "drawable", (context ?: throw NullPointerException()).packageName)
            // A null or empty URL is passed as null. Picasso then makes no request and shows the
            // placeholder.
            Picasso.get()
                    .load(if(user.avatarImageUrl.isNullOrEmpty()) null else user.avatarImageUrl)
                    .placeholder(defaultImageId).error(defaultImageId)
                    .into(requireView().findViewById<ImageView>(R.id.imageViewUser));

            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            // Both sets are read once, when the view is set up, and are shared by the two click
            // handlers below. Copies, since the sets returned by SharedPreferences must not be
            // modified.
            val deniedList = sp.getStringSet("matchmaking_denied", mutableSetOf<String>()).toMutableSet()
            val acceptedList = sp.getStringSet("matchmaking_accepted", mutableSetOf<String>()).toMutableSet()

            val buttonMatchmakingAccept = requireView().findViewById<Button>(R.id.buttonMatchmakingAccept)
            // Accept and deny are only shown when a user is present.
            buttonMatchmakingAccept.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonMatchmakingAccept).setOnClickListener {
                // Ids are stored upper-cased so the same user matches regardless of case. Removing
                // from both sets first and writing both back keeps a user in at most one of them.
                acceptedList.remove(user.userId!!.toUpperCase())
                deniedList.remove(user.userId!!.toUpperCase())
                acceptedList.add(user.userId!!.toUpperCase())
                sp.edit().putStringSet("matchmaking_accepted", acceptedList).putStringSet("matchmaking_denied", deniedList).apply()
                // The edit is applied in the background and the host activity closes, so the
                // decision ends the screen. With no activity attached this throws.
                activity?.finish() ?: throw NullPointerException()
            }

            val buttonMatchmakingDeny = requireView().findViewById<Button>(R.id.buttonMatchmakingDeny)
            buttonMatchmakingDeny.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonMatchmakingDeny).setOnClickListener {
                // Mirrors accept, but the id lands in the denied set, so denying an accepted user
                // moves them over.
                acceptedList.remove(user.userId!!.toUpperCase())
                deniedList.remove(user.userId!!.toUpperCase())
                deniedList.add(user.userId!!.toUpperCase())
                sp.edit().putStringSet("matchmaking_accepted", acceptedList).putStringSet("matchmaking_denied", deniedList).apply()
                activity?.finish() ?: throw NullPointerException()
            }
        }

    }

    override fun onClick(v: View?) {
    }

    override fun onResume() {
        super.onResume()
        // Without a user the tag lists are left empty.
        if (!::user.isInitialized) return

        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // The viewer's own offered and sought tags, read fresh on every resume.
        val toSet = sp.getStringSet("set_tags_offering", mutableSetOf<String>())
        val toSetSeeking = sp.getStringSet("set_tags_seeking_for", mutableSetOf<String>())
        // The union of both sets, e.g. {a, b} and {b, c} give {a, b, c}. It is passed as the third
        // argument to both adapters.
        val toSetBoth = (toSet + toSetSeeking)

        val listSeekingFor = mutableListOf<String>().apply {
            // The tags are split on commas without trimming. "a,b" gives ["a", "b"], and an empty
            // string gives a single empty tag.
            addAll(user.tagsSeekingFor.split(","))
        }
        val listOfferings = mutableListOf<String>().apply {
            addAll(user.tagsOffering.split(","))
        }

        // there is no click on elements in this list
        val adapterSeekingFor = TagDisplayAdapter(0, listSeekingFor, toSetBoth.toMutableList()) {
        }
        // Tags flow from the start edge and wrap onto new lines instead of scrolling sideways.
        val layoutManagerSeekingFor = FlexboxLayoutManager(context).apply {
            justifyContent = JustifyContent.FLEX_START
            flexWrap = FlexWrap.WRAP
        }

        // A new adapter is set on every resume, so changes to the viewer's stored tags appear when
        // the user returns to this screen.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsSeekingFor).apply {
            layoutManager = layoutManagerSeekingFor
            adapter = adapterSeekingFor
        }

        // The offerings list uses the same union of the viewer's tags as the seeking list.
        val adapterOfferings = TagDisplayAdapter(0, listOfferings, toSetBoth.toMutableList()) {
        }
        val layoutManagerOfferings = FlexboxLayoutManager(context).apply {
            justifyContent = JustifyContent.FLEX_START
            flexWrap = FlexWrap.WRAP
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsOffering).apply {
            layoutManager = layoutManagerOfferings
            adapter = adapterOfferings
        }
    }
}
