/*
 * Checks that config reads give their defaults until values are served, then return what update
 * stored while keys still missing fall back to the default. A section handler runs only when that
 * section's content changes.
 */
package app.boundary

import app.location2.SharedPrefs
import com.bumptech.glide.f_2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun readsGiveDefaultsUntilServedAndHandlersHearOnlyTheirChangedSection() {
        // Removes the stored config first, so every read starts from its default.
        SharedPrefs.remove("RemoteConfig")
        val config = RemoteConfig()
        assertEquals(120, config.c(120, "Navigate", "BgSaveInterval"))
        assertEquals("https://service.example", config.b("ServiceKeeper", "WebHost", "https://service.example"))

        val heard = ArrayList<Any?>()
        config.handlers["Upgrade"] = { heard.add(it) }
        config.update("""{"Upgrade": {"LatestVerCode": 12, "UpgradeMessage": "new"}, "UI": {"FeedbackTips": "hi"}}""")
        assertEquals(12, config.getInt(0, "Upgrade", "LatestVerCode"))
        assertEquals("new", config.getString("Upgrade", "UpgradeMessage", ""))
        assertEquals(7, config.c(7, "Upgrade", "UpgradeSilenceDay"))
        // Only the Upgrade section has a handler, so the first update calls it exactly once.
        assertEquals(1, heard.size)

        config.update("""{"Upgrade": {"LatestVerCode": 12, "UpgradeMessage": "new"}, "UI": {"FeedbackTips": "bye"}}""")
        // The Upgrade section is served unchanged, so its handler is not called again. A new
        // instance still reads the changed UI value, which shows that instances share what was
        // stored.
        assertEquals(1, heard.size)
        assertEquals("bye", RemoteConfig().b("UI", "FeedbackTips", ""))
        assertEquals(f_2.p(), RemoteConfig.getInstance())
    }
}
