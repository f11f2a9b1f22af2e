package framework.base.fragment

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import framework.StandIn
import framework.base.Config
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable
import java.time.Duration

/**
 * What the start leaves for a detail screen: the manifest's Picasso provider created (Robolectric installs no
 * providers itself), the stored config and themes, realm "sample", a device registered at the stand-in backend.
 */
fun startedApp() {
    // The register call below needs StandIn's backend to be answering.
    StandIn.start()
    // The authority has to match the provider entry in the manifest.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "framework.base.com.squareup.picasso")
    val context = RuntimeEnvironment.getApplication()
    ConfigChain(context).generate(R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
    ConfigChain(context).generate(R.raw.apptheme_dark).storeStorage("apptheme_dark")
    ConfigChain(context).generate(R.raw.appconfig).storeStorage(ConfigChain.APPCONFIG)
    // Besides the stored chains, Config reads the app config into its own storage.
    Config(context, Config.STORAGE).generate(R.raw.appconfig)
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("realm", "sample").apply()
    // blockingFirst waits for the registration; the key generated from its ids is what loginUser
    // is given later.
    val registered = ApiService.create(Constant.BASE_API).register(JSONObject().put("realm", "sample").toString()).blockingFirst()
    Authorization(context).generate(registered.appId, registered.deviceId)
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_id", registered.appId).putString("device_id", registered.deviceId).apply()
}

/** [startedApp] and, given a login name, logged in on that device as LoginFragment does. */
fun signIn(loginName: String?) {
    startedApp()
    if (loginName == null) return
    val context = RuntimeEnvironment.getApplication()
    // Passwords follow the "<name>-pass" pattern, so name "x" logs in with "x-pass".
    val user = ApiService.create(Constant.BASE_API_V2).loginUser(Authorization(context).key!!, "sample",
        JSONObject().put("LoginName", loginName).put("Password", "$loginName-pass").toString()).blockingFirst()
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", user.userId)
        .putString("first_name", user.firstname).putString("last_name", user.lastname)
        .putString("user_avatar_url", user.avatarUrl).apply()
}

/** DetailActivity showing [fragment] with [extras], as the app's screens start it. */
fun openDetail(fragment: Class<*>, vararg extras: Pair<String, Serializable>): DetailActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
        .putExtra("fragment", fragment as Serializable)
    // All extras are Serializable, so strings and model items share one putExtra overload.
    for ((name, value) in extras) intent.putExtra(name, value)
    return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
}

/**
 * Runs the main looper, its clock going on, until [condition] holds (background threads and the backend answer
 * meanwhile; delayed messages of background loopers, such as Picasso's dispatcher, wait for the clock).
 */
fun await(condition: () -> Boolean) {
    // A wall-clock limit of 20 s; the looper's clock advances separately, 20 ms per round.
    val end = System.currentTimeMillis() + 20000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep lets background threads and the backend reply; idleFor then runs main-looper
        // work due within the next 20 ms.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

fun snackbarText(activity: DetailActivity): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** The text of the view [id] in each row the list's adapter binds. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.texts(id: Int): List<String?> {
    // A list without an adapter gives an empty list instead of failing.
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        // Null for a row that lacks the view.
        holder.itemView.findViewById<TextView>(id)?.text?.toString()
    }
}
