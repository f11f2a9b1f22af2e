package framework.base

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigChainTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        // as SplashActivity stores them
        ConfigChain(context).generate(R.raw.appconfig).storeStorage(ConfigChain.APPCONFIG)
        ConfigChain(context).generate(R.raw.apptheme).storeStorage("apptheme")
    }

    @Test
    fun storedConfigAnswersItsValuesAndDefaults() {
        val config = ConfigChain(context).load(ConfigChain.APPCONFIG)
        assertEquals("sample", config.reset().getString("realm").mString)
        assertEquals("de-DE", config.reset().getMap("Localization").getString("DefaultCulture").mString)
        assertFalse(config.reset().getMap("Camera").getBoolean("RenderWeather", true).mBoolean)
        // absent keys give the code's own defaults
        assertTrue(config.reset().getMap("NoSuchMap").getBoolean("NoSuchKey", true).mBoolean)
        assertEquals("", config.reset().getString("NoSuchKey").mString)
        assertEquals(-1, config.reset().getInt("NoSuchKey"))
        assertEquals(-1, config.reset().getColor("NoSuchKey"))
    }

    @Test
    fun themeIntsRoundHalfUp() {
        val tiles = ConfigChain(context).load("").getMap("Components").getMap("MainView").getMap("Tiles")
        assertEquals(4, tiles.getInt("Spacing"))
        assertEquals(2, tiles.getMap("Tile").getInt("BorderWidth"))
    }

    @Test
    fun colorsFollowTheGrammar() {
        val theme = ConfigChain(context).load("")
        fun component(name: String) = theme.reset().getMap("Components").getMap(name)
        // a literal, with its alpha scaled to 0..255
        assertEquals(Color.rgb(250, 250, 250), component("LegalView").getColor("BackgroundColor"))
        assertEquals(Color.argb(127, 0, 0, 0), component("MainView").getMap("Tiles").getColor("BackgroundColor"))
        // a FrameworkColors name
        assertEquals(Color.WHITE, component("ToolBar").getColor("TextColor"))
        // a theme default that points at a FrameworkColors name
        assertEquals(Color.rgb(0, 92, 175), component("ToolBar").getColor("BackgroundColor"))
        assertEquals(Color.rgb(51, 51, 51), component("LegalView").getColor("TextColor"))
        // "$Component.Key" follows the other component's value
        assertEquals(Color.rgb(0, 92, 175), component("LegalView").getColor("LinkColor"))
    }
}
