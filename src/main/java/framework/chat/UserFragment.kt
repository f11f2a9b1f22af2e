/*
 * Shows a user's profile screen, either for another user given in the arguments or for the
 * signed-in user, whose data comes from default shared preferences. onActivityCreated picks the
 * mode: another user gets read-only fields plus chat and favorite buttons, while the own profile
 * gets edit dialogs, a contact switch and an avatar picker. Edits and avatar uploads go through
 * ApiService on an IO thread, and their results are applied on the main thread to both the views
 * and the preferences. Subscriptions live in one CompositeDisposable that is cleared with the
 * view. onResume rebuilds the tag lists and relies on user and mShowOwnProfile having been set by
 * onActivityCreated first.
 */
package framework.chat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Log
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
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso

import framework.base.DetailActivity
import framework.base.R
import framework.base.constant.App
import framework.base.constant.Constant
import framework.base.dialog.InputDialog
import framework.base.rest.ApiService
import framework.base.rest.Model
import framework.base.tag.TagFragment
import framework.base.tag.adapter.TagDisplayAdapter
import framework.base.util.Authorization
import framework.helper.cleanPackageName
import framework.helper.setImageByIdentifier
import framework.helper.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Random

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class UserFragment : Fragment(), View.OnClickListener {

    /**
     * Placeholder fields hold label and dialog-title strings. They are reset to "" on each
     * onActivityCreated and filled only for the HORIZONT and TAKEAWAY apps.
     */
    private lateinit var mPropertyInfoOnePlaceholder: String
    private lateinit var mPropertyInfoTwoPlaceholder: String
    /**
     * True when the own profile is shown. onResume reads it to choose between preference tags and
     * the shown user's tags.
     */
    private var mShowOwnProfile = false
    private lateinit var mPropertyOnePlaceholder: String
    private lateinit var mPropertyTwoPlaceholder: String

    /**
     * Built on first use against the BASE_CHAT_V2 base URL and shared by updateProperty and
     * sendAvatar.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_CHAT_V2)
    }

    /**
     * Holds the in-flight property and avatar requests so onDestroyView can drop their callbacks.
     */
    private val disposables = CompositeDisposable()

    /** Set while a failed contact switch is put back, so the put-back is not sent again. */
    private var mRevertingContactAllowed = false

    /**
     * Set only from the "user" argument. When it is absent, it stays uninitialized and the own
     * profile is shown, so other-user code must only run when mShowOwnProfile is false.
     */
    lateinit var user: Model.User

    /**
     * Matches the clicked view against the two buttons in the current layout. Those listeners are
     * only registered on another user's profile.
     */
    override fun onClick(view: View) {

        when (view) {
            requireView().findViewById<Button>(R.id.buttonChatStart) -> {
                // The stored user_id of the signed-in user. A missing or empty id means no chat
                // can be opened.
                val myUserId = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    "user_id",
                    ""
                )

                if (myUserId.isNullOrEmpty()) return

                // The channel id puts the own id first, both uppercased. For example, own "ab12"
                // and shown "cd34" give "AB12/CD34".
                startActivity(
                    Intent(context, DetailActivity::class.java).putExtra(
                        "channelId",
                        "${myUserId.uppercase(Locale.getDefault())}/${user.userId.uppercase(Locale.getDefault())}"
                    ).putExtra(
                        "data",
                        ""
                    ).putExtra(
                        "fragment",
                        ChatFragment::class.java
                    )
                )
            }

            requireView().findViewById<Button>(R.id.buttonFavoritesAdd) -> addRemoveUserFavorite()
        }
    }

    /**
     * Favorites are stored lowercased, so "AB12" and "ab12" count as the same user.
     */
    private fun isUserFavorite(userId: String): Boolean {
        val userList = loadData()
        return userList.contains(userId.lowercase(Locale.getDefault()))
    }

    /**
     * Toggles the shown user in the favorites set. It works on a fresh copy from loadData, writes
     * it back, then refreshes the card and button label.
     */
    private fun addRemoveUserFavorite() {
        val userList = loadData()
        if (isUserFavorite(user.userId)) {
            this.removeUserFromList(userList)
        } else {
            userList.add(this.user.userId.lowercase(Locale.getDefault()))
        }
        this.storeData(userList)

        this.showHideFavoriteIndicator()
    }

    /**
     * Removes the lowercased id from the given set in place and returns that same set.
     */
    private fun removeUserFromList(userList: MutableSet<String>): Set<String> {
        userList.remove(this.user.userId.lowercase(Locale.getDefault()))
        return userList
    }

    /**
     * The set itself is written to preferences.
     */
    fun storeData(userList: Set<String>) {
        // apply() updates the in-memory preferences at once, so a following loadData already sees
        // the new set.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putStringSet("user_favorites", userList).apply()
    }

    /**
     * A missing key yields a new empty set, so callers can add to the result directly.
     */
    fun loadData(): MutableSet<String> {
        // Copy, since the set returned by SharedPreferences must not be modified
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
            "user_favorites",
            null
        )?.toMutableSet() ?: mutableSetOf()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.user_fragment, container, false)
    }

    @Suppress("SameParameterValue")
    private fun getRandomString(length: Int): String {
        // Each of the length positions takes a uniformly random one of the 36 ALLOWED_CHARACTERS.
        // A length of 0 returns "".
        val random = Random()
        val sb = StringBuilder(length)

        for (i in 0 until length) sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])

        return sb.toString()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Resetting here keeps values from an earlier call from carrying over when neither app
        // branch matches.
        mShowOwnProfile = false

        mPropertyOnePlaceholder = ""
        mPropertyTwoPlaceholder = ""
        mPropertyInfoOnePlaceholder = ""
        mPropertyInfoTwoPlaceholder = ""

        when (cleanPackageName(requireContext().packageName)) {
            App.HORIZONT -> {

                mPropertyOnePlaceholder = getString(R.string.company_name)
                mPropertyTwoPlaceholder = getString(R.string.position)
                mPropertyInfoOnePlaceholder = getString(R.string.enter_company_name)
                mPropertyInfoTwoPlaceholder = getString(R.string.enter_position)
            }
            App.TAKEAWAY -> {

                mPropertyOnePlaceholder = getString(R.string.info_no_office)
                mPropertyTwoPlaceholder = getString(R.string.info_no_departement)
                mPropertyInfoOnePlaceholder = getString(R.string.enter_location_office)
                mPropertyInfoTwoPlaceholder = getString(R.string.enter_departement)
            }
        }

        // The user arrives nested under "bundle" when newInstance wraps the caller's bundle, and
        // as it is from DetailActivity's extras.
        val serializable = (arguments?.getBundle("bundle") ?: arguments)?.getSerializable("user")
        // The cast throws if "user" holds a serializable of another type.
        if (serializable != null) user = serializable as Model.User

        // Without a user to show, the own profile is displayed
        if (!this::user.isInitialized) {
            showOwnProfile()
            mShowOwnProfile = true
            return
        }

        // A passed user whose id matches the stored user_id, ignoring case, is treated as the own
        // profile, so editing stays available.
        if (user.userId.equals(PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", ""), true)) {
            showOwnProfile()
            mShowOwnProfile = true
        } else {

            // Edit controls belong to the own profile and are hidden for other users.
            requireView().findViewById<Button>(R.id.buttonEditPropertyOne).visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonEditPropertyTwo).visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonEditTagsOffering).visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonEditTagsSeekingFor).visibility =
                View.GONE
            requireView().findViewById<Switch>(R.id.switchContactAllowed).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.textViewUserName).text =
                user.firstname + " " + user.lastname

            with(requireView().findViewById<TextView>(R.id.textViewPropertyOne)) {
                // An empty property shows its placeholder label instead of a blank line.
                text = if (user.property1.isEmpty()) mPropertyOnePlaceholder else user.property1
            }
            with(requireView().findViewById<TextView>(R.id.textViewPropertyTwo)) {
                text = if (user.property2.isEmpty()) mPropertyTwoPlaceholder else user.property2
            }

            // The chat button is made visible only when contactAllowed is 1. Otherwise its
            // visibility is left as the layout sets it.
            if (user.contactAllowed == 1) {
                requireView().findViewById<Button>(R.id.buttonChatStart).visibility = View.VISIBLE
            }

            requireView().findViewById<Button>(R.id.buttonFavoritesAdd).visibility = View.VISIBLE

            requireView().findViewById<Button>(R.id.buttonChatStart)
                .setOnClickListener(this)
            requireView().findViewById<Button>(R.id.buttonFavoritesAdd)
                .setOnClickListener(this)

            setImageByIdentifier(
                context,
                "icon_buddy",
                requireView().findViewById(R.id.imageViewFavorite)
            )

            // Needs user set, because it checks the favorite state of user.userId.
            showHideFavoriteIndicator()


            // getIdentifier looks the drawable up by name in this app's package at run time.
            val defaultImageId =
                resources.getIdentifier(
                    "placeholder_avatar",
                    "drawable",
                    requireContext().packageName
                )
            // An empty URL is turned into null, because Picasso rejects an empty path but shows
            // the placeholder for a null one.
            Picasso.get()
                .load(if(user.avatarUrl.isNullOrEmpty()) null else user.avatarUrl)
                .placeholder(defaultImageId)
                .error(defaultImageId)
                .into(requireView().findViewById<ImageView>(R.id.imageViewUser))

        }
    }

    /**
     * Reads favorites from preferences on each call, so it reflects the last storeData.
     */
    private fun showHideFavoriteIndicator() {

        if(isUserFavorite(user.userId)) {

            requireView().findViewById<MaterialCardView>(R.id.materialCardViewFavorite).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonFavoritesAdd).text = getString(R.string.favorites_remove)
        } else {

            requireView().findViewById<MaterialCardView>(R.id.materialCardViewFavorite).visibility =
                View.GONE
            requireView().findViewById<Button>(R.id.buttonFavoritesAdd).text = getString(R.string.favorites_add)
        }
    }

    /**
     * Fills the views from preferences instead of from user, then makes every edit control visible
     * and wires its handler.
     */
    private fun showOwnProfile() {

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)

        with(requireView().findViewById<TextView>(R.id.textViewUserName)) {
            text = preferences.getString("first_name", "") + " " + preferences.getString("last_name", "")
        }
        with(requireView().findViewById<TextView>(R.id.textViewPropertyOne)) {
            text = if (preferences.getString("property_one", "")!!.isEmpty()) mPropertyOnePlaceholder else
                preferences.getString("property_one", "")
        }
        with(requireView().findViewById<TextView>(R.id.textViewPropertyTwo)) {
            text = if (preferences.getString("property_two", "")!!.isEmpty()) mPropertyTwoPlaceholder else
                preferences.getString("property_two", "")
        }
        with(requireView().findViewById<Switch>(R.id.switchContactAllowed)) {
            // The checked state is set before the change listener is attached below, so loading
            // the stored value does not send an update.
            isChecked = preferences.getBoolean("contact_allowed", false)
        }
        val urlAvatar = preferences.getString("user_avatar_url", "")
        with(requireView().findViewById<TextView>(R.id.textViewEditAvatar)) {
            visibility = View.VISIBLE
        }

        // Both tag buttons open TagFragment through DetailActivity. onResume rebuilds the tag
        // lists when this fragment comes back.
        with(requireView().findViewById<Button>(R.id.buttonEditTagsOffering)) {
            visibility = View.VISIBLE
            setOnClickListener {

                val i = Intent(requireContext(), DetailActivity::class.java)
                    .putExtra("type", TagFragment.OFFERING)
                    .putExtra("data", "")
                    .putExtra("fragment", TagFragment::class.java)
                    .putExtra("title", "")

                startActivity(i)
            }
        }

        with(requireView().findViewById<Button>(R.id.buttonEditTagsSeekingFor)) {
            visibility = View.VISIBLE
            setOnClickListener {

                val i = Intent(requireContext(), DetailActivity::class.java)
                    .putExtra("type", TagFragment.SEEKINGFOR)
                    .putExtra("data", "")
                    .putExtra("fragment", TagFragment::class.java)
                    .putExtra("title", "")

                startActivity(i)
            }
        }

        with(requireView().findViewById<Button>(R.id.buttonEditPropertyOne)) {
            visibility = View.VISIBLE
            setOnClickListener {
                // Any button other than LEFT, the cancel button, saves. The edit button stays
                // disabled until updateProperty's success or error handler re-enables it.
                InputDialog(
                    requireContext()
                ) { which, text ->

                    if (which != InputDialog.LEFT) {
                        requireView().findViewById<Button>(R.id.buttonEditPropertyOne).isEnabled = false

                        updateProperty("property1", text)
                    }
                }
                    .generate()
                    .setTitle(mPropertyInfoOnePlaceholder)
                    .setButtonLeftName(getString(R.string.cancel))
                    .setButtonRightName(getString(R.string.save))
                    .setText(requireView().findViewById<TextView>(R.id.textViewPropertyOne).text.toString())
                    .show()
            }
        }
        with(requireView().findViewById<Button>(R.id.buttonEditPropertyTwo)) {
            visibility = View.VISIBLE
            setOnClickListener {
                InputDialog(
                    requireContext()
                ) { which, text ->

                    if (which != InputDialog.LEFT) {
                        updateProperty("property2", text)
                        requireView().findViewById<Button>(R.id.buttonEditPropertyTwo).isEnabled = false
                    }

                }
                    .generate()
                    .setTitle(mPropertyInfoTwoPlaceholder)
                    .setButtonLeftName(getString(R.string.cancel))
                    .setButtonRightName(getString(R.string.save))
                    .setText(requireView().findViewById<TextView>(R.id.textViewPropertyTwo).text.toString())
                    .show()
            }
        }
        with(requireView().findViewById<Switch>(R.id.switchContactAllowed)) {
            visibility = View.VISIBLE
            // Every toggle, by the user or set in code, sends the new value as "1" or "0", except
            // the put-back after a failed send.
            setOnCheckedChangeListener { _, isChecked ->
                if (mRevertingContactAllowed) return@setOnCheckedChangeListener
                with(requireView().findViewById<Switch>(R.id.switchContactAllowed)) {
                    isEnabled = true
                }

                // The "contactable" property is later mirrored into the contact_allowed boolean
                // preference.
                updateProperty(
                    "contactable",
                    (if (isChecked) "1" else "0")
                )
            }
        }
        with(requireView().findViewById<ImageView>(R.id.imageViewUser)) {
            setOnClickListener {

                // Request code 0 is the one onActivityResult checks for. If no activity can handle
                // the chooser, the exception is only printed.
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                intent.putExtra("crop", "true")
                intent.putExtra("aspectX", 100)
                intent.putExtra("aspectY", 100)
                intent.putExtra("outputX", 256)
                intent.putExtra("outputY", 356)
                try {
                    intent.putExtra("return-data", true)
                    this@UserFragment.startActivityForResult(
                        Intent.createChooser(
                            intent,
                            "Select Picture"
                        ), 0
                    )
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        // Same null-for-empty handling as for other users, using the avatar URL stored in
        // preferences.
        val defaultImageId =
            resources.getIdentifier("placeholder_avatar", "drawable",
                requireContext().packageName)
        Picasso.get()
            .load(if(urlAvatar.isNullOrEmpty()) null else urlAvatar)
            .placeholder(defaultImageId)
            .error(defaultImageId)
            .into(requireView().findViewById<ImageView>(R.id.imageViewUser))
    }

    /**
     * Sends one property as a JSON body. For example, ("property1", "Acme") gives
     * {"property1":"Acme"}, sent with the authorization key, realm and uppercased own user id.
     */
    fun updateProperty(property: String, text: String) {

        val updateJson = JSONObject()
        updateJson.put(property, text)

        val sharedPreference =  PreferenceManager.getDefaultSharedPreferences(context)

        // The !! makes a null key or stored value throw here, before any request is made.
        val authorizationKey = Authorization(requireContext()).getKey()!!
        val realm = sharedPreference.getString("realm", "")!!
        val userId = sharedPreference.getString("user_id", "")!!.uppercase(Locale.getDefault())

        disposables.add(apiService.sendProperty(authorizationKey, realm, userId, property, updateJson.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Only the three known names update views and preferences. Any other property
                    // name only re-enables the controls.
                    when{
                        property.equals("property1") -> {
                            with(requireView().findViewById<TextView>(R.id.textViewPropertyOne)) {
                                this.text = text
                            }
                            sharedPreference.edit().putString("property_one", text).apply()
                        }
                        property.equals("property2") -> {
                            with(requireView().findViewById<TextView>(R.id.textViewPropertyTwo)) {
                                this.text = text
                            }
                            sharedPreference.edit().putString("property_two", text).apply()
                        }
                        property.equals("contactable") -> {
                            // "1" is stored as true, and any other text as false.
                            sharedPreference.edit().putBoolean("contact_allowed", text == "1")
                                .apply()
                        }
                    }

                    // All three controls are re-enabled, whichever property was sent.
                    requireView().findViewById<Button>(R.id.buttonEditPropertyOne).isEnabled = true
                    requireView().findViewById<Button>(R.id.buttonEditPropertyTwo).isEnabled = true
                    requireView().findViewById<Switch>(R.id.switchContactAllowed).isEnabled = true
                },
                {
                    // Put the switch back to its previous state
                    if (property.equals("contactable")) {
                        // On failure the switch is reset to the opposite of the value just sent,
                        // since that was its state before the toggle. The flag keeps the
                        // checked-change listener from sending the reverted value.
                        mRevertingContactAllowed = true
                        // For example, a failed send of "1" sets the switch unchecked. The setter
                        // calls the listener synchronously, so the flag must be set before this
                        // line and cleared after it.
                        requireView().findViewById<Switch>(R.id.switchContactAllowed).isChecked = text == "0"
                        mRevertingContactAllowed = false
                    }

                    requireView().findViewById<Switch>(R.id.switchContactAllowed).isEnabled = true
                    requireView().findViewById<Button>(R.id.buttonEditPropertyOne).isEnabled = true
                    requireView().findViewById<Button>(R.id.buttonEditPropertyTwo).isEnabled = true

                    // The property views and preferences are left unchanged on failure.
                    toast(requireContext(), getString(R.string.error_sending_data))
                }
            ))
    }

    /**
     * Writes the bitmap to a JPEG file and uploads it. On success the returned value is taken as
     * the new avatar URL, stored in user_avatar_url and loaded into the avatar view.
     */
    fun sendAvatar(bitmap: Bitmap) {

        val imageFile = generateThumbnail(bitmap)

        // The request body is read from the file when the request is written, so the file must
        // still exist then.
        val reqFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile)
        val sharedPreference =  PreferenceManager.getDefaultSharedPreferences(context)

        val authorizationKey = Authorization(requireContext()).getKey()!!
        val realm = sharedPreference.getString("realm", "")!!
        val userId = sharedPreference.getString("user_id", "")!!.uppercase(Locale.getDefault())

        disposables.add(apiService.sendAvatar(authorizationKey, realm, userId, reqFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { value ->
                    sharedPreference.edit().putString("user_avatar_url", value as String)
                        .apply()

                    val defaultImageId =
                        resources.getIdentifier("placeholder_avatar", "drawable", requireContext().packageName)
                    Picasso.get()
                        .load(if(value.isNullOrEmpty()) null else value)
                        .placeholder(defaultImageId)
                        .error(defaultImageId)
                        .into(requireView().findViewById<ImageView>(R.id.imageViewUser))
                },
                {
                    // On failure the view keeps the locally picked bitmap set in onActivityResult,
                    // while the stored URL stays the old one.
                    toast(requireContext(), getString(R.string.error_sending_photo))
                }
            ))
    }

    /**
     * Handles only the picker started with request code 0 and a successful result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            try {
                // A missing result intent throws here and is caught below, so nothing is shown or
                // uploaded.
                val uri = data!!.data

                var bitmap = MediaStore.Images.Media.getBitmap(
                    requireContext().contentResolver, uri)
                // The picked image is reduced to a 400 by 400 crop before it is shown and
                // uploaded.
                bitmap = scaleThumbNail(bitmap, 400)

                requireView().findViewById<ImageView>(R.id.imageViewUser).setImageBitmap(bitmap)
                sendAvatar(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Compresses the given bitmap as JPEG at quality 80 into the file "avatar" in the app-private
     * "avatar" directory. Each call overwrites the same file.
     */
    fun generateThumbnail(finalBitmap: Bitmap):File{
        val directory = requireContext().getDir("avatar", Context.MODE_PRIVATE)

        // A directory that cannot be created is only logged, so the write below would then throw.
        if (!directory.exists() && !directory.mkdirs())
        {
            Log.e("ImageSaver", "Error creating directory $directory")
        }

        val avatarFile = File(directory, "avatar")
        // createNewFile just returns false when the file already exists. FileOutputStream
        // truncates it anyway.
        avatarFile.createNewFile()

        val stream = ByteArrayOutputStream()
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        val byteArray = stream.toByteArray()
        val fos: OutputStream = FileOutputStream(avatarFile)
        fos.write(byteArray)
        fos.flush()
        fos.close()

        return avatarFile
    }

    private fun scaleThumbNail(photo: Bitmap, size: Int): Bitmap {

        try {
            // Center-crops and scales to size by size. For example, 1200x800 with size 400 gives
            // 400x400. The recycle option may free the input, so callers must use only the
            // returned bitmap.
            return ThumbnailUtils.extractThumbnail(photo, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // On any exception the original bitmap is returned unchanged.
        return photo
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // A pending save or upload would touch the gone view; its result is dropped.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()

        // Both lists are rebuilt from scratch on every resume, so edits made in TagFragment show
        // up when returning.
        val tagsSeekingFor = arrayListOf<String>()
        val tagsOffering = arrayListOf<String>()

        if(mShowOwnProfile) {
            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Tags come from string sets, so their display order follows the set's iteration
            // order.
            val storedSeekingFor = preferences.getStringSet("set_tags_seeking_for", mutableSetOf())!!
            tagsSeekingFor.addAll(storedSeekingFor.toMutableList())

            val storedOffering = preferences.getStringSet("set_tags_offering", mutableSetOf())!!
            tagsOffering.addAll(storedOffering.toMutableList())
        }
        else {

            if(user.tagsSeekingFor.isNotEmpty()) {
                // Comma-separated tags are split as they are. For example, "a,b" gives ["a", "b"],
                // and each section heading is shown only when its string is non-empty.
                tagsSeekingFor.addAll(user.tagsSeekingFor.split(","))

                requireView().findViewById<TextView>(R.id.textViewSeekingFor).visibility = View.VISIBLE
            }
            else
                requireView().findViewById<TextView>(R.id.textViewSeekingFor).visibility = View.GONE

            if(user.tagsOffering.isNotEmpty()){
                tagsOffering.addAll(user.tagsOffering.split(","))

                requireView().findViewById<TextView>(R.id.textViewOffering).visibility = View.VISIBLE
            }
            else
                requireView().findViewById<TextView>(R.id.textViewOffering).visibility = View.GONE
        }

        // The click callback is empty, so the tags are display-only here.
        val adapterSeekingFor = TagDisplayAdapter(
            0,
            tagsSeekingFor,
            arrayListOf()
        ) { }
        val layoutManagerSeekingFor = FlexboxLayoutManager(context)
        // FLEX_START with WRAP lays the tags out left to right and starts a new row when one is
        // full.
        layoutManagerSeekingFor.justifyContent = JustifyContent.FLEX_START
        layoutManagerSeekingFor.flexWrap = FlexWrap.WRAP
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsSeekingFor).layoutManager =
            layoutManagerSeekingFor
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsSeekingFor).adapter =
            adapterSeekingFor

        val adapterOffering = TagDisplayAdapter(
            0,
            tagsOffering,
            arrayListOf()
        ) { }
        val layoutManagerOffering = FlexboxLayoutManager(context)
        layoutManagerOffering.justifyContent = JustifyContent.FLEX_START
        layoutManagerOffering.flexWrap = FlexWrap.WRAP
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsOffering).layoutManager =
            layoutManagerOffering
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTagsOffering).adapter =
            adapterOffering
    }

    companion object {

        /**
         * Ten digits and 26 lowercase letters, 36 characters in all, used by getRandomString.
         */
        private const val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"

    /**
     * Nests the caller's bundle under "bundle". onActivityCreated looks there first and falls back
     * to the arguments themselves.
     */
    fun newInstance(bundle: Bundle): UserFragment {
        val fragment = UserFragment()
        fragment.arguments = Bundle().apply {
            putBundle("bundle", bundle)
        }
        return fragment
    }

}
}
