package framework.base.util

import framework.StandIn
import framework.base.constant.Constant
import framework.base.rest.ApiService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthorizationTest {

    @Test
    fun keyFromTheRegisterAnswerOpensTheBackend() {
        StandIn.start()
        val context = RuntimeEnvironment.getApplication()
        val apiService = ApiService.create(Constant.BASE_API)
        // as StartFragment registers, then says hello with the key
        val registered = apiService.register(JSONObject().put("realm", "sample").toString()).blockingFirst()
        Authorization(context).generate(registered.appId, registered.deviceId)
        val hello = apiService.hello(Authorization(context).key!!, "{}").blockingFirst()
        assertEquals("1.0", hello.currentAppVersion)
    }
}
