package framework.helper

import android.Manifest
import framework.base.constant.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun debugBuildsMatchTheirClientsPackage() {
        assertEquals(App.LG_CONVENTION, "${App.LG_CONVENTION}.debug".cleanPackageName())
        assertEquals(App.SCHOOLANDO, cleanPackageName(App.SCHOOLANDO))
        assertEquals("framework.base", cleanPackageName(context.packageName))
    }

    @Test
    fun backendTimesAreReadAsUtc() {
        assertEquals(1577880000000L, parseStringToDate("2020-01-01T12:00:00")!!.time)
        assertEquals(1577880000000L, parseStringToDate("2020-01-01T12:00:00Z")!!.time)
        assertNull(parseStringToDate("Samstag, 12 Uhr"))
        // text that is no time is shown as it is
        assertEquals("Samstag, 12 Uhr", getLocalDateStyle("Samstag, 12 Uhr", context))
        assertTrue(getTimeDifference("2000-01-01T00:00:00") < 0)
    }

    @Test
    fun permissionsAreThoseTheManifestAsksFor() {
        val helper = PermissionHelper(context)
        assertTrue(helper.hasPermission(Manifest.permission.INTERNET))
        assertFalse(helper.hasPermission(Manifest.permission.READ_CONTACTS))
    }

    @Test
    fun starsAreTheAverageVote() {
        assertEquals(3.5f, ratingSumAndCountToStars("7", "2"), 0f)
        assertEquals(0f, ratingSumAndCountToStars("0", "0"), 0f)
    }
}
