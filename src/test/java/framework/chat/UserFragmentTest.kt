package framework.chat

import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.base.fragment.openDetail
import framework.base.fragment.signIn
import framework.base.fragment.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun anotherUsersProfileOffersChatOnlyWhenContactIsAllowed() {
        signIn("anna")
        val users = ApiService.create(Constant.BASE_CHAT_V2).getUserList(Authorization(context).key!!, "sample").blockingFirst()
        // as the directory opens a profile
        fun chatButton(userId: String) = openDetail(UserFragment::class.java, "data" to "", "user" to users.single { it.userId == userId })
            .findViewById<Button>(R.id.buttonChatStart).visibility
        assertEquals(View.GONE, chatButton("u-1002"))
        assertEquals(View.VISIBLE, chatButton("u-1003"))
    }

    @Test
    fun avatarUploadKeepsTheServedAddressAndARefusalShowsTheError() {
        signIn("anna")
        val fragment = openDetail(UserFragment::class.java, "data" to "").supportFragmentManager.fragments.single() as UserFragment
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        fragment.sendAvatar(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        await { prefs.getString("user_avatar_url", "")!!.startsWith("https://chat-api.backend.example/api/sample/user/u-1001/avatar") }
        val uploaded = prefs.getString("user_avatar_url", "")

        // a device the backend never saw log in as Anna
        signIn(null)
        fragment.sendAvatar(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        await { ShadowToast.getTextOfLatestToast() == context.getString(R.string.error_sending_photo) }
        assertEquals(uploaded, prefs.getString("user_avatar_url", ""))
    }
}
