package framework.chat

import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.ApiService
import framework.base.util.Authorization
import framework.chat.CommunityRun.context
import framework.chat.CommunityRun.open
import framework.chat.CommunityRun.signIn
import framework.chat.CommunityRun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {

    @Test
    fun anotherUsersProfileOffersChatOnlyWhenContactIsAllowed() {
        signIn("anna")
        val users = ApiService.create(Constant.BASE_CHAT_V2).getUserList(Authorization(context).key!!, "sample").blockingFirst()
        // as the directory opens a profile
        fun chatButton(userId: String) = open(UserFragment::class.java, "user" to users.single { it.userId == userId })
            .findViewById<Button>(R.id.buttonChatStart).visibility
        assertEquals(View.GONE, chatButton("u-1002"))
        assertEquals(View.VISIBLE, chatButton("u-1003"))
    }

    @Test
    fun avatarUploadKeepsTheServedAddressAndARefusalShowsTheError() {
        signIn("anna")
        val fragment = open(UserFragment::class.java).supportFragmentManager.fragments.single() as UserFragment
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        fragment.sendAvatar(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        waitFor { prefs.getString("user_avatar_url", "")!!.startsWith("https://chat-api.backend.example/api/sample/user/u-1001/avatar") }
        val uploaded = prefs.getString("user_avatar_url", "")

        // a device the backend never saw log in as Anna
        signIn(null)
        fragment.sendAvatar(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        waitFor { ShadowToast.getTextOfLatestToast() == context.getString(R.string.error_sending_photo) }
        assertEquals(uploaded, prefs.getString("user_avatar_url", ""))
    }
}
