/*
 * Checks under Robolectric, with a TestBackend signed in and holding one trail, that the bottom
 * bar shows its four tab labels, and that a trail page opened from Home covers the bar until Back
 * closes the page. shownTexts walks the visible view tree for labels. tapOver sends a down and up
 * pair at a view's place in the window, so hit testing decides which view gets the touch, not the
 * view itself.
 */
package com.velvefen.hikely

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.trail.TrailDetailFragmentTest
import backend.TestBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Assigned inside the test because it needs the rule's folder, which TemporaryFolder creates
     * only when the rule runs; stop() throws if a test ends before assigning it.
     */
    private lateinit var backend: TestBackend

    @After
    fun stop() = backend.shutdown()

    /**
     * Collects the text of every shown TextView, depth first in child order. isShown is checked
     * first, so a hidden ancestor removes its whole subtree, and views that are neither text nor
     * groups add nothing.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theTabBarNamesEveryTabAndAPageOpenedOverTheTabsCoversThemAndTheBarUntilBack() {
        backend = TestBackend(dir.root)
        backend.signIn()
        backend.server.addTrail(JSONObject().put("Id", "tr1").put("Title", "Lake loop").put("Distance", 12345.0)
            .put("StartGps", JSONArray().put(120.15).put(30.25))
            .put("Coordinates", JSONArray().apply {
                // Each pass adds one row of four numbers; only the first and last change with i,
                // by 10000 and 60_000, so the trail gets two distinct rows.
                for (i in 0 until 2) put(JSONArray().put(302500000L + i * 10000L).put(1201500000L).put(10000L).put(1_700_000_000_000L + i * 60_000L))
            }))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.binding.navigation
        // distinct() makes a label that is shown by more than one TextView count once, and it
        // keeps the order of first appearance.
        assertEquals(listOf("Home", "Map", "Trails", "Mine"), shownTexts(navigation).distinct())

        val page = TrailDetailFragmentTest.openFromHome(activity).requireView()
        // Alpha 255 is fully opaque, so nothing under the page shows through it.
        assertEquals(255, (page.background as ColorDrawable).alpha)
        // the page lies over the tab bar: a tap on the Mine tab's spot stays on the page
        val mine = navigation.findViewById<View>(R.id.tab_mine)
        tapOver(mine)
        // Home is still selected because the tap never reached the bar.
        assertEquals(R.id.tab_home, navigation.selectedItemId)
        // fragments.last() is the most recently added fragment, so the page is still on top.
        assertEquals(page, activity.supportFragmentManager.fragments.last().view)

        // Back pops the page through the fragment manager.
        activity.onBackPressedDispatcher.onBackPressed()
        // Runs the posted work of that pop before the next tap; without it the tap would still
        // land on the page.
        shadowOf(Looper.getMainLooper()).idle()
        tapOver(mine)
        // With the page gone, the same tap reaches the bar and selects Mine.
        assertEquals(R.id.tab_mine, navigation.selectedItemId)
    }

    companion object {
        /** Taps the window of [target] at its middle, as a finger would: the touch goes to whatever lies on top there. */
        fun tapOver(target: View) {
            // Fills at with the x and y of the view's top-left corner in window coordinates.
            val at = IntArray(2).also { target.getLocationInWindow(it) }
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Both events have down time, event time and meta state 0, and their point is the
                // view's centre; a 100 by 56 view at (200, 1000) is hit at (250, 1028).
                target.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + target.width / 2f, at[1] + target.height / 2f, 0))
            }
            // A View posts its click on ACTION_UP instead of running it at once, so the looper is
            // drained to let the assertions that follow see the tap's effects.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
