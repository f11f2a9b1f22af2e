/*
 * Lets the user keep a list of tags in either an offering or a seeking mode, saved in the default
 * SharedPreferences and mirrored on the server. onActivityCreated reads the mode from the
 * arguments, loads the saved tags into a wrapping chip list, connects the suggestion list and the
 * input field, and then fetches suggestions. addTag and deleteTag send a request first, and only
 * on success do they change mTagList, save it, refresh the chips and fetch suggestions again. Each
 * fetch rebuilds the suggestion lists without the tags already chosen. Every request goes into
 * disposables, which is cleared when the view is destroyed.
 */
package framework.base.tag

import android.os.Bundle
import android.preference.PreferenceManager
import android.preference.PreferenceManager.getDefaultSharedPreferences
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.tag.adapter.TagDisplayAdapter
import framework.base.adapter.TagAdapter
import framework.base.util.Authorization
import framework.base.view.EditTextWithClear
import framework.helper.hideKeyboard

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_tag.*

import org.json.JSONObject

class TagFragment : Fragment(),
                View.OnClickListener,
                EditTextWithClear.OnEditTextWithClearClickListener,
                TextView.OnEditorActionListener {

    companion object {

        /**
         * onActivityCreated compares mType only against OFFERING, so any other value, including
         * SEEKINGFOR's 1, selects seeking mode.
         */
        val OFFERING: Int = 0
        var SEEKINGFOR: Int = 1
            private set

        /**
         * The caller's bundle is nested under "bundle" (DetailActivity's extras are read as they
         * are); onActivityCreated reads "user" (a serializable Model.User) and "type" (OFFERING or
         * any other value for seeking) from it.
         */
        fun newInstance(bundle: Bundle): TagFragment {
            val args = Bundle()

            args.putBundle("bundle", bundle)
            val tagFragment = TagFragment()
            tagFragment.arguments = args
            return tagFragment
        }
    }

    /**
     * The service is built on first use, pointed at Constant.BASE_API_V2, and reused by every
     * request here.
     */
    val apiService by lazy { ApiService.create(Constant.BASE_API_V2) }
    /**
     * Holds every request, so all of them are cancelled when the view goes.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays 0 (OFFERING) unless the bundle says otherwise; Bundle.getInt returns 0 for a missing
     * key, so a bundle without "type" also means offering.
     */
    var mType: Int = 0
    lateinit var user: Model.User
    /**
     * The preference key for the chosen tags, either "set_tags_offering" or "set_tags_seeking_for"
     * depending on the mode.
     */
    private var mPrefName: String = ""
    /**
     * The mode string sent with every add and delete request, either "offering" or "seeking".
     */
    private lateinit var mAction: String
    /**
     * The raw tag names from the latest getTags response, including tags the user has already
     * chosen.
     */
    private var mTagListSuggestion = mutableListOf<String>()
    private var mTagListSuggestionUnfiltered = mutableListOf<String>()
    private var mTagListSuggestionShown: MutableList<String> = mutableListOf()

    /**
     * TagDisplayAdapter holds this same list, so changing it and then calling notifyDataSetChanged
     * updates the chips.
     */
    private lateinit var mTagList: MutableList<String>

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // Only the Done action is consumed: it hides the keyboard and returns true. Every other
        // action returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            hideKeyboard()
            return true
        }
        return false
    }

    override fun onItemClick(search: String) {
        mTagListSuggestionShown.clear()
        // Filters from mTagListSuggestionUnfiltered, not from the shown list, so narrowing and then
        // widening the search restores entries. The match ignores case, and an empty search
        // matches every suggestion. The shown list is refilled in place because the adapter holds
        // this same list object.
        mTagListSuggestionShown.addAll(mTagListSuggestionUnfiltered.filter { it.contains(search, true) })
        // Example: with unfiltered ["Java", "Kotlin"], the search "KOT" leaves only ["Kotlin"]
        // shown.
        recyclerViewTagsSuggestion.adapter!!.notifyDataSetChanged()
    }

    fun storeData(userList: Set<String>) {
        // Uses the key "user_favorites", which is separate from the mPrefName set; apply writes
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("user_favorites", userList).apply()
    }

    fun loadData() : Set<String> {
        // Returns an empty LinkedHashSet when nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("user_favorites", null) ?:
                LinkedHashSet<String>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tag, container, false)
    }

    override fun onDestroyView() {
        // Cancels pending requests before the views go, so their callbacks cannot touch views that
        // are gone. clear(), unlike dispose(), leaves the container usable if the view is created
        // again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Falls back to the arguments themselves when they hold no nested "bundle".
        super.onActivityCreated(savedInstanceState)
        (arguments?.getBundle("bundle") ?: arguments)?.let { bundle ->
            bundle.getSerializable("user")?.let { user = it as Model.User }
            bundle.getInt("type")?.let { mType = it }
        }

        if (mType == OFFERING) {
            mPrefName = "set_tags_offering"
            mAction = "offering"
            textViewInfo0.text = "Ich biete"
        } else {
            mPrefName = "set_tags_seeking_for"
            mAction = "seeking"
            textViewInfo0.text = "Ich suche"
        }
        // Defaults to an empty set, and the set is copied into a mutable list so it can be edited
        // in place.
        mTagList = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(mPrefName, LinkedHashSet()).toMutableList()
        // Tapping delete on a chip calls deleteTag, and the chip disappears only after the server
        // confirms.
        val adapter = TagDisplayAdapter(
                1,
                mTagList,
                mutableListOf()) { deleteTag(it) }
        // FLEX_START together with WRAP lays the chips out left to right and wraps them onto new
        // lines.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.flexWrap = FlexWrap.WRAP
        recyclerViewTags.layoutManager = layoutManager
        recyclerViewTags.adapter = adapter

        // setup for recycler view
        recyclerViewTagsSuggestion.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Picking a suggestion calls addTag directly. Suggestions never include chosen tags,
        // because fillSuggestionList drops them.
        recyclerViewTagsSuggestion.adapter = TagAdapter(mTagListSuggestionShown) { addTag(it) }

        editTextTag.setOnEditWithClearClickListener(this)
        editTextTag.setOnEditorActionListener(this)

        buttonAdd.setOnClickListener {
            val text = editTextTag.text.toString()
            // A comma blocks the add and shows a toast. Text already in mTagList is ignored
            // without any message.
            if (text.contains(",", true)) {
                Toast.makeText(context!!, "Komma ist ein unzulässiges Zeichen!", Toast.LENGTH_LONG).show()
            } else {
                if (!mTagList.contains(text)) {
                    addTag(text)
                }
            }
        }
        // now fill in the tags
        getTagsSuggestion()
    }

    fun getTagsSuggestion() {
        // Reads realm and user_id from the default preferences, using "" when they are missing.
        // The error callback is empty, so a failed fetch leaves the suggestions as they were.
        disposables.add(apiService.getTags(Authorization(context!!).getKey()!!,
                PreferenceManager.getDefaultSharedPreferences(context).getString("realm", ""),
                PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tags ->
                    hideKeyboard(context!!, editTextTag)
                    editTextTag.clearFocus()
                    // Clearing the input after each fetch also ends any search filter, which
                    // matches the full rebuild that follows.
                    editTextTag.text!!.clear()
                    mTagListSuggestion.clear()
                    for (tag in tags)
                        mTagListSuggestion.add(tag.tag)
                    fillSuggestionList()
                }, {
                }))
    }

    private fun fillSuggestionList() {
        // mTagListSuggestionUnfiltered keeps the full suggestion set minus tags already chosen.
        // mTagListSuggestionShown is the filtered copy the adapter shows, so both must be rebuilt
        // together.
        mTagListSuggestionShown.clear()
        mTagListSuggestionUnfiltered.clear()
        for (tagFromSuggestion in mTagListSuggestion) {
            // Example: suggestions [a, b, c] and chosen [b] give [a, c] both shown and unfiltered.
            if (!mTagList.contains(tagFromSuggestion))
                mTagListSuggestionShown.add(tagFromSuggestion)
        }
        mTagListSuggestionUnfiltered.addAll(mTagListSuggestionShown)
        recyclerViewTagsSuggestion.adapter!!.notifyDataSetChanged()
    }

    fun deleteTag(tag: String) {
        // The request body is the JSON {"tag": tag}. The user id is upper-cased for this call.
        val requestMap = JSONObject()
        requestMap.put("tag", tag)

        val sp = getDefaultSharedPreferences(context)
        disposables.add(apiService.deleteTag(Authorization(context!!).getKey()!!,
                sp.getString("realm", ""),
                sp.getString("user_id", "").toUpperCase(),
                mAction,
                requestMap.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs only on success. The list is saved as a set under mPrefName, and
                    // fetching again brings the removed tag back into the suggestions.
                    mTagList.remove(tag)
                    sp.edit().putStringSet(mPrefName,
                            mTagList.toMutableSet()).apply()
                    recyclerViewTags.adapter!!.notifyDataSetChanged()
                    getTagsSuggestion()
                }, {
                    // On failure the server's error message is shown and mTagList stays unchanged.
                    Toast.makeText(context!!, it.message, Toast.LENGTH_LONG).show()}))
    }

    fun addTag(tag: String) {
        // Builds the same request body and user id as deleteTag, but calls addTag on the service.
        val requestMap = JSONObject()
        requestMap.put("tag", tag)

        val sp = getDefaultSharedPreferences(context)
        disposables.add(apiService.addTag(Authorization(context!!).getKey()!!,
                sp.getString("realm", ""),
                sp.getString("user_id", "").toUpperCase(),
                mAction,
                requestMap.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Added only after the server confirms. Saving through toMutableSet stores the
                    // tags without duplicates.
                    mTagList.add(tag)
                    sp.edit().putStringSet(
                            mPrefName,
                            mTagList.toMutableSet()).apply()
                    recyclerViewTags.adapter!!.notifyDataSetChanged()
                    // Fetching again removes the new tag from the suggestions and empties the
                    // input field.
                    getTagsSuggestion()
                }, {
                    // On failure the server's error message is shown and the tag is not added
                    // locally.
                    Toast.makeText(context!!, it.message, Toast.LENGTH_LONG).show()}))
    }


    override fun onClick(view: View?) {
    }


}
