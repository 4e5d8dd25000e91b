/*
 * Tests the splash screen's first-run consent: each test starts without a stored approval, so
 * launching shows an AlertDialog. Agreeing stores the flag and starts MainActivity once the launch
 * delay has passed, and declining finishes the splash without starting anything. click and
 * nextStarted both drain the main looper, and nextStarted only advances it by launchDelayMillis of
 * virtual time, so a start scheduled any later would read as none.
 */
package com.velvefen.hikely

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.location2.SharedPrefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Runs before each test so that every test launches as a first launch, whatever an earlier
     * test stored.
     */
    @Before
    fun forgetConsent() = SharedPrefs.remove("HasApprovedPrivatePolicy")

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun click(button: Int) {
        // Always acts on the newest dialog that Robolectric recorded, and throws when there is
        // none.
        consentDialog()!!.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when no dialog was recorded; the cast assumes that the latest dialog is an AlertDialog.
     */
    private fun consentDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun nextStarted(activity: SplashActivity): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.launchDelayMillis))
        // nextStartedActivity consumes the intent it returns, so each call sees only the starts
        // made since the previous call.
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun firstLaunchAsksConsentThenOpensMainScreenAndLaterLaunchesGoStraightOn() {
        val splash = launch()
        val dialog = consentDialog()!!
        assertTrue(dialog.isShowing)
        // Before consent, nothing starts even after the launch delay.
        assertNull(nextStarted(splash))

        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(SharedPrefs.getBoolean("HasApprovedPrivatePolicy", false))
        assertFalse(dialog.isShowing)
        assertEquals(MainActivity::class.java.name, nextStarted(splash))
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.binding.navigation.menu
        assertEquals(listOf("Home", "Map", "Trails", "Mine"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        assertEquals(R.id.tab_home, main.binding.navigation.selectedItemId)

        val again = launch()
        // The latest dialog is still the first one, so the second launch opened no new dialog.
        assertEquals(dialog, consentDialog())
        assertEquals(MainActivity::class.java.name, nextStarted(again))
    }

    @Test
    fun leavingTheConsentClosesTheApp() {
        val splash = launch()
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        assertFalse(SharedPrefs.getBoolean("HasApprovedPrivatePolicy", false))
        // Nothing is started even after the delay.
        assertNull(nextStarted(splash))
    }
}
