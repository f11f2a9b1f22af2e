package framework.chat

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import framework.StandIn
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

/** Sessions against the stand-in, screens opened as the app opens them, and waiting for their answers. */
object CommunityRun {

    val context get() = RuntimeEnvironment.getApplication()

    /** Registers a new device as StartFragment does and, given a login name, logs in on it as LoginFragment does. */
    fun signIn(loginName: String?) {
        StandIn.start()
        // Robolectric creates a manifest's providers only when they are queried; Picasso.get() needs this one
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ConfigChain(context).generate(framework.base.R.raw.apptheme).storeStorage(ConfigChain.APPTHEME)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("realm", "sample").apply()
        val registered = ApiService.create(Constant.BASE_API)
            .register(JSONObject().put("realm", "sample").toString()).blockingFirst()
        Authorization(context).generate(registered.appId, registered.deviceId)
        if (loginName == null) return
        val user = ApiService.create(Constant.BASE_API_V2).loginUser(Authorization(context).key!!, "sample",
            JSONObject().put("LoginName", loginName).put("Password", "$loginName-pass").toString()).blockingFirst()
        prefs.edit().putString("user_id", user.userId).putString("first_name", user.firstname)
            .putString("last_name", user.lastname).putString("user_avatar_url", user.avatarUrl).apply()
    }

    fun open(fragment: Class<*>, vararg extras: Pair<String, Serializable>): DetailActivity {
        val intent = Intent(context, DetailActivity::class.java).putExtra("fragment", fragment as Serializable).putExtra("data", "")
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper's due tasks until the backend's answer made the condition true. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "no answer in time" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The text of the view [id] in each row the list's adapter binds. */
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.texts(id: Int): List<String?> {
        val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(id)?.text?.toString()
        }
    }
}
