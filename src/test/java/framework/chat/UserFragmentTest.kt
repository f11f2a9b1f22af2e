/*
 * Robolectric tests of UserFragment, the profile screen. Each test signs in with signIn, opens the
 * fragment in a detail activity through openDetail, and then drives or inspects its views. await
 * comes before every check that depends on background work. The last two tests call signIn(null)
 * after the screen is open, so the next request fails, and then check that the screen and the
 * stored avatar address stay as they were.
 */
package framework.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun anotherUsersProfileOffersChatOnlyWhenContactIsAllowed() {
        signIn("anna")
        // The list is fetched once, blocking on its first emission, so both profiles below get
        // user objects as the backend serves them; single throws if an id is missing or appears
        // twice.
        val users = ApiService.create(Constant.BASE_CHAT_V2).getUserList(Authorization(context).key!!, "sample").blockingFirst()
        // as the directory opens a profile
        fun chatButton(userId: String) = openDetail(UserFragment::class.java, "data" to "", "user" to users.single { it.userId == userId })
            .findViewById<Button>(R.id.buttonChatStart).visibility
        // The two users differ only in whether they allow contact, so the button is hidden for one
        // and shown for the other.
        assertEquals(View.GONE, chatButton("u-1002"))
        assertEquals(View.VISIBLE, chatButton("u-1003"))
    }

    @Test
    fun aPickedAvatarIsUploadedAndShownAndARefusalShowsTheError() {
        signIn("anna")
        val activity = openDetail(UserFragment::class.java, "data" to "")
        // The fragment is kept so that sendAvatar can be called on it directly after the sign-in
        // changes; single fails if the activity hosts more than one fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as UserFragment
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // a tap on the picture opens the picker; the picked picture comes back to the profile
        activity.findViewById<View>(R.id.imageViewUser).performClick()
        // The picker's intent is kept so the result below is matched to the request code it was
        // started with.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val picked = Uri.parse("content://media/external/images/media/7")
        // A 40 by 40 bitmap compressed as JPEG gives real image bytes, which the content resolver
        // serves when the app opens the picked Uri.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(context.contentResolver).registerInputStream(picked, ByteArrayInputStream(jpeg.toByteArray()))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The upload counts as done once the stored address takes the user's avatar path; the
        // value is kept to show that the refused upload leaves it unchanged.
        await { prefs.getString("user_avatar_url", "")!!.startsWith("https://chat-api.backend.example/api/sample/user/u-1001/avatar") }
        val uploaded = prefs.getString("user_avatar_url", "")
        // the reopened profile loads the picture from the served address (the 400 px thumbnail, not the placeholder)
        val reopened = openDetail(UserFragment::class.java, "data" to "").findViewById<ImageView>(R.id.imageViewUser)
        // A width of 400 can only come from the served picture, since the uploaded one is 40 wide.
        await { (reopened.drawable as? BitmapDrawable)?.bitmap?.width == 400 }

        // a device the backend never saw log in as Anna
        signIn(null)
        // Calling sendAvatar directly skips the picker, so only the refused upload is exercised.
        fragment.sendAvatar(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        await { ShadowToast.getTextOfLatestToast() == context.getString(R.string.error_sending_photo) }
        assertEquals(uploaded, prefs.getString("user_avatar_url", ""))
    }

    @Test
    fun aRefusedContactSwitchIsPutBackOnce() {
        signIn("anna")
        val switch = openDetail(UserFragment::class.java, "data" to "").findViewById<Switch>(R.id.switchContactAllowed)
        // a device the backend never saw log in as Anna
        signIn(null)
        switch.performClick()
        await { ShadowToast.shownToastCount() > 0 }
        // About two seconds pass in 20 ms steps of the main looper, so any second refusal or flip
        // would show up before the checks.
        repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertFalse(switch.isChecked)
        // Exactly one toast means that putting the switch back did not fire another refused
        // request.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
